/*
 * Routes any object to the subscribers registered for its exact runtime class. register adds a
 * subscriber to a per-class set inside an insertion-ordered synchronized map. unregister removes
 * it from every set and drops channels left empty. postAsync hands delivery to the ThreadHelper
 * pool. Registration and delivery all lock the EventBus object, so a post never sees a
 * half-finished unregister, and deliveries run one at a time even across pool threads.
 */
package app.events

import android.util.Log
import java.util.Collections

object EventBus {
    interface Subscriber {
        fun onEvent(event: Any)
    }

    val subscribers: MutableMap<Class<*>, MutableSet<Subscriber>> =
        Collections.synchronizedMap(LinkedHashMap())

    @Synchronized
    fun register(lClass: Class<*>, subscriber: Subscriber?) {
        subscriber ?: return
        // putIfAbsent keeps an existing set, and the set ignores duplicates, so registering the
        // same subscriber twice for one class changes nothing.
        subscribers.putIfAbsent(lClass, Collections.synchronizedSet(LinkedHashSet()))
        subscribers[lClass]?.add(subscriber)
    }

    @Synchronized
    fun registerAll(lClassArr: Array<Class<*>>, subscriber: Subscriber?) {
        for (c in lClassArr) {
            register(c, subscriber)
        }
    }

    @Synchronized
    fun unregister(subscriber: Subscriber?) {
        subscriber ?: return
        // Emptied channels are collected here and removed after the loop, because removing map
        // entries while iterating them would break the iteration.
        val emptyChannels = LinkedHashSet<Class<*>>()
        subscribers.entries.forEach { (key, value) ->
            synchronized(value) {
                if (value.contains(subscriber)) {
                    value.remove(subscriber)
                    if (value.isEmpty()) emptyChannels.add(key)
                }
            }
        }
        emptyChannels.forEach { if (it != null) subscribers.remove(it) }
    }

    fun postAsync(any: Any) {
        ThreadHelper.executor.submit {
            synchronized(this) {
                // Lookup uses the exact runtime class, so a subscriber registered for a supertype
                // or interface does not receive subclass events.
                val subscribersGroupedByChannel = subscribers[any::class.java]
                if (subscribersGroupedByChannel != null) {
                    // Deliver to a snapshot so subscribers may change registrations while handling the event
                    val subscribersCopy: MutableSet<Subscriber> = LinkedHashSet()
                    synchronized(subscribersGroupedByChannel) { subscribersCopy.addAll(subscribersGroupedByChannel) }
                    // A subscriber that throws is logged, and the others still get the event
                    subscribersCopy.forEach {
                        try {
                            it.onEvent(any)
                        } catch (e: Exception) {
                            Log.e("ObreVia-EventBus", "onEvent $any", e)
                        }
                    }
                }
            }
        }
    }
}
