/*
 * Typed key-value store of extras handed to view-model initializers; each key carries its value
 * type, and EmptyExtras answers null for every key.
 */
package app.viewmodel

abstract class CreationExtras internal constructor() {
    val values = mutableMapOf<ExtraKey<*>, Any?>()

    interface ExtraKey<T>

    abstract operator fun <T> get(key: ExtraKey<T>): T?

    class EmptyExtras private constructor() : CreationExtras() {
        override fun <T> get(key: ExtraKey<T>): T? {
            return null
        }

        companion object {
            val EMPTY = EmptyExtras()
        }
    }
}
