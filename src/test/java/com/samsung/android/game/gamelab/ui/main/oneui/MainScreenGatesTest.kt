/*
 * Each test builds MainActivity in a state that one of its start checks refuses: an eng build, no
 * installer package, a game service that cannot be bound, or a game service below the supported
 * version. refused builds the activity and expects it to finish with the given toast and analytics
 * event. The version case instead expects a dialog that cannot be cancelled, whose negative button
 * finishes the screen.
 */
package com.samsung.android.game.gamelab.ui.main.oneui

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.samsung.android.game.obrevia.ObreViaApplication
import com.samsung.android.game.obrevia.R
import gos.GosServiceManager
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen's refusal gates: each toasts, logs its event and finishes. */
@RunWith(RobolectricTestRunner::class)
class MainScreenGatesTest {
    /** A device whose game service cannot be bound. */
    class NoGosApp : ObreViaApplication() {
        /**
         * Everything here runs before super.onCreate, so the application's own start already meets
         * a cleared service manager and a service action that cannot be bound.
         */
        override fun onCreate() {
            GosServiceManager.instance = null
            Device.install(this)
            shadowOf(this).declareActionUnbindable("com.samsung.android.game.gos.IGosService")
            super.onCreate()
        }
    }

    /**
     * Only create runs; running the looper lets any check posted during create complete before the
     * assertions.
     */
    private fun refused(toast: String, event: String) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        assertTrue(FirebaseAnalytics.instance.events.any { it.name == event })
    }

    @Test
    fun engBuildIsRefused() {
        ShadowBuild.setType("eng")
        refused("Signed apk does not work on Eng Binary devices", "finish_activity_eng_device")
    }

    @Test
    fun appNotFromStoreIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        // A null installer package means no store installed the app.
        app.packageManager.setInstallerPackageName(app.packageName, null)
        refused(
            app.getString(R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS, app.getString(R.string.app_name)),
            "finish_activity_wrong_market"
        )
    }

    @Test
    @Config(application = NoGosApp::class)
    fun gosBindFailureFinishes() {
        val app = RuntimeEnvironment.getApplication()
        refused(app.getString(R.string.DAVINCI_GLAB_GOS_BIND_FAIL), "finish_activity_gos_bind_fail")
    }

    @Test
    fun gosBelowSupportedVersionAsksForUpdateAndCancelFinishes() {
        val app = RuntimeEnvironment.getApplication()
        // With the game service package removed, its version counts as below the supported one,
        // and the update dialog is shown instead of a toast.
        shadowOf(app.packageManager).deletePackage("com.samsung.android.game.gos")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = app.getString(R.string.GOS_VERSION_UPDATE_DIALOG_TITLE)
        // Other dialogs may also be shown, so the update dialog is picked by its title.
        val dialog = ShadowDialog.getShownDialogs().map { it as AlertDialog }
            .first { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }
        // The dialog cannot be dismissed by back or an outside touch, so its buttons are the only
        // way out.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
