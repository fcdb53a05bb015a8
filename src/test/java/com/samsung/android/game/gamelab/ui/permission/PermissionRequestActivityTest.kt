/*
 * Starts PermissionRequestActivity with the recording action under Robolectric and checks how it
 * handles RECORD_AUDIO. start builds the activity and runs it through setup. After that, the
 * activity shadow holds any permission request the activity made. answer then plays the system
 * dialog: it grants on the application shadow when asked, and calls onRequestPermissionsResult
 * with one result per requested permission. The tests cover a grant, a permission already held,
 * and a denial, after which the next start sends the user to the app's details settings page
 * instead of asking.
 */
package com.samsung.android.game.gamelab.ui.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.samsung.android.game.obrevia.TestObreViaApplication
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The recording permission screen, as the main screen and the plugin command start it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestObreViaApplication::class)
class PermissionRequestActivityTest {
    private val app get() = (RuntimeEnvironment.getApplication() as TestObreViaApplication)

    private fun start() = Robolectric.buildActivity(
        PermissionRequestActivity::class.java,
        Intent(app, PermissionRequestActivity::class.java).setAction("INTENT_ACTION_PERMISSIONS_RECORDING_ALL")
    ).setup().get()

    /**
     * The grant goes onto the application shadow before the callback, so checkSelfPermission
     * already reports it both when the activity handles the result and when the test checks it
     * afterwards. A denial grants nothing, which is why a later start still finds the permission
     * missing.
     */
    private fun answer(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result }
        )
    }

    @Test
    fun asksRecordAudioAndFinishesWhenGranted() {
        val activity = start()
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertFalse(activity.isFinishing)
        answer(activity, true)
        assertTrue(activity.isFinishing)
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.RECORD_AUDIO))
    }

    @Test
    fun alreadyGrantedAsksNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = start()
        // A null last request means requestPermissions was never called, yet the activity still
        // finishes straight away.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedWithoutRationaleGoesToAppSettingsNextTime() {
        val first = start()
        answer(first, false)
        assertTrue(first.isFinishing)

        // Never ask again: the next request opens the app's settings page instead of the dialog
        val second = start()
        assertNull(shadowOf(second).lastRequestedPermission)
        val settings = shadowOf(second).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + app.packageName, settings.intent.dataString)
        assertFalse(second.isFinishing)
        // A cancelled result from the settings page is enough to finish the second activity.
        shadowOf(second).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(second.isFinishing)
    }
}
