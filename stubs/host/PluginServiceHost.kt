// Stand-in plugin app: the plugin service (IGameLabPluginService, action
// com.samsung.gamelab.plugin.ObreViaPluginService) of the stand-in plugin package Frame Counter.
// It records the calls it gets, on start registers a listener for the game events, and sends
// commands through the IGameLabService it was given, as the plugin's own process (its uid).
package host

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.samsung.gamelab.IGameLabPluginService
import com.samsung.gamelab.IGameLabService
import obrevia.plugin.PluginConnectionMapManager
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import java.util.concurrent.CopyOnWriteArrayList

class PluginServiceHost(val pkg: String, val uid: Int) : IGameLabPluginService.Stub() {
    /** The calls the app made, in order. */
    val calls = CopyOnWriteArrayList<String>()
    val listener = RecordingPluginListener()
    /** Events the plugin listens to once started. */
    var listenTo = listOf(1, 11, 13)
    var service: IGameLabService? = null

    override fun registerProcessDeath(token: IBinder?) { calls += "registerProcessDeath" }
    override fun prepare(game: String?, s: IGameLabService?) { calls += "prepare $game"; service = s }
    override fun create(game: String?, s: IGameLabService?, isCreate: Boolean) { calls += "create $game $isCreate" }
    override fun start(game: String?, s: IGameLabService?, isCreate: Boolean, userId: Int) {
        calls += "start $game $userId"
        service = s
        for (event in listenTo) {
            asPlugin { s!!.registerListener(listener, JSONObject().put("pluginPkgName", pkg).put("eventType", event).toString()) }
        }
    }
    override fun stop() { calls += "stop" }
    override fun stopForUser(userId: Int) { calls += "stopForUser $userId" }
    override fun pause(s: IGameLabService?) { calls += "pause" }
    override fun resume(s: IGameLabService?) { calls += "resume" }
    /** Turned on: asks to be started with every game (start event 0). */
    override fun enable(s: IGameLabService?) { calls += "enable"; service = s; asPlugin { s!!.updateState(pkg, 0) } }
    override fun disable(s: IGameLabService?) { calls += "disable" }

    fun query(command: String, json: String? = null): String? = asPlugin { service!!.queryValue(command, json) }
    fun queryBundle(command: String, param: Bundle?): Bundle? = asPlugin { service!!.queryBundle(command, param) }

    /** Runs a binder call as coming from the plugin's process. */
    fun <T> asPlugin(call: () -> T): T {
        val before = Binder.getCallingUid()
        ShadowBinder.setCallingUid(uid)
        try {
            return call()
        } finally {
            ShadowBinder.setCallingUid(before)
        }
    }

    companion object {
        const val ACTION = "com.samsung.gamelab.plugin.ObreViaPluginService"
        const val FRAME_COUNTER_UID = 10101

        /** The Frame Counter plugin's service on the running device (set by [install]). */
        lateinit var current: PluginServiceHost

        /** Makes a bind to the plugin action in the plugin package reach a new stand-in service. */
        @JvmStatic
        fun install(app: Application): PluginServiceHost = install(app, PluginPackages.FRAME_COUNTER, FRAME_COUNTER_UID).also {
            current = it
            // A new process: no plugin connections or game dispatcher of an earlier run
            PluginConnectionMapManager.clearConnections()
            dispatch.GameEventDispatcher::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }

        /**
         * Waits (up to 30 s) until the app's start has pushed the plugin features to GOS (its plugin
         * rows are written) and stored what it pushed, the last step of that background sync.
         */
        @JvmStatic
        fun awaitAppStart() {
            val gos = GosHost.current
            val end = System.currentTimeMillis() + 30000
            while (System.currentTimeMillis() < end && (synchronized(gos) { gos.commands.none { it.first == "set_feature_accessibility" } } ||
                    app.obrevia.ObreViaPrefs.instance?.getString("LAST_SET_FEATURES_ACCESSIBILITY", null) == null)) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
        }

        @JvmStatic
        fun install(app: Application, pkg: String, uid: Int): PluginServiceHost {
            val host = PluginServiceHost(pkg, uid)
            shadowOf(app.packageManager).setNameForUid(uid, pkg)
            shadowOf(app.packageManager).setPackagesForUid(uid, pkg)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(ACTION).setPackage(pkg), ComponentName(pkg, "$pkg.PluginService"), host)
            return host
        }
    }
}
