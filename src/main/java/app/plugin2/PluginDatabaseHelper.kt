/*
 * Keeps one SQLite database with four tables: plugin metadata, plugin-to-event registrations,
 * feature availability flags and recorder entries. createTables builds the tables, and
 * dropAllTables wipes and rebuilds them. Callers get the shared helper from getInstance and then
 * call the read and write methods, each of which opens the database on demand through
 * readableDatabase or writableDatabase. Plugin rows are written by addPlugin and read back as
 * PluginDbItem objects by queryPlugins, which also serves getEnabledPlugins, getInstalledPlugins,
 * getAllPlugins and getPluginByPkgName. Schema changes go through onUpgrade, which applies the
 * version steps in ascending order; a disk I/O error there, or any downgrade, resets every table.
 */
package app.plugin2

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import app.launch.PluginConstants

/**
 * The constructor is private, so instances come only from getInstance. The fixed name and version
 * passed to SQLiteOpenHelper decide whether onCreate, onUpgrade or onDowngrade runs when the
 * database is first opened.
 */
class PluginDatabaseHelper private constructor(context: Context?) :
  SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

  /**
   * SQLiteOpenHelper calls this only when the database file does not exist yet.
   */
  override fun onCreate(db: SQLiteDatabase) {
    Log.i(TAG, "onCreate")
    // The table creation commits only if createTables finishes without throwing; otherwise
    // endTransaction rolls it back.
    db.beginTransaction()
    try {
      createTables(db)
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  /**
   * SQLiteOpenHelper calls this when the stored version is higher than DATABASE_VERSION.
   * Overriding it avoids the default implementation, which throws; instead all stored data is
   * discarded and the tables are recreated with the current schema.
   */
  override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    if (newVersion < oldVersion) {
      dropAllTables(db)
    }
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    Log.i(TAG, "onUpgrade(), " +
        "Upgrading the database from version " + oldVersion +
        " to version " + newVersion)
    if (newVersion > oldVersion) {
      try {
        // Each upgrade step is implemented by the respective method.
        val upgrader = DatabaseUpgrader(db)

        // Each check tests the original oldVersion, so the steps run cumulatively and in order.
        // For example, upgrading from version 3 runs upgradeToVersion4, 5 and 6, and upgrading
        // from 1 runs all five. A new schema version needs one more check after the last one, plus
        // a raised DATABASE_VERSION.
        if (oldVersion < 2) {
          upgrader.upgradeToVersion2()
        }
        if (oldVersion < 3) {
          upgrader.upgradeToVersion3()
        }
        if (oldVersion < 4) {
          upgrader.upgradeToVersion4()
        }
        if (oldVersion < 5) {
          upgrader.upgradeToVersion5()
        }
        if (oldVersion < 6) {
          upgrader.upgradeToVersion6()
        }
        Log.i(TAG, "onUpgrade(), upgrading DB was successful.")
      } catch (e: SQLiteDiskIOException) {
        Log.w(TAG, e)
        // Only SQLiteDiskIOException reaches this recovery, and it loses all stored rows. Any
        // other exception thrown by an upgrade step propagates out of onUpgrade.
        dropAllTables(db)
        Log.i(TAG, "onUpgrade(), DB was reset")
      }
    }
  }

  /**
   * Register a plugin and an event it is interested in.
   *
   * @param pkgName   the plugin name
   * @param event the event
   * @return true if the event/plugin is added into the db, false if the relation already exists or the insert failed
   */
  fun addPluginEventRelation(pkgName: String, event: Int): Boolean {
    Log.d(TAG, "addNewPluginEventRelationData")
    // Every path below reassigns this, so the initial true is never the returned value on its own.
    var inserted = true

    // The relation table has no unique constraint, so this lookup is what stops the same package
    // and event pair from being stored twice. A repeated call returns false without writing.
    if (isPluginEventRegistered(pkgName, event)) return false
    try {
      val values = ContentValues()
      values.put(COLUMN_PKG_NAME, pkgName)
      values.put(COLUMN_EVENT, event)
      val db = this.writableDatabase
      // insertOrThrow reports failure by throwing SQLException rather than returning -1, so
      // failures normally end in the catch block below.
      inserted = db.insertOrThrow(TABLE_PLUGIN_EVENT_REL, null, values) != -1L
    } catch (e: SQLException) {
      Log.e(TAG, "SQLException!!!$e")
      inserted = false
    } catch (e: NullPointerException) {
      Log.e(TAG, "NullPointerException!!!$e")
      inserted = false
    }
    return inserted
  }

  /**
   * Check if the plugin is already registered for the event
   * @param pkgName   the plugin name
   * @param event the event
   */
  fun isPluginEventRegistered(pkgName: String, event: Int): Boolean {
    Log.d(TAG, "checkIfPluginEventAlreadyExists" + pkgName + " event " + event)
    val database = this.readableDatabase
    var cursor: Cursor? = null
    try {
      // COLUMN_EVENT is declared TEXT, so the integer written by addPluginEventRelation is stored
      // as text and matches the string form of event bound here.
      cursor = database.query(
          TABLE_PLUGIN_EVENT_REL,
          arrayOf(COLUMN_PKG_NAME),
          "$COLUMN_PKG_NAME =?  AND $COLUMN_EVENT =?",
          arrayOf(pkgName, event.toString()),
          null, null, null)

      if (cursor != null) {
        // Any matching row counts, so true means at least one registration exists. A SQLException
        // also ends in false.
        if (cursor.count > 0) {
          cursor.close()
          return true
        }
        cursor.close()
        return false
      }
    } catch (e: SQLException) {
      Log.e(TAG, "SQLException!!!$e")
    }
    return false
  }

  /**
   * Get all the plugins that are interested in the specific event
   * @param event the event
   * @return the list of all plugin  in the event-plugin table with the defined event
   */
  fun getPkgNamesForEvent(event: Int): MutableList<String> {
    val pkgNames: MutableList<String> = ArrayList()

    val db = this.readableDatabase
    var cursor: Cursor? = null
    try {
      // Rows come back sorted by package name ascending. The result is an empty list when no
      // plugin is registered for the event or when a disk I/O error occurs.
      cursor = db.query(TABLE_PLUGIN_EVENT_REL, null,
          "$COLUMN_EVENT =?", arrayOf(event.toString()),
          null, null, "$COLUMN_PKG_NAME ASC")

      if (cursor != null && cursor.moveToFirst()) {
        do {
          val pkg_name = cursor.getString(cursor.getColumnIndex(COLUMN_PKG_NAME))
          pkgNames.add(pkg_name)
        } while (cursor.moveToNext())
      }
      Log.d(TAG, "getAllPkgForEvent() size: " + pkgNames.size)
    } catch (e: SQLiteDiskIOException) {
      Log.w(TAG, e)
    }
    cursor?.close()
    return pkgNames
  }

  /** Remove connection between a plugin and an event it was interested in. The plugin entry remains.  */
  fun removePluginEventRelations(pkgName: String): Boolean {
    // Deletes every event row for the package in one statement and leaves its plugin_metadata row
    // untouched. The result is false when nothing matched or on a disk I/O error.
    val db = this.writableDatabase
    var count = 0
    try {
      count = db.delete(TABLE_PLUGIN_EVENT_REL, "$COLUMN_PKG_NAME=?", arrayOf(pkgName))
    } catch (e: SQLiteDiskIOException) {
      Log.w(TAG, e)
    }

    return count > 0
  }

  fun setPluginEnabled(pkgName: String, enabledState: Int): Boolean {
    val db = this.readableDatabase
    var count = 0
    try {
      val values = ContentValues()
      values.put(COLUMN_PLUGIN_ENABLED, enabledState)
      // Only an existing metadata row for the package is updated; an unknown package gives count 0
      // and false, and no row is created.
      count = db.update(TABLE_PLUGIN_METADATA, values, "$COLUMN_PKG_NAME=?", arrayOf(pkgName))
      if (0 < count) {
        Log.d(TAG, "setPluginEnabledState(), update pluginName: $pkgName, result: $count")
      }
    } catch (e: SQLiteDiskIOException) {
      Log.e(TAG, "setPluginEnabledState $e")
    }

    return 0 < count
  }

  /**
   * Set plugins availability.
   *
   * @param availableState availability value written to all plugins
   * @return true if at least one plugin was updated
   */
  fun setAllPluginsAvailable(availableState: Int): Boolean {
    val db = this.readableDatabase
    val count: Int
    try {
      val values = ContentValues()
      values.put(COLUMN_PLUGIN_AVAILABLE, availableState)
      // A null where clause updates every row in plugin_metadata, so the result is false only for
      // an empty table or on a disk I/O error.
      count = db.update(TABLE_PLUGIN_METADATA, values, null, null)
      if (0 < count) {
        Log.d(TAG, "setAllPluginsAvailableState(), availableState: $availableState, result: $count")
      }
    } catch (e: SQLiteDiskIOException) {
      Log.e(TAG, "setAllPluginsAvailableState $e")
      // The early return lets count be a val: it is definitely assigned on the path that reaches
      // the final comparison.
      return false
    }

    return 0 < count
  }

  /**
   * Provides a list of plugins having the given enabled state.
   *
   * @param enabledState the enabled state the returned plugins must have
   * @return List of plugins
   */
  fun getEnabledPlugins(enabledState: Int): List<PluginDbItem> {
    // The bound string is compared with an INTEGER column, so SQLite converts it to a number. For
    // example, enabledState 0 matches rows whose enabled value is 0.
    return queryPlugins(
        "$COLUMN_PLUGIN_ENABLED = ?", arrayOf(enabledState.toString()),
        null,  //no sort order
        null //no limit
    )
  }
  /**
   * Provides a list of all installed plugins.
   *
   * @return List of plugins
   */
  fun getInstalledPlugins(): List<PluginDbItem> {
    // Matches only rows whose installed value is exactly 1.
    return queryPlugins(
        "$COLUMN_PLUGIN_INSTALLED = ?", arrayOf("1"),
        null,  //no sort order
        null //no limit
    )
  }
  /** Provides a list of all plugins.  */
  fun getAllPlugins(): List<PluginDbItem> {
    // Installed value descending puts rows with 1 before rows with 0, and within each group rows
    // are sorted by name. This overrides the name-only default in queryPlugins.
    return queryPlugins(
        null, null,
        // sort by installed first
        "$COLUMN_PLUGIN_INSTALLED DESC, $COLUMN_PLUGIN_NAME ASC",
        null, // limit
    )
  }

  /**
   * Shared reader for plugin_metadata: selection and selectionArgs form the WHERE clause, and
   * query_limit is a row count as a string, such as "1". Every column is copied by name into a new
   * PluginDbItem.
   */
  fun queryPlugins(
    selection: String?,
    selectionArgs: Array<String>?,
    query_sortOrder: String?,
    query_limit: String?,
  ): List<PluginDbItem> {

    val plugins: MutableList<PluginDbItem> = ArrayList()

    // A null sort order falls back to plugin name ascending.
    val sortOrder = query_sortOrder ?: "$COLUMN_PLUGIN_NAME ASC"

    val db = this.readableDatabase
    var cursor: Cursor? = null
    try {
      cursor = db.query(
          TABLE_PLUGIN_METADATA,
          null,
          selection,
          selectionArgs,
          null, //no group by
          null, //no having
          sortOrder,
          query_limit
      )
      if (cursor != null && cursor.moveToFirst()) {
        do {
          val plugin = PluginDbItem()
          plugin.name = cursor.getString(cursor.getColumnIndex(COLUMN_PLUGIN_NAME))
          plugin.packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PKG_NAME))
          plugin.installed = cursor.getInt(cursor.getColumnIndex(COLUMN_PLUGIN_INSTALLED))
          plugin.available = cursor.getInt(cursor.getColumnIndex(COLUMN_PLUGIN_AVAILABLE))
          plugin.enabled = cursor.getInt(cursor.getColumnIndex(COLUMN_PLUGIN_ENABLED))
          plugin.pluginIconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PLUGIN_ICON_URL))
          plugin.availableVersionCode = cursor.getString(cursor.getColumnIndex(COLUMN_AVAILABLE_VERSION_CODE))
          plugin.availableVersionName = cursor.getString(cursor.getColumnIndex(COLUMN_AVAILABLE_VERSION_NAME))
          plugin.availableContentSize = cursor.getString(cursor.getColumnIndex(COLUMN_AVAILABLE_CONTENT_SIZE))
          plugin.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION))
          plugin.sellerName = cursor.getString(cursor.getColumnIndex(COLUMN_SELLER_NAME))
          plugin.averageRating = cursor.getString(cursor.getColumnIndex(COLUMN_AVERAGE_RATING))
          plugin.productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))
          plugin.pluginType = cursor.getString(cursor.getColumnIndex(COLUMN_PLUGIN_TYPE))
          plugins.add(plugin)
        } while (cursor.moveToNext())
      }
      Log.d(TAG, "getAllPluginList() size: " + plugins.size)
    } catch (e: SQLiteDiskIOException) {
      // If the disk error occurs partway through the loop, the rows already read stay in the list
      // and are returned.
      Log.w(TAG, e)
    }
    cursor?.close()
    return plugins
  }

  /**
   * Insert the plugin's metadata, replacing an existing row with the same package name.
   *
   * @param pluginItem the plugin
   */
  fun addPlugin(pluginItem: PluginDbItem): Boolean {
    var inserted = true
    try {
      val values = ContentValues()
      values.put(COLUMN_PLUGIN_NAME, pluginItem.name)
      values.put(COLUMN_PKG_NAME, pluginItem.packageName)
      values.put(COLUMN_PLUGIN_INSTALLED, pluginItem.installed)
      values.put(COLUMN_PLUGIN_AVAILABLE, pluginItem.available)
      values.put(COLUMN_PLUGIN_ENABLED, pluginItem.enabled)
      values.put(COLUMN_PLUGIN_ICON_URL, pluginItem.pluginIconUrl)
      values.put(COLUMN_AVAILABLE_VERSION_CODE, pluginItem.availableVersionCode)
      values.put(COLUMN_AVAILABLE_VERSION_NAME, pluginItem.availableVersionName)
      values.put(COLUMN_AVAILABLE_CONTENT_SIZE, pluginItem.availableContentSize)
      values.put(COLUMN_DESCRIPTION, pluginItem.description)
      values.put(COLUMN_SELLER_NAME, pluginItem.sellerName)
      values.put(COLUMN_AVERAGE_RATING, pluginItem.averageRating)
      values.put(COLUMN_PRODUCT_ID, pluginItem.productId)
      values.put(COLUMN_PLUGIN_TYPE, pluginItem.pluginType)
      val db = this.writableDatabase
      // pkg_name is the primary key, so CONFLICT_REPLACE removes an existing row for the same
      // package and inserts the new one. Every column, including the enabled state, then takes the
      // values from pluginItem.
      inserted = db.insertWithOnConflict(TABLE_PLUGIN_METADATA, null, values,
          SQLiteDatabase.CONFLICT_REPLACE) != -1L
    } catch (e: SQLException) {
      Log.e(TAG, "SQLException!!!$e")
      inserted = false
    } catch (e: NullPointerException) {
      Log.e(TAG, "NullPointerException!!!$e")
      inserted = false
    }

    return inserted
  }

  /** Delete the plugin's metadata row. */
  fun deletePlugin(pkgName: String): Boolean {
    // Only the metadata row is removed. Event registrations for the package stay until
    // removePluginEventRelations is called for it.
    val db = this.writableDatabase
    var count = 0
    try {
      count = db.delete(TABLE_PLUGIN_METADATA, "$COLUMN_PKG_NAME=?", arrayOf(pkgName))
    } catch (e: SQLiteDiskIOException) {
      Log.w(TAG, e)
    }

    return count > 0
  }
  /**
   * Delete plugins that are available but not installed.
   * @return true if at least one such plugin was deleted, false if nothing was deleted
   */
  fun deleteUninstalledPlugins(): Boolean {
    val db = this.writableDatabase
    var count = 0
    try {
      // Only rows with available 1 and installed 0 are deleted. For example, a row with available
      // 1 and installed 1 stays, and so does a row with available 0 and installed 0.
      count = db.delete(TABLE_PLUGIN_METADATA,
          "$COLUMN_PLUGIN_AVAILABLE=1 AND $COLUMN_PLUGIN_INSTALLED=0",
          null
      )
    } catch (e: SQLiteDiskIOException) {
      Log.w(TAG, e)
    }
    return count > 0
  }

  /**
   * Retrieves a single plugin item from the database by package name.
   *
   * @param pluginPkgName package name of the plugin to retrieve
   * @return the plugin item, or null if not found
   */
  fun getPluginByPkgName(pluginPkgName: String): PluginDbItem? {
    // pkg_name is the primary key, so at most one row can match and the limit of "1" only makes
    // that explicit. The result is null when no row exists or when queryPlugins hit a disk error.
    val plugins = queryPlugins(
        "$COLUMN_PKG_NAME = ?",
        arrayOf(pluginPkgName),
        "$COLUMN_PLUGIN_NAME ASC",
        "1"
    )
    return plugins.firstOrNull()
  }

   fun isPluginEnabled(pluginName: String): Boolean {
    val db = this.readableDatabase
    // The starting value -1 is not 0, so a package without a metadata row, or a read that fails
    // with a disk error, makes this method return true.
    var enabledState = -1

    var cursor: Cursor? = null
    try {
      // The argument is matched against the package-name column, not the plugin name column.
      cursor = db.query(TABLE_PLUGIN_METADATA, null, COLUMN_PKG_NAME + "=?",
          arrayOf(pluginName), null, null, null)
      if (cursor != null && cursor.moveToFirst()) {
        enabledState = cursor.getInt(cursor.getColumnIndex(COLUMN_PLUGIN_ENABLED))

        Log.d(TAG, "getPluginEnabledState : $enabledState")
      }
    } catch (e: SQLiteDiskIOException) {
      Log.w(TAG, e)
    }
    cursor?.close()

    // Any non-zero stored value counts as enabled; only an explicit 0 gives false.
    return enabledState != 0
  }

   fun isFeatureAvailable(feature: String): Boolean {
    val db = this.readableDatabase
    // Unlike isPluginEnabled, the default here is 0, so a feature without a row reads as
    // unavailable.
    var availabilty = 0

    var cursor: Cursor? = null
    try {
      cursor = db.query(TABLE_FEATURER_AVAILABILTY, null, COLUMN_FEATURE + "=?",
          arrayOf(feature), null, null, null)
      // The feature column has no key, so several rows may match; only the first row the cursor
      // returns is read.
      if (cursor != null && cursor.moveToFirst()) {
        availabilty = cursor.getInt(cursor.getColumnIndex(COLUMN_AVAILABILTY))
        Log.d(TAG, "getFeatureAvailabilty : $availabilty")
      }
    } catch (e: SQLiteDiskIOException) {
      Log.w(TAG, e)
    }
    cursor?.close()

    return availabilty != 0
  }

  fun getRecorderData(startTime: Long, endTime: Long): List<RecorderItem> {
    var selection: String? = null
    // Filtering applies only when both bounds are non-zero; if either is 0, every row is returned.
    if (startTime != 0L && endTime != 0L) {
      // BETWEEN is inclusive, so a row matches when its start or its end lies inside the range.
      // With the range 100 to 200, a row from 50 to 150 matches through its end time, but a row
      // from 50 to 250 does not, because neither end falls inside.
      selection =
        "$COLUMN_START_TIME BETWEEN $startTime AND $endTime OR $COLUMN_END_TIME BETWEEN $startTime AND $endTime"
    }

    val datas: MutableList<RecorderItem> = ArrayList()
    val db = this.readableDatabase
    try {
      val cursor = db.query(
          TABLE_RECORDER,  // The table to query
            null,  // The array of columns to return (pass null to get all)
            selection,  // The columns for the WHERE clause, null to query all
            null,  // no values for the WHERE clause
            null,  // don't group the rows
            null,  // don't filter by row groups
            "$COLUMN_START_TIME DESC" // sort order
        )
        // use closes the cursor even if reading a row throws.
        cursor?.use {
          if (it.moveToFirst()) {
            do {
              // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and
              // that exception is not caught by the SQLiteDiskIOException handler.
              val data = RecorderItem(
                  it.getString(it.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME)),
                  it.getString(it.getColumnIndexOrThrow(COLUMN_FILE_URI)),
                  it.getLong(it.getColumnIndexOrThrow(COLUMN_START_TIME)),
                  it.getLong(it.getColumnIndexOrThrow(COLUMN_END_TIME)),
                  it.getLong(it.getColumnIndexOrThrow(COLUMN_FILE_SIZE)),
                  it.getInt(it.getColumnIndexOrThrow(COLUMN_VIDEO_RESOLUTION)),
                  it.getInt(it.getColumnIndexOrThrow(COLUMN_VIDEO_BITRATE)),
                  it.getInt(it.getColumnIndexOrThrow(COLUMN_AUTO_BITRATE)) == 1,
                  it.getInt(it.getColumnIndexOrThrow(COLUMN_AUDIO_SOURCE)),
                  it.getInt(it.getColumnIndexOrThrow(COLUMN_STOP_ERROR_CODE))
              )
              datas.add(data)
            } while (it.moveToNext())
          }
        }
    } catch (e: SQLiteDiskIOException) {
          Log.e(TAG, "getRecorderDatas " + e)
    }

    return datas
  }

  /** Creates all the required tables.  */
  fun createTables(database: SQLiteDatabase) {
    // Holds plugin related information
      database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLUGIN_METADATA + "( "
          + COLUMN_PLUGIN_NAME + " TEXT, "
          + COLUMN_PKG_NAME + " TEXT PRIMARY KEY, "
          + COLUMN_PLUGIN_INSTALLED + " INTEGER, "
          + COLUMN_PLUGIN_AVAILABLE + " INTEGER, "
          + COLUMN_PLUGIN_ENABLED + " INTEGER, "
          + COLUMN_PLUGIN_ICON_URL + " TEXT, "
          + COLUMN_AVAILABLE_VERSION_CODE + " TEXT DEFAULT '0', "
          + COLUMN_AVAILABLE_VERSION_NAME + " TEXT DEFAULT '0', "
          + COLUMN_AVAILABLE_CONTENT_SIZE + " TEXT DEFAULT '0', "
          + COLUMN_DESCRIPTION + " TEXT, "
          + COLUMN_SELLER_NAME + " TEXT, "
          + COLUMN_AVERAGE_RATING + " TEXT  DEFAULT '0',"
          + COLUMN_PRODUCT_ID + " TEXT  DEFAULT '0', "
        + COLUMN_PLUGIN_TYPE + " TEXT  DEFAULT '" + PluginConstants.Category.INTERNAL.value + "'"
          + ");")
      // Holds plugin-event relations
      database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLUGIN_EVENT_REL + "( "
          + COLUMN_PKG_NAME + " TEXT, "
          + COLUMN_EVENT + " TEXT "
          + ");")
      // Holds feature availability
      database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEATURER_AVAILABILTY + "( "
          + COLUMN_FEATURE + " TEXT, "
          + COLUMN_AVAILABILTY + " INTEGER "
          + ");")
      // Holds recorder data
    database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORDER + "( "
        + COLUMN_FILE_URI + " TEXT PRIMARY KEY, "
        + COLUMN_PACKAGE_NAME + " TEXT, "
        + COLUMN_START_TIME + " INTEGER, "
        + COLUMN_END_TIME + " INTEGER, "
        + COLUMN_FILE_SIZE + " INTEGER, "
        + COLUMN_VIDEO_RESOLUTION + " INTEGER, "
        + COLUMN_VIDEO_BITRATE + " INTEGER, "
        + COLUMN_AUTO_BITRATE + " INTEGER, "
        + COLUMN_AUDIO_SOURCE + " INTEGER, "
        + COLUMN_STOP_ERROR_CODE + " INTEGER "
        + ");")
  }

  /**
   * Called both from onDowngrade and from the disk I/O recovery in onUpgrade.
   */
  fun dropAllTables(database: SQLiteDatabase) {
    // All four drops and the rebuild share one transaction, so an exception before
    // setTransactionSuccessful rolls everything back and leaves the old tables in place.
    database.beginTransaction()
    try {
      database.execSQL("DROP TABLE IF EXISTS $TABLE_PLUGIN_METADATA")
      database.execSQL("DROP TABLE IF EXISTS $TABLE_PLUGIN_EVENT_REL")
      database.execSQL("DROP TABLE IF EXISTS $TABLE_FEATURER_AVAILABILTY")
      database.execSQL("DROP TABLE IF EXISTS $TABLE_RECORDER")
      // createTables uses CREATE TABLE IF NOT EXISTS, and after the drops above each table is
      // built fresh with the current schema.
      createTables(database)
      database.setTransactionSuccessful()
    } finally {
      database.endTransaction()
    }
  }


  companion object {
    private const val TAG = "ObreVia-DatabaseHelper"
    /**
     * The database name
     */
    private const val DATABASE_NAME = "obrevia_db"

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade for existing databases, so
     * onUpgrade needs a matching step. Lowering it triggers onDowngrade, which erases all data.
     */
    private const val DATABASE_VERSION = 6

    //  Table: plugin_eventlistener_data
    // ------------------------------------------------------------------------------------------
    private const val TABLE_PLUGIN_EVENT_REL = "plugin_eventlistener_data"

    // Column names for plugin_eventlistener_data:
    private const val COLUMN_PKG_NAME = "pkg_name"
    /**
     * Declared as TEXT in createTables, although callers pass the event as an Int.
     */
    private const val COLUMN_EVENT = "event"

    // ------------------------------------------------------------------------------------------

    //  Table: plugin_metadata
    // ------------------------------------------------------------------------------------------
    private const val TABLE_PLUGIN_METADATA = "plugin_metadata"

    // Column names for plugin_metadata:
    private const val COLUMN_PLUGIN_NAME = "plugin_name"
    /**
     * Holds 1 or 0. getInstalledPlugins, getAllPlugins' ordering and deleteUninstalledPlugins all
     * compare against those values.
     */
    private const val COLUMN_PLUGIN_INSTALLED = "plugin_isInstalled"
    /**
     * deleteUninstalledPlugins treats 1 as available; setAllPluginsAvailable writes the same value
     * into every row.
     */
    private const val COLUMN_PLUGIN_AVAILABLE = "plugin_is_available"
    /**
     * isPluginEnabled treats 0 as disabled and every other value as enabled.
     */
    private const val COLUMN_PLUGIN_ENABLED = "plugin_isEnabled"
    private const val COLUMN_PLUGIN_ICON_URL = "plugin_icon_url"
    /**
     * Stored as TEXT with default '0', and copied as a string into availableVersionCode by
     * queryPlugins.
     */
    private const val COLUMN_AVAILABLE_VERSION_CODE = "latest_version_code"
    private const val COLUMN_AVAILABLE_VERSION_NAME = "latest_version_name"
    private const val COLUMN_AVAILABLE_CONTENT_SIZE = "latest_content_size"
    private const val COLUMN_DESCRIPTION = "description"
    private const val COLUMN_SELLER_NAME = "seller_name"
    private const val COLUMN_AVERAGE_RATING = "average_rating"
    private const val COLUMN_PRODUCT_ID = "product_id"
    private const val COLUMN_PLUGIN_TYPE = "plugin_type"

    // ------------------------------------------------------------------------------------------

    //  Table: featurer_availabilty_data
    // ------------------------------------------------------------------------------------------
    private const val TABLE_FEATURER_AVAILABILTY = "featurer_availabilty_data"

    // Column names for featurer_availabilty_data:
    private const val COLUMN_FEATURE = "feature"
    /**
     * isFeatureAvailable reads any non-zero value as available.
     */
    private const val COLUMN_AVAILABILTY = "availabilty"

    // ------------------------------------------------------------------------------------------

    //  Table: RECORDER
    // ------------------------------------------------------------------------------------------
    private const val TABLE_RECORDER = "recorder"

    // Column names for recorder:
    private const val COLUMN_FILE_URI = "file_uri"
    /**
     * The recorder table uses package_name, while the plugin tables use pkg_name, so the two
     * column constants are not interchangeable.
     */
    private const val COLUMN_PACKAGE_NAME = "package_name"
    /**
     * Recorder rows are returned newest start time first, and the range filter in getRecorderData
     * compares this column and end_time.
     */
    private const val COLUMN_START_TIME = "start_time"
    private const val COLUMN_END_TIME = "end_time"
    private const val COLUMN_FILE_SIZE = "file_size"
    private const val COLUMN_VIDEO_RESOLUTION = "video_resolution"
    private const val COLUMN_VIDEO_BITRATE = "video_bitrate"
    /**
     * Stored as an integer; getRecorderData maps only 1 to true.
     */
    private const val COLUMN_AUTO_BITRATE = "auto_bitrate"
    private const val COLUMN_AUDIO_SOURCE = "audio_source"
    private const val COLUMN_STOP_ERROR_CODE = "stop_error_code"

    /**
     * Volatile ensures that a thread taking the lock-free path in getInstance sees an instance
     * another thread has published.
     */
    @Volatile
    private var instance: PluginDatabaseHelper? = null

    /**
     * Uses double-checked locking: the first check returns an existing instance without locking,
     * and the check inside synchronized stops two threads from each creating a helper. The
     * application context is kept so the helper does not hold on to a shorter-lived context.
     */
    fun getInstance(context: Context): PluginDatabaseHelper {
      instance?.let {
        return it
      }

      synchronized(PluginDatabaseHelper::class.java) {
        if (instance == null) instance = PluginDatabaseHelper(context.applicationContext)
        // The non-null assertion holds because instance was either set just above or found
        // non-null under the same lock.
        return instance!!
      }
    }
  }
}
