/*
 * Checks the brightness commands that a plugin sends while a game runs, using Robolectric. The
 * commands set brightness and the auto-brightness flag from a JSON string and read them back as
 * JSON. When the game stops, the user's own values must come back. Every test starts from a known
 * user state, brightness 120 in manual mode, set in the @Before method, so a restore can be told
 * apart from the value written during the game. The last two tests cover the write gate: the
 * WRITE_SETTINGS permission and the app op that the user controls.
 */
package game.brightness

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.os.Process
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import host.gameEvents
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plugin brightness commands during a game, and the restore when the game stops. */
@RunWith(RobolectricTestRunner::class)
class BrightnessFeatureTest {
    /**
     * The application Robolectric creates for the test; Settings.System reads and writes through
     * its content resolver.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver

    @Before
    fun userBrightness() {
        // 120 is the value the stop must bring back, and it differs from the 40 the tests write,
        // so a missed restore or a write that should have been refused shows in the assertions.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120)
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
    }

    @Test
    fun setAndGetDuringGameThenRestoredAtStop() {
        // The manifest permission is granted so that the set in this test is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val dispatcher = gameEvents(app)
        // The set happens inside a started game session, and the stop at the end of the test must
        // bring back the values from userBrightness.
        dispatcher.onGameStarted(app, GAME)

        // Both keys are sent in one JSON string; the reply is JSON as well, with a "successful"
        // boolean.
        val set = JSONObject(BrightnessFeature.applyBrightnessSettings(app,
            """{"screen_brightness":40,"gameplugins_auto_brightness_enable":true}"""))
        assertTrue(set.getBoolean("successful"))
        // State is read back through the feature rather than from Settings, and it reports auto
        // brightness under a different key name than the one used to set it.
        val state = JSONObject(BrightnessFeature.getBrightnessState(app))
        assertEquals(40, state.getInt("screen_brightness"))
        assertTrue(state.getBoolean("gameplugins_is_auto_brightness_enabled"))

        // After the stop, Settings must hold 120 and manual mode again, even though the set asked
        // for 40 and auto brightness on.
        dispatcher.onGameStopped(app, GAME)
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
            Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    /** The user's "modify system settings" access for the app: an app op that, left at its default, defers to the permission. */
    private fun writeSettingsAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    /**
     * Both routes to access are closed: the permission is denied, and the app op is left at
     * MODE_DEFAULT, which defers to that denied permission.
     */
    @Test
    fun setRefusedWithoutWriteSettingsPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_SETTINGS)
        writeSettingsAccess(AppOpsManager.MODE_DEFAULT)
        val set = JSONObject(BrightnessFeature.applyBrightnessSettings(app, """{"screen_brightness":40}"""))
        assertFalse(set.getBoolean("successful"))
        // A refused set must leave the value untouched at 120.
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS))
    }

    @Test
    fun setAllowedByTheUsersWriteSettingsAccessAlone() {
        // an ordinary app: the user allowed it to modify system settings, the manifest permission
        // is not granted
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_SETTINGS)
        // MODE_ALLOWED alone must be enough for the write, even with the permission denied.
        writeSettingsAccess(AppOpsManager.MODE_ALLOWED)

        val set = JSONObject(BrightnessFeature.applyBrightnessSettings(app, """{"screen_brightness":40}"""))
        assertTrue(set.getBoolean("successful"))
        assertEquals(40, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS))
    }

    companion object {
        private const val GAME = "com.example.game"
    }
}
