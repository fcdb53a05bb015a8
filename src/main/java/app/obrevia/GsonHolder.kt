/*
 * Shares one Gson instance, built on first access under lazy's default lock.
 */
package app.obrevia

import com.google.gson.Gson

object GsonHolder {
    private val gsonLazy = lazy { Gson() }

    val gson: Gson
        get() = gsonLazy.value
}
