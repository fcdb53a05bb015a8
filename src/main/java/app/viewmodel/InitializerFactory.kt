/*
 * Creates a requested view model by running the initializer registered for exactly that class and
 * passing the extras through.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerFactory(
    vararg val initializers: Initializer<*>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // Every entry is checked and the last match wins, so a duplicate registration overrides an
        // earlier one; with no match, requireNotNull throws IllegalArgumentException.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras) as? T
            }
        }
        return requireNotNull(viewModel) {
            "No initializer set for given class ${modelClass.name}"
        }
    }
}
