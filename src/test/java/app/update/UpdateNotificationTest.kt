/*
 * Drives UpdateNotificationController against Robolectric's notification manager and checks both
 * the posted content and what each action does. Notifications are read back by id. fire replays a
 * PendingIntent's saved intent by building UpdateHelperActivity, which must finish at once and may
 * start a further screen. The controller keeps state in its companion: pending plugins, a pending
 * app notice and saved plugins. clearMemory resets that state after each test. Versions that were
 * swiped or opened are written to preferences under update_repository, and those records suppress
 * later notices for the same versions.
 */
package app.update

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.obrevia.NetworkApiUtil
import app.obrevia.ObreViaPrefs
import app.plugin2.PluginCommonItem
import com.samsung.android.game.gamelab.ui.main.oneui.pluginversions.PluginVersionsActivity
import com.samsung.android.game.obrevia.TestObreViaApplication
import com.samsung.android.game.obrevia.notification.UpdateHelperActivity
import org.junit.After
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Update notifications (421 plugins, 422 app, 423 summary) and their actions through UpdateHelperActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestObreViaApplication::class)
class UpdateNotificationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun grant() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun clearMemory() {
        // These fields live in a shared object, so a held notification or saved list would
        // otherwise carry into the next test.
        UpdateNotificationController.pendingPluginsUpdate = null
        UpdateNotificationController.labNotificationPending = false
        UpdateNotificationController.savedPlugins = null
    }

    /**
     * The update check compares installedVersionCode with the string availableVersionCode. For
     * example, installed 1 with available "2" counts as an update, while 2 with "2" does not,
     * which is why only run is named and counted below.
     */
    private fun plugin(pkg: String, installed: Int, available: String) = PluginCommonItem().apply {
        // The name is the last package segment, so a.b.run shows as run in the sub text.
        name = pkg.substringAfterLast('.')
        packageName = pkg
        this.installed = 1
        installedVersionCode = installed
        availableVersionCode = available
    }

    private fun notification(id: Int): Notification? = shadowOf(nm).getNotification(id)

    /** Runs a notification PendingIntent as the system would: it starts UpdateHelperActivity. */
    private fun fire(pi: PendingIntent): Intent? {
        // The system does not deliver a cancelled PendingIntent, so the replay first checks that
        // it is still live.
        assertFalse(shadowOf(pi).isCanceled)
        val intent = shadowOf(pi).savedIntent
        assertEquals(UpdateHelperActivity::class.java.name, intent.component?.className)
        val helper = Robolectric.buildActivity(UpdateHelperActivity::class.java, intent).create().get()
        // The helper shows no screen of its own; it must be finishing as soon as create returns.
        assertTrue(helper.isFinishing)
        // Runs work posted or delayed up to 200 ms, so any start or cancel the helper scheduled
        // has happened before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Null when the action only dismisses, as the swipe's delete intent does.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun pluginsNotificationActionOpensPluginVersions() {
        UpdateNotificationController.showPluginsUpdateNotification(app, listOf(plugin("a.b.run", 1, "2"), plugin("a.b.current", 2, "2")))
        val n = notification(421)!!
        // Only the plugins with a newer version are named and counted
        assertEquals("run", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString())
        assertEquals(1, n.number)
        assertEquals("Update channel", n.group)
        assertTrue(n.flags and Notification.FLAG_GROUP_SUMMARY == 0)
        assertTrue(notification(423)!!.flags and Notification.FLAG_GROUP_SUMMARY != 0)

        val started = fire(n.actions[0].actionIntent)
        assertEquals(PluginVersionsActivity::class.java.name, started?.component?.className)
        // Running the action removes both the plugins notification and its group summary.
        assertNull(notification(421))
        assertNull(notification(423))
    }

    @Test
    fun swipeRecordsVersionsSoTheyAreNotShownAgain() {
        val plugins = listOf(plugin("a.b.swipe", 1, "2"))
        UpdateNotificationController.showPluginsUpdateNotification(app, plugins)
        val n = notification(421)!!
        // The delete intent must still be alive after the content intent was built
        assertNull(fire(n.deleteIntent))
        assertNull(notification(421))
        // The swipe records the package and its version, so the next call with the same store
        // version posts nothing.
        assertTrue(ObreViaPrefs.getInstance(app).getString("update_repository", "").contains("a.b.swipe"))

        UpdateNotificationController.showPluginsUpdateNotification(app, plugins)
        assertNull(notification(421))
        // A newer store version is notified again
        UpdateNotificationController.showPluginsUpdateNotification(app, listOf(plugin("a.b.swipe", 1, "3")))
        assertNotNull(notification(421))
    }

    @Test
    fun appUpdateActionOpensStorePage() {
        // Caches an update for the app's own package with version name 9.9.9, which the app
        // notification's text must show.
        NetworkApiUtil.cacheUpdateInfo(app.packageName, ObreViaPrefs.getInstance(app), "999999999", "9.9.9", "0", "1")
        UpdateNotificationController.showLabUpdateNotification(app)
        val n = notification(422)!!
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("9.9.9"))

        val started = fire(n.actions[0].actionIntent)
        assertEquals(Intent.ACTION_VIEW, started?.action)
        // The view intent's data carries the app's package, so it opens the app's own store page.
        assertTrue(started?.dataString!!.contains(app.packageName))
        assertNull(notification(422))
        // Reported: the same version is not notified again
        UpdateNotificationController.showLabUpdateNotification(app)
        assertNull(notification(422))
    }

    @Test
    fun deferredWhileNotificationsDeniedThenFlushed() {
        shadowOf(RuntimeEnvironment.getApplication())
            .denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // While the permission is denied, the controller keeps the notification back instead of
        // posting it, and a flush without the permission still posts nothing.
        UpdateNotificationController.showPluginsUpdateNotification(app, listOf(plugin("a.b.two", 1, "5")))
        assertNull(notification(421))
        UpdateNotificationController.flushPendingNotifications(app)
        assertNull(notification(421))

        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the permission is granted, the flush posts the notification that was held.
        UpdateNotificationController.flushPendingNotifications(app)
        assertNotNull(notification(421))
    }
}
