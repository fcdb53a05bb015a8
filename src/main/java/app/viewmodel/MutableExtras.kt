/*
 * Writable extras seeded with a copy of another instance's entries, so later set calls leave the
 * source's map unchanged.
 */
package app.viewmodel

import app.viewmodel.CreationExtras.ExtraKey

class MutableExtras : CreationExtras {
    constructor(initialExtras: CreationExtras) : super() {
        values.putAll(initialExtras.values)
    }

    override operator fun <T> get(key: ExtraKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return values[key] as T?
    }

    fun <T> set(key: ExtraKey<T>, t: T) {
        values[key] = t
    }
}
