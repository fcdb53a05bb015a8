/*
 * Opens SettingsActivity under Robolectric and checks how its rows behave. open runs setup and
 * then drains the main looper, so work the screen posts while starting has finished before any
 * assertion. Overlay permission comes from ShadowSettings, and notification permission from the
 * application shadow. Flags are read back through ObreViaPrefs. The last two tests change which
 * plugin packages are installed to steer the versions row and the warning: with none left the row
 * is disabled, and a plugin with a newer version shows the warning and opens
 * PluginVersionsActivity.
 */
package com.samsung.android.game.obrevia.ui.main.oneui

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.obrevia.ObreViaPrefs
import app.plugin2.PluginDatabaseHelper
import com.samsung.android.game.gamelab.ui.main.oneui.pluginversions.PluginVersionsActivity
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.TestObreViaApplication
import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch
import com.samsung.android.game.obrevia.ui.main.oneui.about.AboutObreViaActivity
import host.ScreensHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

/** The settings screen (opened from the main screen's menu). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestObreViaApplication::class)
class SettingsActivityTest {
    private val app get() = (RuntimeEnvironment.getApplication() as TestObreViaApplication)
    /**
     * Read through a getter each time, so it always uses the current test's application.
     */
    private val prefs get() = ObreViaPrefs.getInstance(app)

    private fun open(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The screen posts work while starting, so assertions only begin once the main looper is
        // empty.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun floatingSwitchWritesPrefWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = open()
        val switch = activity.findViewById<ToggleInterceptorSwitch>(R.id.floating_switch)
        // With the overlay permission, FLOATING_SHOW starts on, so the switch is checked.
        assertTrue(switch.isChecked)
        switch.performClick()
        // Both the switch and the whole card flip FLOATING_SHOW. Each assertion's default is the
        // opposite of the expected value, so a missing key would fail.
        assertFalse(prefs.getBoolean("FLOATING_SHOW", true))
        assertFalse(switch.isChecked)
        activity.findViewById<View>(R.id.floating_card).performClick()
        assertTrue(prefs.getBoolean("FLOATING_SHOW", false))
    }

    @Test
    fun floatingOnWithoutPermissionAsksAndFollowsTheAnswer() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = open()
        // Without the permission the stored flag is forced off on resume
        assertFalse(prefs.getBoolean("FLOATING_SHOW", true))
        // Without the permission, tapping the card does not write the flag. It opens the overlay
        // permission screen for a result with request code 1000.
        activity.findViewById<View>(R.id.floating_card).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(1000, request.requestCode)

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // A cancelled answer leaves the flag off.
        assertFalse(prefs.getBoolean("FLOATING_SHOW", true))

        activity.findViewById<View>(R.id.floating_card).performClick()
        val again = shadowOf(activity).nextStartedActivityForResult
        // The permission is granted before the result arrives, so on RESULT_OK the activity finds
        // it and turns both the flag and the switch on.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null)
        assertTrue(prefs.getBoolean("FLOATING_SHOW", false))
        assertTrue(activity.findViewById<ToggleInterceptorSwitch>(R.id.floating_switch).isChecked)
    }

    @Test
    fun updateDialogSwitchFlipsPref() {
        val activity = open()
        activity.findViewById<View>(R.id.update_dialog_card).performClick()
        // A single tap on the card turns UPDATE_DIALOG_SHOW off from its default of true.
        assertFalse(prefs.getBoolean("UPDATE_DIALOG_SHOW", true))
        assertFalse(activity.findViewById<ToggleInterceptorSwitch>(R.id.update_dialog_switch).isChecked)
    }

    @Test
    fun promoCardShownWhileNotificationsDenied() {
        val activity = open()
        val card = activity.findViewById<View>(R.id.promo_card)
        // POST_NOTIFICATIONS has not been granted yet, so the promo card is visible.
        assertEquals(View.VISIBLE, card.visibility)
        activity.findViewById<View>(R.id.promo_button).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + app.packageName, started.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A fresh activity after the grant hides the card; the first instance is not re-checked.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also {
            assertEquals(View.GONE, it.findViewById<View>(R.id.promo_card).visibility)
        }
    }

    @Test
    fun noInternalPluginsDisablesVersionsRow() {
        // the app's start syncs the installed stand-in plugin into the database (once GOS's bind
        // lands on the main looper): let it finish, then drop it
        host.PluginServiceHost.awaitAppStart()
        // Removing the package and then its database row leaves no internal plugin, which disables
        // the row.
        shadowOf(app.packageManager).removePackage(host.PluginPackages.FRAME_COUNTER)
        PluginDatabaseHelper.getInstance(app).deletePlugin(host.PluginPackages.FRAME_COUNTER)
        val activity = open()
        val row = activity.findViewById<View>(R.id.plugin_versions_group)
        assertFalse(row.isEnabled)
        // A disabled row is drawn at 0.6 alpha.
        assertEquals(0.6f, row.alpha, 0.01f)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.plugins_warning).visibility)

        // The title is built from the app_name string resource.
        assertEquals("About " + app.getString(R.string.app_name), activity.findViewById<TextView>(R.id.about_title).text)
        activity.findViewById<View>(R.id.about_group).performClick()
        assertEquals(AboutObreViaActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun pluginWithNewerVersionShowsWarningAndOpensVersions() {
        // Per the test's name, the second version given here is newer than the first, which makes
        // the warning visible and enables the row.
        ScreensHost.installPlugin(app, "com.example.plugin.one", "Plugin One", 1, "2")
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.plugins_warning).visibility)
        val row = activity.findViewById<View>(R.id.plugin_versions_group)
        assertTrue(row.isEnabled)
        row.performClick()
        assertEquals(PluginVersionsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
