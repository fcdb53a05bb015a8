/*
 * Opens AboutObreViaActivity under Robolectric and checks the update button, the version text and
 * the links. Every test starts with POST_NOTIFICATIONS granted, so any update notification can be
 * posted. open runs setup and then drains the main looper. Update state comes from info cached
 * with NetworkApiUtil.cacheUpdateInfo in ObreViaPrefs. Without a cache, the screen shows the
 * latest-version text instead. Started activities are read from the activity shadow, and the app
 * info menu needs a resolvable details-settings intent registered on the package manager shadow.
 */
package com.samsung.android.game.obrevia.ui.main.oneui.about

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.obrevia.NetworkApiUtil
import app.obrevia.ObreViaPrefs
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.TestObreViaApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** The About screen (opened from the settings screen's about row) and the screens it links to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestObreViaApplication::class)
class AboutObreViaActivityTest {
    private val app get() = (RuntimeEnvironment.getApplication() as TestObreViaApplication)
    /**
     * The shadow of this manager lets the tests look up posted notifications by id, here 422.
     */
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun grant() {
        // Granted before each test, so posting a notification is allowed whenever the screen
        // decides to post one.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun open(): AboutObreViaActivity {
        val activity = Robolectric.buildActivity(AboutObreViaActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun newerCachedVersionOffersUpdateAndNotifies() {
        // The cached version code, 999999998, is above the app's own, so the screen treats it as
        // an update.
        NetworkApiUtil.cacheUpdateInfo(app.packageName, ObreViaPrefs.getInstance(app), "999999998", "9.9.8", "0", "1")
        val activity = open()
        val button = activity.findViewById<View>(R.id.but_update)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_latest_version).visibility)
        // A newer version also posts notification 422.
        assertNotNull(shadowOf(nm).getNotification(422))

        button.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // Tapping update opens an ACTION_VIEW link whose data contains the app's package name.
        assertTrue(started.dataString!!.contains(app.packageName))
    }

    @Test
    fun noUpdateShowsLatestVersion() {
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.but_update).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_latest_version).visibility)
        assertNull(shadowOf(nm).getNotification(422))
        // With no update, a tap on the hidden button starts nothing.
        activity.findViewById<View>(R.id.but_update).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun linksOpenLicencePrivacyAndTerms() {
        val activity = open()
        // Each link id is paired with the activity it must open; the loop taps them in order and
        // reads one started activity per tap.
        val targets = mapOf(
            R.id.tv_open_src to OpenSourceLicenseActivity::class.java,
            R.id.tv_privacy to PrivacyPolicyActivity::class.java,
            R.id.tv_tnc to TermsAndConditionsActivity::class.java,
        )
        for ((id, target) in targets) {
            activity.findViewById<View>(id).performClick()
            assertEquals(target.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
        val licences = Robolectric.buildActivity(OpenSourceLicenseActivity::class.java).setup().get()
        // The licence screen's text includes the Apache License.
        assertTrue(licences.findViewById<TextView>(R.id.open_source_text).text.contains("Apache License"))
    }

    @Test
    fun appInfoMenuOpensSystemPage() {
        val activity = open()
        val pm = shadowOf(app.packageManager)
        val details = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The details-settings intent for this package is made resolvable, so the menu action has
        // an activity to start.
        pm.addResolveInfoForIntent(details.setData(android.net.Uri.fromParts("package", app.packageName, null)),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "AppInfo" }
            })
        // onOptionsItemSelected returns true for the app info item and starts the system page with
        // the package URI.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(R.id.action_app_info)))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + app.packageName, started.dataString)
    }
}
