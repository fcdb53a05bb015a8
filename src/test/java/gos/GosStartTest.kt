/*
 * Starts the whole application under Robolectric, with the device's hosts installed before the
 * app's own onCreate. It checks what the start does with the game service and the account host:
 * binding, subscribing to game events, storing the global data, pushing the settable features, and
 * the error paths. Each test idles the main looper first so the start's queued work runs. The
 * feature push lands later, so awaitCommand and a prefs loop poll for it with a 30-second limit.
 * Nested application classes change the device through prepare(), and @Config on a test picks
 * which one Robolectric creates.
 */
package gos

import android.os.Looper
import app.events.GosListener
import app.obrevia.AnalyticsLogger
import app.obrevia.ObreViaPrefs
import com.samsung.android.game.obrevia.ObreViaApplication
import elsanor.CountryCodeListener
import elsanor.CountryCodeManager
import elsanor.ElsaNorConnection
import host.AccountHost
import host.Device
import host.GosHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The app's start against the stand-in game service and Samsung Account. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GosStartTest.DeviceApp::class)
class GosStartTest {
    /** As TestObreViaApplication (the device's hosts first), with a step to change the device. */
    open class DeviceApp : ObreViaApplication() {
        /**
         * Hook that runs after Device.install and before the app's onCreate, so a subclass can
         * alter the hosts the start will meet; it does nothing by default.
         */
        open fun prepare() {}
        override fun onCreate() {
            // The order matters: hosts first, then the subclass's change, then the app's own
            // start, which binds and registers against them.
            Device.install(this)
            prepare()
            super.onCreate()
        }
    }

    class UnbindableApp : DeviceApp() {
        /**
         * The game service's action cannot be bound, so the start's bind fails.
         */
        override fun prepare() = shadowOf(this).declareActionUnbindable(GosHost.ACTION)
    }

    class GosLiteApp : DeviceApp() {
        /**
         * The game service answers registration with successful=false, which the app treats as a
         * critical error.
         */
        override fun prepare() { GosHost.current.registerReply = """{"successful":false}""" }
    }


