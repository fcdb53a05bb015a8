package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Initializer for a given [Class].
 *
 * @param clazz the [Class] this initializer creates.
 * @param initializer the function that creates the [T]
 */
class Initializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
