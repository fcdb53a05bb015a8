/*
 * Runs PluginCatalogue against the test store host and the plugin packages on the device, then
 * checks three results together: the plugin list, the status beside it (0, or a string resource id
 * naming the store problem), and the rows left in PluginDatabaseHelper. The store host records
 * every request, so the request count shows whether a load asked the store or kept the cached
 * list. The LAST_PLUGIN_LIST_CHECK stamp in ObreViaPrefs makes that choice: failures leave it at
 * zero so the next load asks again, while successful, empty and no-plugins answers set it.
 */
package obrevia.plugin

import android.app.Application
import android.os.Bundle
import android.os.Looper
import app.obrevia.NetworkApiUtil
import app.obrevia.OaidFetcher
import app.obrevia.ObreViaPrefs
import app.obrevia.PluginUtil
import app.obrevia.VersionUtil
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginInternalItem
import com.samsung.android.game.obrevia.R
import host.OaidHost
import host.PluginPackages
import host.PluginPackages.FRAME_COUNTER
import host.PluginPackages.NIGHT_LIGHT
import host.StoreHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PluginCatalogueTest {
    /**
     * These are getters rather than stored values, so each use reads the current test's
     * application and singletons; store throws a NullPointerException when no StoreHost is
     * current.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val store: StoreHost get() = StoreHost.current!!
    private val db: PluginDatabaseHelper get() = PluginDatabaseHelper.getInstance(app)
    private val prefs: ObreViaPrefs get() = ObreViaPrefs.getInstance(app)

    @Before
    fun settle() {
        // the app's start (GOS bind, global data) has run; the device is past its first minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
    }

    /**
     * Forced by default, for country KR and with no OAID; runBlocking waits for the suspend call
     * and hands back its pair of plugin list and status.
     */
    private fun load(force: Boolean = true, oaid: String? = null, countryCode: String? = "KR") =
        runBlocking { PluginCatalogue(app).getAllPluginsWithNetworkCheck(force, oaid, countryCode) }

    @Test
    fun pluginListFromInstalledPluginsAndStore() {
        var oaid: String? = null
        OaidFetcher.fetchOaid(app) { oaid = it }
        // Idling runs whatever the fetch posted to the main looper, so the callback has set oaid
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OaidHost.current!!.deviceOaid, oaid)

        val (plugins, status) = load(oaid = oaid, countryCode = "KR")

        assertEquals(0, status)
        // single fails unless exactly one request reached the store; its parameters carry the
        // country, the OAID and the category.
        val request = store.requests.single()
        assertEquals("KR", request["cc"])
        assertEquals(oaid, request["extuk"])
        assertEquals("0000005549", request["contentCategoryID"])
        // the app's own entry and other categories are no plugins
        val byPkg = plugins.associateBy { it.packageName }
        assertEquals(setOf(FRAME_COUNTER, NIGHT_LIGHT), byPkg.keys)
        val frame = byPkg.getValue(FRAME_COUNTER) as PluginInternalItem
        assertEquals(1, frame.installed)
        assertEquals(1, frame.available)
        assertEquals(1, frame.featureAvailable)
        assertTrue(frame.isCompatible)
        assertTrue(PluginUtil.hasNewerVersion(frame))
        val night = byPkg.getValue(NIGHT_LIGHT)
        assertEquals(0, night.installed)
        assertEquals(1, night.available)
        assertFalse(night.isCompatible)
        // the rows behind the list
        val rows = db.getAllPlugins().associateBy { it.packageName }
        assertEquals(setOf(FRAME_COUNTER, NIGHT_LIGHT), rows.keys)
        assertEquals("300", rows.getValue(NIGHT_LIGHT).availableVersionCode)
        assertEquals("000001002", rows.getValue(NIGHT_LIGHT).productId)
        // the app's own latest version is cached for the update checks
        assertEquals(500100000L, NetworkApiUtil.parseLatestVersionCode(app.packageName, prefs))
        assertEquals("5.1.00", NetworkApiUtil.getLatestVersionName(prefs, app.packageName))
        assertTrue(NetworkApiUtil.isUpdateAvailable(app.packageName, VersionUtil.getAppVersionCode(app), prefs))

        // within the day the store is not asked again and the cached list stands
        val (again, againStatus) = load(force = false)
        assertEquals(1, store.requests.size)
        assertEquals(0, againStatus)
        assertEquals(2, again.size)
    }

    @Test
    fun storeErrorKeepsTheCachedListAndAsksAgainNextTime() {
        store.httpStatus = 500

        val (plugins, status) = load()

        assertEquals(R.string.DAVINCI_GLAB_GALAXY_APPS_UNAVAILABLE, status)
        // The store's entries never arrived, so only the installed plugin is listed.
        assertEquals(listOf(FRAME_COUNTER), plugins.map { it.packageName })
        assertEquals(0L, prefs.getLong("LAST_PLUGIN_LIST_CHECK", 0L))
        // With the stamp still zero, even an unforced load asks the store, so the request count
        // reaches two.
        load(force = false)
        assertEquals(2, store.requests.size)

        // a successful answer whose body is no well-formed XML is an unavailable store too
        store.httpStatus = 200
        store.body = "<result><resultCode>0</result>"
        assertEquals(R.string.DAVINCI_GLAB_GALAXY_APPS_UNAVAILABLE, load().second)
        assertEquals(0L, prefs.getLong("LAST_PLUGIN_LIST_CHECK", 0L))
    }

    @Test
    fun emptyCatalogueAndNoPluginsCodeClearTheStoreRows() {
        // A first load fills the store rows; the emptied catalogue must then clear them.
        load()
        store.products.clear()

        val (plugins, status) = load()

        assertEquals(R.string.DAVINCI_GLAB_GALAXY_APPS_NO_PLUGINS, status)
        val frame = plugins.single() as PluginInternalItem
        assertEquals(FRAME_COUNTER, frame.packageName)
        // It is still listed as installed, but no longer available and not compatible.
        assertEquals(0, frame.available)
        assertFalse(frame.isCompatible)

        // "no plugins" result codes take the same path and wait for the next day
        store.resultCode = 2000
        // Zeroing the stamp makes the next load ask the store again instead of keeping the cached
        // list.
        prefs.putLong("LAST_PLUGIN_LIST_CHECK", 0L)
        assertEquals(R.string.DAVINCI_GLAB_GALAXY_APPS_NO_PLUGINS, load().second)
        assertTrue(prefs.getLong("LAST_PLUGIN_LIST_CHECK", 0L) > 0L)
    }

    @Test
    fun compatibilityRulesDisableOrDropPlugins() {
        // A catalogue entry for the future plugin, so that the load below gives it a row.
        store.products += StoreHost.Product(mapOf("contentCategoryID" to "0000005549", "productID" to "000001003",
            "productName" to "Future", "appId" to "host.plugin.future", "versionCode" to "1"))
        // needs a newer app than this one
        PluginPackages.installPlugin(app, "host.plugin.future", "Future", 1L, "1.0", Bundle().apply {
            putBoolean("gamelabs_game_plugin", true)
            putString("gamelabs_min_version", "9.0.0")
        })
        // gamelabs meta-data but no game plugin flag
        PluginPackages.installPlugin(app, "host.plugin.unflagged", "Unflagged", 1L, "1.0", Bundle().apply {
            putString("gamelabs_min_version", "1.0.0")
        })
        load()
        // Enabling it first shows that getPluginItems sets enabled back to 0 for an incompatible
        // plugin, rather than only marking it.
        assertTrue(db.setPluginEnabled("host.plugin.future", 1))

        val items = PluginCatalogue(app).getPluginItems().associateBy { it.packageName }

        assertFalse(items.getValue("host.plugin.future").isCompatible)
        assertEquals(0, db.getPluginByPkgName("host.plugin.future")!!.enabled)
        // The unflagged package ends with neither a database row nor a list item.
        assertNull(db.getPluginByPkgName("host.plugin.unflagged"))
        assertFalse(items.containsKey("host.plugin.unflagged"))
        assertTrue(items.getValue(FRAME_COUNTER).isCompatible)
    }
}
