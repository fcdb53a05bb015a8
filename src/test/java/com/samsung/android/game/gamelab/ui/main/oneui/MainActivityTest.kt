package com.samsung.android.game.gamelab.ui.main.oneui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.obrevia.ObreViaPrefs
import app.plugin.InternalPluginsHolder
import app.plugin.PluginAdapter
import app.plugin2.PluginInternalItem
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.ui.main.oneui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowToast

/** The main screen on a Samsung device where the app came from the store. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Installs a plugin app and returns a row item for it, compatible unless changed. */
    private fun plugin(pkg: String, change: PluginInternalItem.() -> Unit = {}): PluginInternalItem {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            longVersionCode = 1L
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Plugin $pkg" }
        })
        return PluginInternalItem().apply {
            name = "Plugin $pkg"
            packageName = pkg
            installed = 1
            available = 1
            enabled = 1
            featureAvailable = 1
            market = 1 // SAMSUNG_APPS
            mainActivity = "$pkg.Main"
            change()
        }
    }

    /** Binds the item to a row of the screen's own adapter, as the list does, and clicks it. */
    private fun click(activity: MainActivity, item: PluginInternalItem): InternalPluginsHolder {
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        val adapter = list.adapter as PluginAdapter
        val holder = adapter.onCreateViewHolder(list, 0) as InternalPluginsHolder
        holder.bind(item)
        while (shadowOf(activity).nextStartedActivity != null) { /* drop earlier starts */ }
        holder.itemView.performClick()
        idle()
        return holder
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun rowClickTakesThePathOfItsStatus() {
        val activity = open()
        ObreViaPrefs.getInstance(app).putBoolean("UPDATE_DIALOG_SHOW", false)
        // compatible and on: the plugin's main screen opens
        click(activity, plugin("p.ok"))
        assertEquals("p.ok.Main", shadowOf(activity).nextStartedActivity.component?.className)

        val toasts = listOf(
            plugin("p.gone") { available = 0 } to app.getString(R.string.DAVINCI_GLAB_SUSPENDED_FROM_GALAXY_APPS),
            plugin("p.play") { market = 0 } to app.getString(R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS, "Plugin p.play"),
            plugin("p.new") { minObreViaVersion = "99.0" } to app.getString(R.string.DAVINCI_GLAB_PLUGIN_INCOMPATIBLE, "99.0"),
            plugin("p.feat") { featureAvailable = 0 } to app.getString(R.string.DAVINCI_GLAB_APP_NOT_SUPPORTED, "Plugin p.feat"),
        )
        for ((item, text) in toasts) {
            click(activity, item)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }

        // GOS too old for the plugin: the GOS update dialog, whose OK opens GOS's store page
        click(activity, plugin("p.gos") { minGosVersion = "99.0" })
        val gosDialog = latestDialog()
        assertTrue(gosDialog.isShowing)
        gosDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("com.samsung.android.game.gos"))
    }

    @Test
    fun offPluginAsksToTurnOnAndNewerVersionAsksToUpdate() {
        val activity = open()
        click(activity, plugin("p.off") { enabled = 0 })
        val offDialog = latestDialog()
        assertEquals(app.getString(R.string.PLUGIN_SWITCH_OFF_DIALOG, "Plugin p.off"), offDialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        offDialog.dismiss()

        // with an update in the store and the Settings pref on, Later launches the plugin
        click(activity, plugin("p.old") { availableVersionCode = "5" })
        val updateDialog = latestDialog()
        assertEquals(app.getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGIN, "Plugin p.old"), updateDialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("p.old.Main", shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun toggleWritesStateReachesGosAndStartsPluginConfig() {
        val activity = open()
        val item = plugin("p.toggle") { enabled = 0; gosFeaturesUsedCompulsoryCsv = "gfi" }
        app.plugin2.PluginDatabaseHelper.getInstance(app).addPlugin(item)
        val list = activity.findViewById<RecyclerView>(R.id.plugin_list)
        (list.adapter as PluginAdapter).updateList(mutableListOf(item))
        val holder = (list.adapter as PluginAdapter).onCreateViewHolder(list, 0) as InternalPluginsHolder
        holder.bind(item)

        val switch = holder.itemView.findViewById<View>(R.id.sw_switch) as android.widget.CompoundButton
        switch.performClick()
        idle()

        assertTrue(switch.isChecked)
        assertEquals(1, app.plugin2.PluginDatabaseHelper.getInstance(app).getPluginByPkgName("p.toggle")?.enabled)
        val gos = host.GosHost.current!!
        assertTrue(gos.globalFlags.has("gfi"))
        val started = awaitStartedService()
        assertEquals("pluginConfig", started.action)
        assertEquals("p.toggle", started.getStringExtra("pluginPkgName"))
        assertTrue(started.getBooleanExtra("pluginState", false))
    }

    private fun awaitStartedService(): Intent {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(app).nextStartedService?.let { if (it.action == "pluginConfig") return it }
            Thread.sleep(20)
        }
        throw AssertionError("no pluginConfig start")
    }

    @Test
    fun menuOpensReviewPageAndSettings() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val menu = shadowOf(activity).optionsMenu
        assertNotNull(menu)
        activity.onOptionsItemSelected(menu.findItem(R.id.item_write_a_review))
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains(app.packageName))
        activity.onOptionsItemSelected(menu.findItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
