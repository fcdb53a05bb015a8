/*
 * Collects view-model initializers keyed by class and turns them into an InitializerFactory; build
 * copies the current list, so later additions never reach a factory already built.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {

    val initializers: MutableList<Initializer<*>> = ArrayList()

    fun build(): ViewModelProvider.Factory {
        return InitializerFactory(*initializers.toTypedArray())
    }

    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        initializers.add(Initializer(clazz.java, initializer))
    }
}
