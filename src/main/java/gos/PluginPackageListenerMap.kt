/*
 * Stores plugin event listeners in a two-level concurrent map and creates each event type's inner
 * map on first lookup. Removal by listener compares binder objects, so it matches any proxy for
 * the same remote listener.
 */
package gos

import com.samsung.gamelab.IGameLabEventListener
import java.util.concurrent.ConcurrentHashMap

/**
 * Plugin event listeners: event type -> (plugin package -> listener). One listener per package
 * and event type; a later registration replaces the earlier one.
 */
class PluginPackageListenerMap {
    private val map = ConcurrentHashMap<Int, MutableMap<String, IGameLabEventListener>>()

    /** Live map of one event type's listeners, created empty on first use. */
    operator fun get(eventType: Int): MutableMap<String, IGameLabEventListener> =
        map.getOrPut(eventType) { ConcurrentHashMap() }

    fun addListener(eventType: Int, pkg: String, listener: IGameLabEventListener) {
        get(eventType)[pkg] = listener
    }

    fun removeListener(eventType: Int, pkg: String) {
        map[eventType]?.remove(pkg)
    }

    /** Removes the given listeners whatever event type they were registered for. */
    fun removeListeners(listeners: List<IGameLabEventListener>) {
        // Collects the binders once, then drops the matches from every event type.
        val binders = listeners.map { it.asBinder() }.toSet()
        for (perType in map.values) {
            perType.values.removeIf { it.asBinder() in binders }
        }
    }

    /**
     * Returns a copy; an unknown event type gives an empty list without creating its map.
     */
    fun getListeners(eventType: Int): List<IGameLabEventListener> = map[eventType]?.values?.toList() ?: emptyList()

    override fun toString(): String = map.toString()
}
