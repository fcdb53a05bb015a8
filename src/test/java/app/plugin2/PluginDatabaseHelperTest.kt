/*
 * Builds a version 3 database by hand and checks that PluginDatabaseHelper upgrades it to version
 * 6 on open. The upgrade must keep the plugin row and fill the new columns and tables with
 * defaults.
 */
package app.plugin2

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import app.launch.PluginConstants
import host.StoreHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginDatabaseHelperTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun upgradeFromVersion3KeepsThePluginRows() {
        StoreHost.resetCatalogue()
        val file = app.getDatabasePath("obrevia_db")
        // Starts from no database file, so the helper opens exactly the old database built below.
        SQLiteDatabase.deleteDatabase(file)
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE plugin_metadata( plugin_name TEXT, pkg_name TEXT PRIMARY KEY, " +
                "plugin_isInstalled INTEGER, plugin_isEnabled INTEGER )")
            old.execSQL("CREATE TABLE plugin_eventlistener_data( pkg_name TEXT, event TEXT )")
            old.execSQL("INSERT INTO plugin_metadata VALUES (?, ?, ?, ?)", arrayOf("Frame Counter", "host.plugin.framecounter", 1, 1))
            // Setting the SQLite user_version to 3 makes the helper take its upgrade path when it
            // first opens the file.
            old.version = 3
        }

        val db = PluginDatabaseHelper.getInstance(app)

        val row = db.getAllPlugins().single()
        assertEquals("host.plugin.framecounter", row.packageName)
        assertEquals(1, row.enabled)
        // The old row had no version code or plugin type, so these values come from the upgrade.
        assertEquals("0", row.availableVersionCode)
        assertEquals(PluginConstants.Category.INTERNAL.value, row.pluginType)
        assertEquals(emptyList<RecorderItem>(), db.getRecorderData(0L, 0L))
        assertEquals(false, db.isFeatureAvailable("gfi"))
        assertEquals(6, db.readableDatabase.version)
    }
}
