package app.plugin2

import android.database.sqlite.SQLiteDatabase
import app.launch.PluginConstants

/**
 * Brings an older obrevia_db to the next version, one step each. Every step only adds what is
 * missing (tables, columns), so a database that already has a part keeps its rows; the last step
 * makes sure of every earlier part too, whatever the old version had.
 */
class DatabaseUpgrader(private val db: SQLiteDatabase) {

    /** Version 2: plugins subscribe to game events. */
    fun upgradeToVersion2() {
        db.execSQL("CREATE TABLE IF NOT EXISTS plugin_eventlistener_data( pkg_name TEXT, event TEXT );")
    }

    /** Version 3: feature availability. */
    fun upgradeToVersion3() {
        db.execSQL("CREATE TABLE IF NOT EXISTS featurer_availabilty_data( feature TEXT, availabilty INTEGER );")
    }

    /** Version 4: the store's latest version of each plugin. */
    fun upgradeToVersion4() {
        addColumn("plugin_is_available", "INTEGER")
        addColumn("plugin_icon_url", "TEXT")
        // In SQLite, ADD COLUMN with a DEFAULT gives every existing row that value, so older
        // plugins read '0' instead of null.
        addColumn("latest_version_code", "TEXT DEFAULT '0'")
        addColumn("latest_version_name", "TEXT DEFAULT '0'")
        addColumn("latest_content_size", "TEXT DEFAULT '0'")
    }

    /** Version 5: the store's product details. */
    fun upgradeToVersion5() {
        addColumn("description", "TEXT")
        addColumn("seller_name", "TEXT")
        addColumn("average_rating", "TEXT DEFAULT '0'")
        addColumn("product_id", "TEXT DEFAULT '0'")
    }

    /** Version 6: plugin categories and the recorder history. */
    fun upgradeToVersion6() {
        // Calling the earlier steps again does no harm, because each skips what exists, and it
        // adds any earlier part that is missing.
        upgradeToVersion2()
        upgradeToVersion3()
        upgradeToVersion4()
        upgradeToVersion5()
        // Builds TEXT DEFAULT 'internal', so plugins already in the table become INTERNAL.
        addColumn("plugin_type", "TEXT DEFAULT '" + PluginConstants.Category.INTERNAL.value + "'")
        db.execSQL("CREATE TABLE IF NOT EXISTS recorder( file_uri TEXT PRIMARY KEY, package_name TEXT, " +
            "start_time INTEGER, end_time INTEGER, file_size INTEGER, video_resolution INTEGER, " +
            "video_bitrate INTEGER, auto_bitrate INTEGER, audio_source INTEGER, stop_error_code INTEGER );")
    }

    private fun addColumn(column: String, type: String) {
        // SQLite has no ADD COLUMN IF NOT EXISTS and rejects a duplicate column name, so the check
        // comes first.
        if (!columnsOf("plugin_metadata").contains(column)) {
            db.execSQL("ALTER TABLE plugin_metadata ADD COLUMN $column $type")
        }
    }

    private fun columnsOf(table: String): Set<String> {
        val columns = mutableSetOf<String>()
        db.rawQuery("SELECT name FROM pragma_table_info(?)", arrayOf(table)).use { cursor ->
            while (cursor.moveToNext()) columns.add(cursor.getString(0))
        }
        return columns
    }
}
