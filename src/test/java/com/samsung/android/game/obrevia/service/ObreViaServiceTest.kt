/*
 * Exercises ObreViaService through a Robolectric ServiceController. installedPlugin waits for the
 * app's start, registers the FRAME_COUNTER plugin in the database, creates the service and clears
 * the recorded starts, so each test sees only the starts it causes. start sends commands with
 * increasing ids and drains the main looper. deliverStartedService closes the loop for events that
 * go through GosEventReceiver: it takes the service start the receiver asked the system for and
 * feeds it to the same controller. The host objects record plugin calls and listener events, which
 * the tests compare with exact sequences.
 */
package com.samsung.android.game.obrevia.service

import android.app.Application
import android.app.ForegroundServiceStartNotAllowedException
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import com.samsung.android.game.obrevia.receiver.GosEventReceiver
import com.samsung.gamelab.IGameLabService
import host.GosHost
import host.PluginPackages
import host.PluginPackages.FRAME_COUNTER
import host.PluginServiceHost
import obrevia.plugin.PluginConnectionMapManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog

/** Game sessions reported by the game service, plugin binding and the plugin binder's caller checks. */
@RunWith(RobolectricTestRunner::class)
class ObreViaServiceTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * These three are getters, evaluated on every access rather than captured once, so each use
     * sees the instance current at that moment.
     */
    private val gos: GosHost get() = GosHost.current
    private val plugin: PluginServiceHost get() = PluginServiceHost.current
    private val db: PluginDatabaseHelper get() = PluginDatabaseHelper.getInstance(app)
    private lateinit var service: ServiceController<ObreViaService>
    /**
     * Incremented before each startCommand, so ids run 1, 2, 3 within one test.
     */
    private var startId = 0

    @Before
    fun installedPlugin() {
        // Draining the looper first lets work queued during the application's start run before
        // awaitAppStart and the database write.
        idle()
        PluginServiceHost.awaitAppStart()
        db.addPlugin(PluginDbItem("Frame Counter", FRAME_COUNTER).apply { installed = 1; available = 1 })
        service = Robolectric.buildService(ObreViaService::class.java).create()
        idle()
        // Starts and binds recorded while creating the service are dropped here; otherwise
        // nextServiceStart could return one of them.
        shadowOf(app).clearStartedServices()
    }

    /** The next start of this service asked of the system (binds are listed there too). */
    private fun nextServiceStart(): Intent? {
        // Each pass pops one entry off the shadow's queue. Entries for other components, such as
        // plugin binds, are discarded, and null means the queue is empty.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return null
            if (intent.component?.className == ObreViaService::class.java.name) return intent
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent) {
        // The same controller is reused, so service state such as mIsGameOn carries over between
        // starts within a test.
        service.withIntent(intent).startCommand(0, ++startId)
        idle()
    }

    /** The main screen's toggle: the state written, then the service started with pluginConfig. */
    private fun toggle(on: Boolean, pkg: String = FRAME_COUNTER) {
        db.setPluginEnabled(pkg, if (on) 1 else 0)
        start(Intent(app, ObreViaService::class.java).setAction("pluginConfig")
            .putExtra("pluginPkgName", pkg).putExtra("pluginState", on))
    }

    /**
     * A second stand-in plugin like Frame Counter (a toggle of an earlier test in this JVM may
     * still wait for a Frame Counter connection and would take it).
     */
    private fun sessionPlugin(): PluginServiceHost {
        val pkg = "host.plugin.session"
        // The new package gets FRAME_COUNTER's metadata; Bundle(metaData) gives it its own bundle
        // rather than sharing the original.
        val metaData = app.packageManager.getApplicationInfo(FRAME_COUNTER, PackageManager.GET_META_DATA).metaData
        PluginPackages.installPlugin(app, pkg, "Session", 100L, "1.0.0", Bundle(metaData))
        db.addPlugin(PluginDbItem("Session", pkg).apply { installed = 1; available = 1 })
        return PluginServiceHost.install(app, pkg, 10300)
    }

    /** Hands the service the start that GosEventReceiver asked the system for. */
    private fun deliverStartedService(): Intent {
        // Wall-clock deadline of 30 s, polled every 20 ms. The sleep lets work outside the main
        // looper progress between polls.
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            idle() // the broadcast reaches the receiver on the main looper
            // The intent is both delivered and returned, so callers can check its extras, e.g.
            // eventType 0 after gameResumed.
            nextServiceStart()?.let { start(it); return it }
            Thread.sleep(20)
        }
        throw AssertionError("the receiver started no service")
    }

    @Test
    fun toggleEnablesAndDisablesPlugin() {
        val plugin = sessionPlugin()
        toggle(true, plugin.pkg)
        // Switching on produces exactly one enable call, and switching off appends disable after
        // it.
        assertEquals(listOf("enable"), plugin.calls)
        // the enabled plugin asked to be started with games; the connection waits for the toggle's holder
        assertTrue(db.isPluginEventRegistered(plugin.pkg, 0))
        assertNotNull(PluginConnectionMapManager.getPluginService(plugin.pkg))

        toggle(false, plugin.pkg)
        assertEquals(listOf("enable", "disable"), plugin.calls)
    }

    @Test
    fun gameSessionBindsPluginAndEndsWithPause() {
        val plugin = sessionPlugin()
        // the toggle's binding stays in the map (no main-screen row waits for it): the game binds its own
        toggle(true, plugin.pkg)
        // The toggle's calls are cleared so the session's sequence is compared from its first
        // call.
        plugin.calls.clear()

        gos.gameResumed("host.game.racer")
        val started = deliverStartedService()
        assertEquals(0, started.getIntExtra("eventType", -1))
        assertEquals(
            listOf("registerProcessDeath", "prepare host.game.racer", "create host.game.racer true", "start host.game.racer 0"),
            plugin.calls
        )
        assertEquals(2000, shadowOf(service.get()).lastForegroundNotificationId)

        gos.sceneChanged("host.game.racer", """{"scene":"battle"}""")
        deliverStartedService()
        // await takes a predicate over (eventType, payload) pairs and returns the first match.
        // Here the scene JSON arrives unchanged as event 11.
        assertEquals(11 to """{"scene":"battle"}""", plugin.listener.await { it.first == 11 })

        // perf data polled from GOS for the plugin (event 10)
        plugin.asPlugin {
            // The registration is a JSON string holding eventType 10 and an eventRequest that is
            // itself a JSON string (interval 100, empty requestJson). The reply's payload names
            // the resumed game in package_name.
            plugin.service!!.registerListener(plugin.listener, JSONObject().put("eventType", 10)
                .put("eventRequest", JSONObject().put("interval", 100).put("requestJson", "{}").toString()).toString())
        }
        assertEquals("host.game.racer", JSONObject(plugin.listener.await { it.first == 10 }!!.second!!).getString("package_name"))
        // the device locks itself and is unlocked: plugins paused and resumed
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Both broadcasts are handled once the looper idles, giving pause then resume as the last
        // two plugin calls.
        idle()
        assertEquals(listOf("pause", "resume"), plugin.calls.takeLast(2))

        gos.gamePaused("host.game.racer")
        deliverStartedService()
        // Pausing the game delivers event 1 to the listener, ends with stop and stopForUser 0,
        // empties the connection map and leaves foreground.
        assertEquals(1, plugin.listener.events.last().first)
        assertEquals(listOf("stop", "stopForUser 0"), plugin.calls.takeLast(2))
        assertTrue(PluginConnectionMapManager.pluginServices.isEmpty())
        assertFalse(service.get().mIsGameOn)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun refusedServiceStartLeavesTheGameToTheApp() {
        // Only the database row is enabled; no plugin host is bound for this test, and the checks
        // rely on the dispatcher's log alone.
        db.setPluginEnabled(FRAME_COUNTER, 1)
        // This wrapper makes every startForegroundService call throw, as the platform does for a
        // start from the background.
        val inBackground = object : ContextWrapper(app) {
            override fun startForegroundService(service: Intent): ComponentName? =
                throw ForegroundServiceStartNotAllowedException("app in background")
        }
        // Each pair links a game event type to the dispatcher log line expected when the receiver
        // handles the event itself instead of starting the service.
        for ((type, heard) in listOf("GAME_RESUMED" to "onGameStarted", "GAME_PAUSED" to "onGameStopped")) {
            GosEventReceiver().onReceive(inBackground, Intent().putExtra("type", type).putExtra("pkgName", "host.game.racer"))
            val end = System.currentTimeMillis() + 30000
            // Poll the log for up to 30 s. The assertion after the loop carries the event type as
            // its message, so a timeout names the event that failed.
            while (ShadowLog.getLogsForTag("ObreVia-GameEventDispatcher").none { it.msg == "$heard host.game.racer" } &&
                System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(type, ShadowLog.getLogsForTag("ObreVia-GameEventDispatcher").any { it.msg == "$heard host.game.racer" })
        }
    }

    @Test
    fun settingsObserversOfOtherPluginsStayWhenOneUnregisters() {
        // The service's own binder, wrapped by the interface's Stub, so test calls go through the
        // same entry points plugins use.
        val binder = IGameLabService.Stub.asInterface(service.get().onBind(Intent()))
        val other = sessionPlugin()
        // Both plugins register for eventType 12; then only the first one unregisters.
        for (p in listOf(plugin, other)) p.asPlugin { binder.registerListener(p.listener, """{"eventType":12}""") }
        plugin.asPlugin { binder.unregisterListener(plugin.listener, 12) }
        // Changing the brightness mode fires the settings observer. Only the plugin still
        // registered must receive event 12.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        assertNotNull(other.listener.await { it.first == 12 })
        assertTrue(plugin.listener.events.none { it.first == 12 })
    }

    @Test
    fun gameWithoutEnabledPluginDoesNotStartService() {
        // FRAME_COUNTER is installed and available but never enabled here, so a resumed game must
        // neither start the service nor call the plugin.
        gos.gameResumed("host.game.racer")
        idle()
        // The half-second sleep gives the receiver time to act before the check that nothing was
        // queued.
        Thread.sleep(500)
        assertNull(nextServiceStart())
        assertTrue(plugin.calls.isEmpty())
    }

    @Test
    fun untrustedCallersAreRefused() {
        val binder = IGameLabService.Stub.asInterface(service.get().onBind(Intent()))
        // a package the app doesn't know
        val stranger = PluginServiceHost.install(app, "host.stranger", 10999).apply { service = binder }
        assertNull(stranger.query("gameplugins_get_permissions"))
        stranger.asPlugin { binder.registerListener(stranger.listener, """{"eventType":11}""") }
        // an internal plugin that did not come from the store
        PluginPackages.installPlugin(app, "host.plugin.sideloaded", "Sideloaded", 1L, "1.0", Bundle())
        // Setting the platform's package installer as the installer marks the package as not
        // coming from the store, even though its database row is enabled.
        app.packageManager.setInstallerPackageName("host.plugin.sideloaded", "com.android.packageinstaller")
        db.addPlugin(PluginDbItem("Sideloaded", "host.plugin.sideloaded").apply { installed = 1; enabled = 1 })
        val sideloaded = PluginServiceHost.install(app, "host.plugin.sideloaded", 10998).apply { service = binder }
        assertNull(sideloaded.query("gameplugins_get_permissions"))
        // the store's plugin is served
        plugin.service = binder
        assertNotNull(plugin.query("gameplugins_get_permissions"))

        // An eventType 11 dispatch after the refused registration: the stranger's listener must
        // still have received nothing.
        start(Intent(app, ObreViaService::class.java).setAction("com.samsung.android.game.obrevia.GAMELABS_SERVICE")
            .putExtra("eventType", 11).putExtra("pkgName", "host.game.racer").putExtra("extraJsonparm", "{}"))
        assertTrue(stranger.listener.events.isEmpty())
    }
}