    /**
     * These are getters rather than stored fields, so each read sees the application and hosts of
     * the running test.
     */
    private val app: ObreViaApplication get() = RuntimeEnvironment.getApplication() as ObreViaApplication
    private val gos: GosHost get() = GosHost.current
    private val account: AccountHost get() = AccountHost.current

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the payload of the newest recorded command with this name. It reads under the host's
     * lock, sleeps 20 ms between tries and gives up with an AssertionError after 30 s.
     */
    private fun awaitCommand(command: String): String? {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            synchronized(gos) { gos.commands.lastOrNull { it.first == command } }?.let { return it.second }
            Thread.sleep(20)
        }
        throw AssertionError("GOS never got $command: ${gos.commands}")
    }

    @Test
    fun startBindsGosSubscribesStoresGlobalDataAndPushesFeatures() {
        idle()
        // The start must have subscribed during the idle above; otherwise the !! fails the test.
        val subscription = gos.subscription!!
        assertEquals("com.samsung.android.game.action.GOS.COMMON_EVENT", subscription.getString("intent_action_name"))
        // The events arrive as a comma-separated list; only these two are required, and others may
        // be present.
        assertTrue(subscription.getString("events").split(",").containsAll(listOf("GAME_RESUMED", "GAME_PAUSED")))
        val prefs = ObreViaPrefs.getInstance(app)
        // The global data is kept in prefs as a JSON string, and its available_features must equal
        // what the host offered.
        assertEquals(gos.availableFeatures, JSONObject(prefs.getString(GosFeatures.PREF_GLOBAL_DATA, null)).getString("available_features"))
        assertTrue(GosFeatures.isFeatureAvailable(GosFeatures.readGlobalData(prefs), "gfi", GosFeatureMasks))

        // The push is not done by the time of the idle, so awaitCommand waits for it.
        val pushed = JSONObject(awaitCommand("set_feature_accessibility")!!).getString("settable_features")
        // the features the installed stand-in plugin's manifest names (used "gfi", optional "dfs")
        assertEquals("dfs,gfi", pushed)
        assertEquals(pushed, gos.settableFeatures)
        val end = System.currentTimeMillis() + 30000
        // The stored copy can lag behind the command, so it is polled too, with its own 30 s
        // limit.
        while (prefs.getString("LAST_SET_FEATURES_ACCESSIBILITY", null) == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(pushed, prefs.getString("LAST_SET_FEATURES_ACCESSIBILITY", null))
        // analytics flags come from the manifest meta-data
        assertTrue(AnalyticsLogger.analyticsEnabled)
        // the app's listener removed itself once subscribed
        assertTrue(GosServiceManager.getInstance(app).listeners.isEmpty())
    }

    @Test
    fun listenerThatRemovesItselfWhenAlreadyConnectedStaysRemoved() {
        idle()
        val manager = GosServiceManager.getInstance(app)
        var calls = 0
        // The manager is already bound after the start, so onBindSuccess runs inside bind itself.
        // That is why calls is 1 without further idling, and the listener's removal during that
        // call must hold.
        manager.bind(app, object : GosListener {
            override fun onBindSuccess() { calls++; manager.unregisterListener(this) }
            override fun onBindFail() {}
            override fun onBindDisconnect() {}
            override fun onCriticalError(message: String?) {}
        })
        assertEquals(1, calls)
        assertTrue(manager.listeners.isEmpty())
    }

    @Test
    @Config(application = UnbindableApp::class)
    fun failedBindTellsTheListener() {
        idle()
        // The failure can only be seen through the application's log tag.
        assertTrue(ShadowLog.getLogsForTag("ObreVia-ObreViaApplication").any { it.msg == "onBind Fail" })
        assertFalse(GosServiceManager.getInstance(app).isBound())
        // No command reached the game service after the failed bind.
        assertTrue(gos.commands.isEmpty())
    }

    @Test
    @Config(application = GosLiteApp::class)
    fun notSuccessfulRegisterIsACriticalErrorThatEndsTheApp() {
        // Allows every permission check but exit, which becomes a SecurityException carrying the
        // status in its message.
        val exitBlocker = object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        }
        System.setSecurityManager(exitBlocker)
        val exit = try {
            idle()
            null
        } catch (e: Throwable) {
            // The exception can arrive wrapped, so the cause chain is searched for the
            // SecurityException; any other failure is rethrown.
            generateSequence(e) { it.cause }.filterIsInstance<SecurityException>().firstOrNull()?.message ?: throw e
        } finally {
            // Removed whatever happens, or every later exit in this JVM would throw.
            System.setSecurityManager(null)
        }
        // The app must exit with status 1 after showing a toast with the reason.
        assertEquals("exit 1", exit)
        assertEquals("Unable to run: GOS Lite", ShadowToast.getTextOfLatestToast())
        assertFalse(GosServiceManager.getInstance(app).isBound())
    }

    @Test
    fun countryCodeComesFromTheSignedInAccount() {
        idle()
        var received: String? = null
        CountryCodeManager.getCountryCode(app, object : CountryCodeListener {
            override fun onCountryCodeReceived(countryCode: String) { received = countryCode }
        })
        // A second idle lets the account host's answer reach the listener on the main looper.
        idle()
        assertEquals(account.countryCode, received)
        assertEquals(account.countryCode, ObreViaPrefs.getInstance(app).getString("IDS_COUNTRY_CODE_SAMSUNG_ACCOUNT", null))
        // No callbacks stay registered with the account host once the answer has arrived.
        assertTrue(account.callbacks.isEmpty())
    }

    @Test
    fun countryCodeLookupThatCannotFinishAnswersFail() {
        idle()
        val received = mutableListOf<String>()
        val listener = object : CountryCodeListener {
            override fun onCountryCodeReceived(countryCode: String) { received += countryCode }
        }
        // the sign-in app's service dies before it answers (the system reports it with the component)
        account.answers = false
        CountryCodeManager.getCountryCode(app, listener)
        idle()
        // The latest ElsaNorConnection belongs to this lookup; disconnecting it with the account
        // component ends the lookup with FAIL.
        shadowOf(app).boundServiceConnections.filterIsInstance<ElsaNorConnection>().last().onServiceDisconnected(AccountHost.COMPONENT)
        assertEquals(listOf("FAIL"), received)
        // a day later the sign-in app refuses the bind
        ObreViaPrefs.getInstance(app).putLong("LAST_SAMSUNG_ACCOUNT_CC_CHECK", 0)
        shadowOf(app).declareComponentUnbindable(AccountHost.COMPONENT)
        CountryCodeManager.getCountryCode(app, listener)
        // With the bind refused, FAIL reaches the listener without any idling.
        assertEquals(listOf("FAIL", "FAIL"), received)
    }
}
