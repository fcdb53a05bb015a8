/*
 * Exercises MainActivity on a device set up by the host helpers. Each row click takes the path
 * chosen by the item's fields: a launch, a toast or a dialog. The list loads from installed plugin
 * packages plus store data, and the switch writes the enabled state, reaches the game service and
 * starts ObreViaService with a pluginConfig command. The screen must also release its service
 * binding and its worker when it is torn down. Much of this runs on other threads, so several
 * tests poll with idle and a short sleep for up to 30 seconds instead of idling once. Started
 * activities and services queue in Robolectric's shadows, so tests drain those queues before the
 * action they check.
 */
package com.samsung.android.game.gamelab.ui.main.oneui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.obrevia.ObreViaPrefs
import app.plugin.InternalPluginsHolder
import app.plugin.PluginAdapter
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginInternalItem
import com.samsung.android.game.gamelab.ui.main.oneui.pluginversions.PluginVersionsActivity
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.service.ObreViaService
import com.samsung.android.game.obrevia.ui.main.oneui.SettingsActivity
import host.GosHost
import host.PluginPackages
import host.PluginServiceHost
import obrevia.plugin.PluginConnectionMapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ExecutorService
import kotlin.concurrent.withLock
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** The main screen on a Samsung device where the app came from the store. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup runs create, start, resume and visible, so the menu, the adapter and the start checks
     * are all done before a test acts.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Installs a plugin app and returns a row item for it, compatible unless changed. */
    private fun plugin(pkg: String, change: PluginInternalItem.() -> Unit = {}): PluginInternalItem {
        // Installing the package with a label and an icon lets the package manager answer whenever
        // the row or launch code asks about it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            longVersionCode = 1L
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Plugin $pkg" }
        })
        shadowOf(app.packageManager).setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
        return PluginInternalItem().apply {
            name = "Plugin $pkg"
            packageName = pkg
            installed = 1
            available = 1
            enabled = 1
            featureAvailable = 1
            market = 1 // SAMSUNG_APPS
            // A class inside the plugin's package; an enabled, compatible row starts exactly this
            // component, as the first test checks.
            mainActivity = "$pkg.Main"
            change()
        }
    }

    /** Binds the item to a row of the screen's own adapter, as the list does, and clicks it. */
    private fun click(activity: MainActivity, item: PluginInternalItem): InternalPluginsHolder {
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        val adapter = list.adapter as PluginAdapter
        // A holder from the screen's own adapter gets the same click handling the list attaches,
        // without waiting for the list to load.
        val holder = adapter.onCreateViewHolder(list, 0) as InternalPluginsHolder
        holder.bind(item)
        // nextStartedActivity removes each entry it returns, so looping until null leaves only the
        // starts made by this click.
        while (shadowOf(activity).nextStartedActivity != null) { /* drop earlier starts */ }
        holder.itemView.performClick()
        // Dialogs and launches may be posted, so the main looper runs before the caller checks
        // them.
        idle()
        return holder
    }

    /**
     * Throws if the latest dialog is not an AlertDialog, and returns a dialog shown earlier when
     * the click showed none, which the Cancel check below relies on.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun rowClickTakesThePathOfItsStatus() {
        val activity = open()
        // With UPDATE_DIALOG_SHOW off, the update question stays out of these paths, so each click
        // ends in a launch, a toast or the game service dialog.
        ObreViaPrefs.getInstance(app).putBoolean("UPDATE_DIALOG_SHOW", false)
        // compatible and on: the plugin's main screen opens
        click(activity, plugin("p.ok"))
        assertEquals("p.ok.Main", shadowOf(activity).nextStartedActivity.component?.className)

        // Each item breaks exactly one condition. The expected toast names the plugin or the
        // required version; for example, minObreViaVersion 99.0 gives the incompatible message
        // filled with 99.0.
        val toasts = listOf(
            plugin("p.gone") { available = 0 } to app.getString(R.string.DAVINCI_GLAB_SUSPENDED_FROM_GALAXY_APPS),
            plugin("p.play") { market = 0 } to app.getString(R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS, "Plugin p.play"),
            plugin("p.new") { minObreViaVersion = "99.0" } to app.getString(R.string.DAVINCI_GLAB_PLUGIN_INCOMPATIBLE, "99.0"),
            plugin("p.feat") { featureAvailable = 0 } to app.getString(R.string.DAVINCI_GLAB_APP_NOT_SUPPORTED, "Plugin p.feat"),
        )
        for ((item, text) in toasts) {
            click(activity, item)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            // A refused row must start nothing.
            assertNull(shadowOf(activity).nextStartedActivity)
        }

        // GOS too old for the plugin: the GOS update dialog, whose OK opens GOS's store page
        click(activity, plugin("p.gos") { minGosVersion = "99.0" })
        val gosDialog = latestDialog()
        assertTrue(gosDialog.isShowing)
        gosDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The data of the started view intent names the game service package.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("com.samsung.android.game.gos"))
    }

    @Test
    fun offPluginAsksToTurnOnAndNewerVersionAsksToUpdate() {
        val activity = open()
        // The plugin is off and has a newer version in the store; the turn-on question is asked
        // first.
        click(activity, plugin("p.off") { enabled = 0; availableVersionCode = "5" })
        val offDialog = latestDialog()
        assertEquals(app.getString(R.string.PLUGIN_SWITCH_OFF_DIALOG, "Plugin p.off"), offDialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        // Cancel opens nothing: neither the plugin nor the update question that comes before it
        offDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The latest dialog is still the off dialog, so Cancel showed no second dialog.
        assertSame(offDialog, latestDialog())
        assertNull(shadowOf(activity).nextStartedActivity)

        // with an update in the store and the Settings pref on, Later launches the plugin
        click(activity, plugin("p.old") { availableVersionCode = "5" })
        val updateDialog = latestDialog()
        assertEquals(app.getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGIN, "Plugin p.old"), updateDialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        // The negative button is Later here, so the plugin launches without an update.
        updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("p.old.Main", shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** Opens the screen and waits until the list from the device's plugins and the store is shown. */
    private fun openLoaded(): MainActivity {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        val progress = activity.findViewById<View>(R.id.seslprogress_bar)
        // Loading runs through background work. The loop idles and sleeps until rows exist and the
        // progress bar is hidden, for at most 30 seconds, and it returns either way, so a timeout
        // shows up as failed assertions.
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            idle()
            if (list.adapter!!.itemCount > 0 && progress.visibility != View.VISIBLE) break
            Thread.sleep(20)
        }
        // Without an explicit measure and layout the RecyclerView creates no child views, so the
        // list is laid out at 1080 by 1920 before rows are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return activity
    }

    private fun row(activity: MainActivity, pkg: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        // A child matches by the item stored in its plugin_item tag or else by its title text,
        // which is how store-only rows such as Night Light are found. first throws if no laid-out
        // child matches.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { (it.getTag(R.id.plugin_item) as? PluginInternalItem)?.packageName == pkg || it.findViewById<TextView>(R.id.tv_title).text == pkg }
    }

    @Test
    fun listShowsThePluginsOfDeviceAndStore() {
        val activity = openLoaded()
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view).visibility)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("Frame Counter", "Night Light"), titles)
        // installed, with a newer version in the store: switch and update badge; store-only: download icon
        val installed = row(activity, PluginPackages.FRAME_COUNTER)
        assertEquals(View.VISIBLE, installed.findViewById<View>(R.id.sw_switch).visibility)
        assertEquals(View.VISIBLE, installed.findViewById<View>(R.id.update_badge).visibility)
        assertEquals("Counts the frames of the running game.", installed.findViewById<TextView>(R.id.tv_description).text.toString())
        val storeOnly = row(activity, "Night Light")
        assertEquals(View.VISIBLE, storeOnly.findViewById<View>(R.id.download_icon).visibility)
    }

    @Test
    fun installedPluginPackageRefreshesTheList() {
        val activity = openLoaded()
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        assertEquals(2, list.adapter!!.itemCount)
        // The metadata marks the package as a game plugin and gives its minimum version; the
        // broadcast below is what tells the screen to reload.
        PluginPackages.installPlugin(app, "host.plugin.fresh", "Fresh Plugin", 1L, "1.0", Bundle().apply {
            putBoolean("gamelabs_game_plugin", true)
            putString("gamelabs_min_version", "5.0.0")
        })
        // Installing through the shadow sends no package broadcast, so the test sends
        // ACTION_PACKAGE_ADDED itself and then polls until a third row appears.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:host.plugin.fresh")))
        val end = System.currentTimeMillis() + 30000
        while (list.adapter!!.itemCount < 3 && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun toggleWritesStateReachesGosAndStartsPluginConfig() {
        val activity = openLoaded()
        val switch = row(activity, PluginPackages.FRAME_COUNTER).findViewById<CompoundButton>(R.id.sw_switch)
        assertFalse(switch.isChecked)
        // Drops the service starts made while the list loaded, so awaitStartedService sees the
        // command from the toggle.
        while (shadowOf(app).nextStartedService != null) { /* drop earlier starts */ }

        switch.performClick()
        idle()

        assertTrue(switch.isChecked)
        // The toggle writes enabled as 1 to the plugin database, and the gfi global flag on
        // GosHost shows it reached the game service.
        assertEquals(1, PluginDatabaseHelper.getInstance(app).getPluginByPkgName(PluginPackages.FRAME_COUNTER)?.enabled)
        assertTrue(GosHost.current.globalFlags.has("gfi"))
        val started = awaitStartedService()
        assertEquals(PluginPackages.FRAME_COUNTER, started.getStringExtra("pluginPkgName"))
        assertTrue(started.getBooleanExtra("pluginState", false))

        // The system hands the start to the service, which binds the plugin; the row waits for that
        // connection and then releases it. Ended here, so no waiting row outlives this test and
        // takes a later test's plugin connection.
        Robolectric.buildService(ObreViaService::class.java, started).create().startCommand(0, 1)
        val plugin = PluginServiceHost.current
        // hasConnection is read under the manager's own lock, since other threads change the
        // connection map.
        fun connected() = PluginConnectionMapManager.lock.withLock { PluginConnectionMapManager.hasConnection(PluginPackages.FRAME_COUNTER) }
        val end = System.currentTimeMillis() + 30000
        // Waits until the plugin has received enable and its connection has been released again;
        // if either is still missing after 30 seconds, the assertions below fail.
        while ((!plugin.calls.contains("enable") || connected()) && System.currentTimeMillis() < end) {
            idle() // the plugin's bind is delivered on the main looper
            Thread.sleep(20)
        }
        assertTrue(plugin.calls.contains("enable"))
        assertFalse(connected())
    }

    @Test
    fun toggleOfPluginWhoseServiceIsNotBoundRevertsOnce() {
        val activity = openLoaded()
        val switch = row(activity, PluginPackages.FRAME_COUNTER).findViewById<CompoundButton>(R.id.sw_switch)
        while (shadowOf(app).nextStartedService != null) { /* drop earlier starts */ }
        switch.performClick()
        idle()
        assertTrue(awaitStartedService().getBooleanExtra("pluginState", false))

        // The start is not handed to the service, so no connection comes: past the connection
        // timeout the row puts the switch back, once, with no new command.
        val end = System.currentTimeMillis() + 30000
        // Polls until the row puts the switch back, for at most 30 seconds.
        while (switch.isChecked && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertFalse(switch.isChecked)
        // The revert also writes enabled back to 0 in the database.
        assertEquals(0, PluginDatabaseHelper.getInstance(app).getPluginByPkgName(PluginPackages.FRAME_COUNTER)?.enabled)
        // One more second with the looper run shows the switch stays off, so the revert happened
        // once and did not flip again.
        Thread.sleep(1000)
        idle()
        assertFalse(switch.isChecked)
        // generateSequence drains every queued start; none of them may be a new pluginConfig
        // command.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.action == "pluginConfig" })
    }

    @Test
    fun updatesSnackbarOpensPluginVersionsAndSettingsGetsBadge() {
        val activity = openLoaded()
        val text = app.getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGINS)
        // The snackbar is found by its text anywhere under the decor view, since it is attached to
        // the window and not to a known parent.
        val bar = findText(activity.window.decorView, text)
        assertNotNull("snackbar shown", bar)
        val action = activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        while (shadowOf(activity).nextStartedActivity != null) { /* drop earlier starts */ }
        action.performClick()
        assertEquals(PluginVersionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val settings = menu(activity).findItem(R.id.settings)
        // When plugin updates exist, the settings title gets two spaces and the GPLUG_N string
        // appended.
        assertEquals(app.getString(R.string.SETTINGS) + "  " + app.getString(R.string.GPLUG_N), settings.title.toString())
    }

    @Test
    fun leavingBeforeTheServiceAnswersUnbindsItAndDestroyEndsTheWorker() {
        // paused and destroyed before the service's connection callback is delivered
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        controller.pause().stop().destroy()
        // The released connection is an inner or anonymous class of MainActivity, matched by its
        // class name prefix.
        assertTrue(shadowOf(app).unboundServiceConnections.any { it.javaClass.name.startsWith(MainActivity::class.java.name + "$") })
        // dispatcherLazy is private, so reflection reads the Lazy; its value is a coroutine
        // dispatcher backed by an executor, which must be shut down after destroy.
        val worker = MainActivity::class.java.getDeclaredField("dispatcherLazy").apply { isAccessible = true }.get(controller.get()) as Lazy<*>
        assertTrue(((worker.value as ExecutorCoroutineDispatcher).executor as ExecutorService).isShutdown)
        // Runs whatever destroy posted, so nothing is left queued for the next test.
        idle()
    }

    private fun menu(activity: MainActivity) = activity.findViewById<Toolbar>(R.id.toolbar).menu

    private fun findText(view: View, text: String): View? {
        // Depth-first search that returns the first TextView whose text equals the string exactly,
        // or null when none does.
        if (view is TextView && view.text.toString() == text) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun awaitStartedService(): Intent {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            // Starts with any other action are consumed and skipped; after 30 seconds without a
            // pluginConfig start, this throws.
            shadowOf(app).nextStartedService?.let { if (it.action == "pluginConfig") return it }
            Thread.sleep(20)
        }
        throw AssertionError("no pluginConfig start")
    }

    @Test
    fun menuOpensReviewPageAndSettings() {
        val activity = open()
        idle()
        val menu = menu(activity)
        // Calls the menu handler directly with the toolbar's items, without opening the menu on
        // screen.
        activity.onOptionsItemSelected(menu.findItem(R.id.item_write_a_review))
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains(app.packageName))
        activity.onOptionsItemSelected(menu.findItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
