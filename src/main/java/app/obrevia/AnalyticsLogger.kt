/*
 * Sends events to Firebase Analytics and exceptions to Crashlytics, each behind its own switch.
 * Both switches start false, so every call is dropped until a caller turns one on. Each method
 * reads its switch again on every call.
 */
package app.obrevia

import android.os.Bundle
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

object AnalyticsLogger {
    var analyticsEnabled: Boolean = false

    var crashlyticsEnabled: Boolean = false

    fun logEvent(eventName: String, bundle: Bundle? = null) {
        if (!analyticsEnabled) {
            return
        }
        Firebase.analytics.logEvent(eventName, bundle)
    }

    fun logEventWithParams(eventName: String, params: Map<String, String>?) {
        if (!analyticsEnabled) {
            return
        }
        Firebase.analytics.logEvent(
            eventName,
            ParametersBuilder().apply {
                // Null params still log the event, with an empty parameter bundle.
                params?.forEach { (key, value) ->
                    param(key, value)
                }
            }.bundle
        )
    }


    fun logException(throwable: Throwable) {
        if (!crashlyticsEnabled) {
            return
        }
        Firebase.crashlytics.recordException(throwable)
    }
}
