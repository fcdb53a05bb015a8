// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase is not served): records
// each logged event in memory, in order, and sends nothing anywhere.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics internal constructor() {
    /** One logged event: its name and its parameters. */
    data class Event(val name: String, val params: Bundle?)

    val events: MutableList<Event> = mutableListOf()

    /**
     * Only appends to events; Firebase's logEvent queues it for upload.
     */
    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(Event(name, params)) }
    }

    companion object {
        @JvmStatic
        val instance = FirebaseAnalytics()
    }
}
