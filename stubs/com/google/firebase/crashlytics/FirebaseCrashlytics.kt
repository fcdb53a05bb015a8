// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase is not served):
// keeps recorded exceptions in memory and sends nothing anywhere.
package com.google.firebase.crashlytics

class FirebaseCrashlytics internal constructor() {
    val exceptions: MutableList<Throwable> = mutableListOf()

    /**
     * Only kept in exceptions; Crashlytics uploads it as a non-fatal.
     */
    fun recordException(throwable: Throwable) {
        synchronized(exceptions) { exceptions.add(throwable) }
    }

    companion object {
        @JvmStatic
        val instance = FirebaseCrashlytics()
    }
}
