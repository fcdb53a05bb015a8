/*
 * Opens PluginVersionsActivity over plugins installed through ScreensHost and checks the rows and
 * both store links: one per row and update all. Opening the screen must also cancel the plugins
 * update notification and save its versions. A plugin is then replaced while the screen is
 * stopped, and the test polls until the resumed list shows the new version. Finally it reads the
 * view model's LiveData observer map by reflection to check that repeated resumes leave one
 * observer. rows measures and lays out the list so that child views exist to inspect.
 */
package com.samsung.android.game.gamelab.ui.main.oneui.pluginversions

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.obrevia.ObreViaPrefs
import app.plugin.ui.PluginViewModel
import app.plugin2.PluginCommonItem
import app.update.UpdateNotificationController
import androidx.lifecycle.ViewModelProvider
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.TestObreViaApplication
import host.ScreensHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The plugin versions screen (opened from the settings row, the snackbar and the update notification). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestObreViaApplication::class)
class PluginVersionsActivityTest {
    private val app get() = (RuntimeEnvironment.getApplication() as TestObreViaApplication)

    private fun rows(activity: PluginVersionsActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.pluginList)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun listsInternalPluginsAndOpensTheirStorePages() {
        // Granted so the controller posts notification 421 instead of holding it back.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Plugin One has installed code 1 with store version "2" and so has an update; Plugin Two
        // has 3 with "3" and has none.
        ScreensHost.installPlugin(app, "com.example.plugin.one", "Plugin One", 1, "2")
        ScreensHost.installPlugin(app, "com.example.plugin.two", "Plugin Two", 3, "3")
        val one = PluginCommonItem().apply { packageName = "com.example.plugin.one"; name = "Plugin One"; installed = 1; installedVersionCode = 1; availableVersionCode = "2" }
        UpdateNotificationController.showPluginsUpdateNotification(app, listOf(one))

        val controller = Robolectric.buildActivity(PluginVersionsActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        // Opening the screen takes the plugins notification away and records its versions
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(421))
        assertTrue(ObreViaPrefs.getInstance(app).getString("update_repository", "").contains("com.example.plugin.one"))

        val list = rows(activity)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("Plugin One", first.findViewById<TextView>(R.id.tv_title).text)
        // The shown version follows the installed code: 1.0.1 here, and 1.0.2 after the reinstall
        // with code 2 further down.
        assertEquals("Version 1.0.1", first.findViewById<TextView>(R.id.tv_version).text)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.but_update).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.but_update).visibility)

        first.findViewById<View>(R.id.but_update).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, detail.action)
        // The store link for a single row ends with that plugin's package name.
        assertTrue(detail.dataString!!.endsWith("com.example.plugin.one"))

        val updateAll = activity.findViewById<View>(R.id.updateButton)
        assertEquals(View.VISIBLE, updateAll.visibility)
        updateAll.performClick()
        // Update all posts its start, so the looper runs before the started intent is read; only
        // Plugin One has an update to include.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("com.example.plugin.one"))

        // While the store is in front, it replaces Plugin One with the new version: back on the
        // screen, the row shows it and offers no update
        controller.pause().stop()
        ScreensHost.installPlugin(app, "com.example.plugin.one", "Plugin One", 2, "2")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.plugin.one"))
            .putExtra(Intent.EXTRA_REPLACING, true))
        controller.restart().resume()
        fun one() = rows(activity).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.tv_title).text == "Plugin One" }
        val end = System.currentTimeMillis() + 30000
        // The refresh may finish on another thread, so this polls for at most 30 seconds until the
        // update button is gone.
        while (one().findViewById<View>(R.id.but_update).visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("Version 1.0.2", one().findViewById<TextView>(R.id.tv_version).text)
        assertEquals(View.GONE, one().findViewById<View>(R.id.but_update).visibility)

        // Each resume keeps one observer of the plugin list
        controller.pause().resume().pause().resume()
        val model = ViewModelProvider(activity).get(PluginViewModel::class.java)
        // mObservers is LiveData's private observer map; reflection reads it and calls its size
        // method, because LiveData itself only tells whether observers exist.
        val observers = androidx.lifecycle.LiveData::class.java.getDeclaredField("mObservers")
            .apply { isAccessible = true }.get(model.getPlugins())
        assertEquals(1, observers.javaClass.getMethod("size").invoke(observers))
    }

    @Test
    fun noPluginsShowsEmptyListWithoutUpdateButton() {
        // Removes the Frame Counter package so that no installed plugin is left to list.
        shadowOf(app.packageManager).removePackage(host.PluginPackages.FRAME_COUNTER)
        val activity = Robolectric.buildActivity(PluginVersionsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, rows(activity).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.updateButton).visibility)
        // The progress bar is hidden as well, so the empty list is a finished load and not one
        // still running.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
