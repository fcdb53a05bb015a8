// Stand-in plugin app, the plugin end of the event channel (a plugin's IGameLabEventListener that
// records what the app sends it) and the per-event registry the service hands the features.
package host

import com.samsung.gamelab.IGameLabEventListener
import gos.EventListenerView
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class RecordingPluginListener : IGameLabEventListener.Stub() {
    val events = CopyOnWriteArrayList<Pair<Int, String?>>()

    override fun onEvent(eventType: Int, json: String?) {
        events.add(eventType to json)
    }

    /** Waits up to 30 s (other threads deliver; the main looper moves on) for a matching event. */
    fun await(predicate: (Pair<Int, String?>) -> Boolean): Pair<Int, String?>? {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        while (System.nanoTime() < end) {
            events.firstOrNull(predicate)?.let { return it }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return events.firstOrNull(predicate)
    }
}

class PluginListenerView(
    private val listeners: MutableMap<String, IGameLabEventListener> = mutableMapOf()
) : EventListenerView {
    override fun getListeners(): MutableMap<String, IGameLabEventListener> = listeners

    override fun removeListeners(listeners: List<IGameLabEventListener>) {
        this.listeners.values.removeAll(listeners.toSet())
    }
}

/**
 * The app process's game-event dispatcher for this test's application: Robolectric makes a new
 * Application per test while statics stay, so one made for an earlier application is dropped.
 */
fun gameEvents(app: android.app.Application): dispatch.GameEventDispatcher {
    val field = dispatch.GameEventDispatcher::class.java.getDeclaredField("instance").apply { isAccessible = true }
    if (dispatcherApp !== app) {
        field.set(null, null)
        dispatcherApp = app
    }
    return dispatch.GameEventDispatcher.getInstance(app)
}

private var dispatcherApp: android.app.Application? = null
