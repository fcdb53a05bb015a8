/*
 * Builds the plugin lists from three sources: packages on the device, rows in the plugin database
 * and the store's plugin list. collectInstalledPlugins first brings the database in line with the
 * device. getAllPluginsWithNetworkCheck then replaces store availability with the server's list,
 * roughly once a day, when forced, or after a locale change. buildPluginItems turns rows into
 * display items and uses manifest metadata and the cached global data to decide compatibility.
 * Building has side effects: it deletes rows without the plugin flag and disables incompatible
 * plugins. Check times and the last locale live in the prefs.
 */
package obrevia.plugin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import app.obrevia.FeatureFlags
import app.obrevia.ObreViaPrefs
import app.obrevia.InstallSourceResolver
import app.obrevia.NetworkApiUtil
import app.obrevia.PluginUtil
import app.obrevia.Version
import app.obrevia.VersionUtil
import app.launch.PluginConstants.Category
import app.launch.PluginConstants.PluginEnabledState
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import app.plugin2.PluginInternalItem
import app.samsungapps.SamsungAppsConnector
import app.util.getPluginDatabaseHelper
import app.util.getRequiredText
import app.util.parseKeyValuePairs
import com.samsung.android.game.obrevia.R
import gos.GosFeatureMasks
import gos.GosFeatures
import gos.GosUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import samsung.apps.AppInfo
import samsung.apps.SamsungAppsResponse
import java.util.Locale

/**
 * Log tag shared by the class and its companion.
 */
private const val TAG = "ObreVia-PluginsGetter"

/**
 * This is the main class for retrieving plugins. For both UI display purposes and plugin-related logic.
 * It pull data from the local database and Galaxy Store API.
 */
@Suppress("TooManyFunctions")
class PluginCatalogue(context: Context) {

    /**
     * Every read and write of plugin rows and event relations goes through this helper.
     */
    private val pluginRepository: PluginDatabaseHelper =
        context.getPluginDatabaseHelper()
    /**
     * Used for the server request made inside getAllPluginsWithNetworkCheck.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Supplies the manifest key names and the fallback feature list; isFeatureAvailable reads its
     * availableKey.
     */
    private val keyType = GosFeatureMasks

    /**
     * Holds the check time, the last locale and the stored global data that this class reads and
     * writes.
     */
    private val preferenceHelper = ObreViaPrefs.getInstance(context)
    private val packageManager = context.packageManager
    private var mcc = NetworkApiUtil.getMcc(context) ?: ""

    /**
     * Plugin availability check based on build conditions and runtime OS feature flags.
     */
    companion object {

        /**
         * Returns the union of used feature names across installed plugins, with read-only ones
         * excluded per plugin.
         */
        fun getEnabledFeatureSet(pluginInternalItems: List<PluginInternalItem>): Set<String> {
            // Only plugins marked installed contribute features. Available but uninstalled plugins
            // are ignored.
            val enabledPlugins = pluginInternalItems.filter { it.installed == 1 }
            return getFeatureSetForPlugins(enabledPlugins)
        }

        /**
         * Read-only removal happens per plugin, so a feature that is read-only for one plugin but
         * used by another stays. Plugin 1 using "A" with "B" read-only, and plugin 2 using "B",
         * give {A, B}.
         */
        private fun getFeatureSetForPlugins(pluginInternalItems: List<PluginInternalItem>): Set<String> {
            val usedFeatures = mutableSetOf<String>()
            Log.d(TAG, "getFeatureSetForPlugins enabled: ${pluginInternalItems.size}")
            for (pluginItem in pluginInternalItems) {
                val featuresAndPermissions = mutableSetOf<String>()
                featuresAndPermissions.addAll(splitFeatureNames(pluginItem.gosFeaturesUsedCompulsoryCsv))
                featuresAndPermissions.addAll(splitFeatureNames(pluginItem.gosFeaturesUsedOptionalCsv))
                featuresAndPermissions.addAll(splitFeatureNames(pluginItem.gosFeaturesUsedAnyOfCsv))
                // Read-only features are removed after the union, so a feature listed both as used
                // and as read-only is left out. For example, compulsory "A,B", optional "C" and
                // read-only "B" give {A, C}.
                featuresAndPermissions.removeAll(splitFeatureNames(pluginItem.gosFeaturesUsedReadOnlyCsv))
                // Duplicates across plugins collapse, since usedFeatures is a set.
                usedFeatures.addAll(featuresAndPermissions)
            }
            return usedFeatures
        }

        /**
         * Empty and blank entries are dropped, so "" gives an empty list and " A, ,B " gives [A,
         * B].
         */
        private fun splitFeatureNames(featuresCsv: String): List<String> {
            return featuresCsv.split(",")
                .map { it.trim() }
                .filter { it.isNotBlank() }
        }

        /**
         * Internal plugins that are available from the server.
         */
        fun isAvailableInStore(plugin: PluginCommonItem): Boolean {
            // Open plugins never count as available in the store.
            return if (plugin is PluginInternalItem) {
                plugin.available == 1
            } else {
                false
            }
        }

        /**
         * Internal plugins whose required features are available on the device.
         */
        fun hasAvailableFeatures(plugin: PluginCommonItem): Boolean {
            return if (plugin is PluginInternalItem) {
                // featureAvailable is 1 only after buildPluginItems found the compulsory, any-of
                // and platform-version checks all passing.
                plugin.featureAvailable == 1
            } else {
                false
            }
        }
        /**
         * market holds the install-source ordinal written by buildPluginItems; non-internal items
         * give false.
         */
        fun isFromSamsungSource(plugin: PluginCommonItem): Boolean {
            return if (plugin is PluginInternalItem) {
                // The bounds check runs before indexing, so an out-of-range market ordinal yields
                // false instead of throwing.
                plugin.market < InstallSourceResolver.InstallSource.values().size
                && InstallSourceResolver.InstallSource.values()[plugin.market].isSamsungSource()
            } else {
                false
            }
        }
        fun isCompatibleWithObreVia(plugin: PluginCommonItem, packageManager: PackageManager): Boolean {
            val currentVersion = VersionUtil.getVersionName(packageManager, "com.samsung.android.game.obrevia") ?: "0"
            val minimumRequired = plugin.minObreViaVersion ?: "0.0.0.0"
            return Version(currentVersion) >= Version(minimumRequired)
        }

        fun isCompatibleWithGameOs(plugin: PluginCommonItem, packageManager: PackageManager): Boolean {
            // Same comparison as the check above, made against the game service package's version.
            val currentVersion = VersionUtil.getVersionName(packageManager, "com.samsung.android.game.gos") ?: "0"
            val minimumRequired = plugin.minGosVersion ?: "0.0.0.0"
            return Version(currentVersion) >= Version(minimumRequired)
        }

        fun isPluginAvailable(pluginItem: PluginCommonItem, packageManager: PackageManager): Boolean {
            return with(pluginItem) {
                // The checks run in this order and stop at the first false; an open item always
                // fails, since the last three accept only internal items.
                isCompatibleWithObreVia(this, packageManager) &&
                    isCompatibleWithGameOs(this, packageManager) &&
                    hasAvailableFeatures(this) &&
                    isFromSamsungSource(this) &&
                    isAvailableInStore(this)
            }
        }

        /**
         * Both parts must hold, so without the device id package this is false even when the check
         * is overdue.
         */
        fun isDeviceIdServiceAvailable(
            preferenceHelper: ObreViaPrefs,
            packageManager: PackageManager
        ): Boolean {
            // True when never checked (0), when overdue (negative), or when under 3 s remain
            // before the daily check. For example, a last check 23 h 59 min 58 s ago leaves 2000
            // ms, which is true.
            return PluginUtil.isPackageInstalled(packageManager, "com.samsung.android.deviceidservice")
                    && getTimeUntilNextCheck(preferenceHelper) < 3000L
        }

        /**
         * Reads the LAST_PLUGIN_LIST_CHECK time written by saveLastPluginListCheck.
         */
        fun getTimeUntilNextCheck(preferenceHelper: ObreViaPrefs): Long {
            val lastCheck = preferenceHelper.getLong(
                "LAST_PLUGIN_LIST_CHECK",
                0L
            )
            // 0 means the list was never checked. It reports nothing left to wait, the same as a
            // due check.
            if (lastCheck == 0L) return 0L

            // A clock set back before lastCheck makes elapsed negative, and the result then
            // exceeds a day.
            val elapsed = System.currentTimeMillis() - lastCheck
            val dayMillis = 86400000L
            // Goes negative once more than a day has passed. For example, a last check 25 h ago
            // gives -3600000.
            return dayMillis - elapsed
        }


    }

    /**
     * Unlike getPluginItems, this first syncs the database with the device and builds from the
     * synced list. That list also keeps uninstalled internal plugins the store still offers.
     */
    fun getPluginItemsSync(): List<PluginCommonItem> {
        // collectInstalledPlugins writes to the database before anything is built.
        val pluginList = collectInstalledPlugins()
        return buildPluginItems(pluginList)
    }

    /**
     * Caches the update info for the removed ObreVia entry. Null does nothing.
     */
    private fun cacheObreViaUpdateInfo(galaxyStorePlus: PluginInternalItem?) {
        galaxyStorePlus?.let {
            // The version code, product id and size are passed on as strings.
            NetworkApiUtil.cacheUpdateInfo(
                it.packageName,
                preferenceHelper,
                it.availableVersionCode.toString(),
                it.availableVersionName,
                it.productId.toString(),
                it.availableContentSize.toString()
            )
        }
    }

    /**
     * Converts raw plugin database entries into PluginItem instances.
     * Resolves installation source, validates compatibility, and extracts metadata.
     * Invalid plugins are cleaned up and excluded from results.
     * Returns a list of internal PluginItem instances.
     */
    private fun buildPluginItems(pluginList: List<PluginDbItem>): MutableList<PluginCommonItem> {
        // Rebuilt from scratch on every call; the same row may be deleted or disabled here as a
        // side effect.
        val items: MutableList<PluginCommonItem> = arrayListOf()

        // A plugin that is incompatible in the first 5 minutes after boot is flagged temporarily
        // incompatible below, so its enabled state and event relations are kept instead of
        // cleared.
        val isRecentBoot = SystemClock.elapsedRealtime() < 300000L // Booted within the last 5 minutes
        for (plugin in pluginList) {
            // Read before the install check and may be null; the plugin flag check further down
            // receives it either way.
            val packageMetaData: Bundle? = PluginUtil.getAppMetaData(packageManager, plugin.packageName) // Get the metadata from the manifest
            val pluginItem = PluginCommonItem(plugin)
            // A version code of 0 is treated as not installed. Only then are install source and
            // manifest metadata read.
            pluginItem.installedVersionCode = VersionUtil.getVersionCode(
                packageManager,
                pluginItem.packageName
            ).toInt()

            // A nonzero code means the package is present. isCompatible is provisional here and is
            // recomputed for internal items that have metadata.
            if (pluginItem.installedVersionCode != 0) {
                pluginItem.installed = 1
                pluginItem.isCompatible = true
                // Kept as the enum ordinal. isFromSamsungSource maps it back by position, so the
                // enum order matters.
                pluginItem.market = InstallSourceResolver.resolveInstallSource(
                    packageManager,
                    plugin.packageName
                ).ordinal
                // Without metadata, the version minimums, main activity and SDK code keep whatever
                // PluginCommonItem(plugin) gave them.
                packageMetaData?.let { metaData ->
                    pluginItem.minObreViaVersion = metaData.getString("gamelabs_min_version", "0.0.0.0")
                    pluginItem.minGosVersion = metaData.getString("gamelabs_gos_min_version", "0.0.0.0")
                    // Null when the manifest names no main screen.
                    pluginItem.mainActivity = metaData.getString("gamelabs_plugin_main_screen")
                    // getInt returns 0 when the key is absent.
                    pluginItem.sdkVersionCode = metaData.getInt("gamelabs_sdk_version_code")
                }

            } else {
                // A missing package is marked incompatible, which sends internal entries to the
                // disable step below unless they are flagged temporarily incompatible.
                pluginItem.installed = 0
                pluginItem.isCompatible = false
            }

            // Only INTERNAL entries reach the result list. Other categories are skipped entirely.
            if (Category.fromTypeName(plugin.pluginType) == Category.INTERNAL) {
                // Built from pluginItem and carries the install state and compatibility set above.
                val pluginInternalItem = PluginInternalItem(pluginItem)
                // Feature lists, the OneUI precondition and featureAvailable are only filled for
                // installed plugins that have manifest metadata. Otherwise the values set above
                // stand.
                if (pluginInternalItem.installed == 1 && packageMetaData != null) {
                    //plugins details we require.
                    pluginInternalItem.gosFeaturesUsedCompulsoryCsv =
                        getFeaturesUsedCompulsory(pluginInternalItem, packageMetaData)
                    // Like the compulsory list, these are trimmed CSV strings, "" when the key is
                    // absent.
                    pluginInternalItem.gosFeaturesUsedAnyOfCsv =
                        getFeaturesUsedAnyOf(packageMetaData)
                    pluginInternalItem.gosFeaturesUsedOptionalCsv =
                        getFeaturesUsedOptional(packageMetaData)
                    pluginInternalItem.gosFeaturesUsedReadOnlyCsv =
                        getFeaturesUsedReadOnly(packageMetaData)

                    // get oneui precondition from description text, ex) <Developer mode required, OneUI 4.1 and above>
                    // if no pattern found, get it from resource

                    pluginInternalItem.oneUiMinVersion = findOneUiPrecondition(pluginInternalItem.description)
                        ?: getOneUiPreconditionString(packageMetaData)

                    // validate required/any-of features and the OneUI version
                    pluginInternalItem.featureAvailable = if (
                        checkCompulsoryFeatures(pluginInternalItem) &&
                        isOneUiVersionSupported(pluginInternalItem.oneUiMinVersion) &&
                        checkAnyOfFeatures(pluginInternalItem)
                    ) 1 else 0

                    // This overwrites the isCompatible = true set for installed packages. It must
                    // run after featureAvailable is set, because hasAvailableFeatures reads that value.
                    pluginInternalItem.isCompatible = isPluginAvailable(pluginInternalItem, packageManager)
                    // 0 when the manifest has no notice resource.
                    pluginInternalItem.enableNoticeResId = packageMetaData.getInt(
                        "gamelabs_enable_notice_resource",
                        0
                    )

                    // Entries are split on commas as they stand, without trimming, and appended to
                    // usedFeatureList.
                    packageMetaData.getString("gamelabs_plugin_feature_used", null)
                        ?.let { featureUsed ->
                            pluginInternalItem.usedFeatureList.addAll(featureUsed.split(","))
                            Log.d(TAG, "updateAndClassifyPlugins: $featureUsed")
                        }
                    // Defaults to true when the manifest leaves the key out.
                    pluginInternalItem.restartRequiredForFloatingAndNoti = packageMetaData.getBoolean("gamelabs_floating_and_noti_plugin_restart_required", true)
                }
                // An installed package without the game plugin flag is deleted from the database
                // with its event relations and is left out of the result.
                if (pluginInternalItem.installed == 1 && !PluginUtil.hasGamePluginFlag(packageMetaData)) {
                    // continue skips the temporary flag, the disable step and adding the item to
                    // items.
                    Log.e(TAG, "Invalid plugin item from server, remove ${pluginInternalItem.packageName}")
                    removePluginPackage(pluginInternalItem.packageName) // delete invalid plugins
                    continue
                }

                // Only plugins that are both incompatible and missing features count, and only
                // while isRecentBoot holds.
                val isDelayedRecentPlugin = !pluginInternalItem.isCompatible && pluginInternalItem.featureAvailable == 0 && isRecentBoot
                // Stored on the item so the next check can skip disabling it.
                pluginInternalItem.temporarilyIncompatible = isDelayedRecentPlugin

                // Disable plugin events for plugins that were installed but aren't available for enabling at this moment
                if (!pluginInternalItem.isCompatible && !pluginInternalItem.temporarilyIncompatible) {
                    // Sets enabled to 0, saves it, and drops the event relations.
                    disablePluginEvents(pluginInternalItem)
                }

                // Incompatible items are still returned after being disabled; hasEnabledPlugins
                // filters them by isCompatible.
                items.add(pluginInternalItem)
            }
        }
        return items
    }


    /**
     * The fallback list is empty, so a blank manifest entry yields "", which skips the feature
     * lookups in checkCompulsoryFeatures.
     */
    private fun getFeaturesUsedCompulsory(pluginInternalItem: PluginInternalItem, packageMetaData: Bundle): String {
        // A blank or absent entry falls back to the per-package feature list from keyType.
        val compulsory: String = packageMetaData.getString(keyType.usedKey, "")
        val compulsoryCsv = if (compulsory.isBlank()) {
            keyType.getPluginFeatures(pluginInternalItem.packageName).joinToString(",")
        } else {
            compulsory
        }

        // Trims each entry without dropping empty ones. For example, " A , B" becomes "A,B".
        return compulsoryCsv.split(",").joinToString(",") { it.trim() }
    }

    private fun getFeaturesUsedAnyOf(packageMetaData: Bundle): String {
        // An absent key gives "", which splits into one empty entry and joins back to "".
        val anyOf: String = packageMetaData.getString(keyType.anyOfKey, "")
        return anyOf.split(",").joinToString(",") { it.trim() }
    }

    private fun getFeaturesUsedOptional(packageMetaData: Bundle): String {
        val optional: String = packageMetaData.getString(keyType.optionalKey, "")
        return optional.split(",").joinToString(",") { it.trim() }
    }

    private fun getFeaturesUsedReadOnly(packageMetaData: Bundle): String {
        val readOnly: String = packageMetaData.getString(keyType.readOnlyKey, "")
        return readOnly.split(",").joinToString(",") { it.trim() }
    }

    /**
     * Gets OneUI precondition from Samsung Apps description which has this pattern:
     * <OneUI 4.1 or higher, Play Games, Game Optimizing, Game booster settings, Mutiwindow>
     * It can get only first option. ex)OneUI 4.1 or higher. return number only. ex) 4.1.
     * If getting fail, return null
     */
    private fun findOneUiPrecondition(description: String?): String? {


        // Only the first ONEUI pair is returned. A null description or no such pair gives null.
        val resultString = description?.getRequiredText()
        val keyValuePairs = resultString?.parseKeyValuePairs()

        keyValuePairs?.forEach {
            // The key is compared as the parser returns it; this method does no case folding.
            if (it.first == "ONEUI") {
                return it.second
            }
        }
        return null
    }

    /**
     * Determines if the required OneUI version is supported by the current device.
     * Returns true for null/empty input (no restriction) or placeholder values ("0", "0.0").
     * Examples: "4.1" on OneUI 4.1+ devices returns true, "4.1" on OneUI 4.0 devices returns false.
     */
    private fun isOneUiVersionSupported(oneUiMinVersion: String?): Boolean {
        if (oneUiMinVersion == null) {
            return true
        }
        val cleanedUiMinVersion = oneUiMinVersion.trim()
        // These values mean no precondition. The manifest fallback yields "0.0" when its key is
        // absent.
        if (cleanedUiMinVersion in setOf("", "0", "0.0")) {
            // these values mean that no OneUI precondition is set
            return true
        }
        Log.i(TAG, "validateOneUiMinVersion: $oneUiMinVersion")

        // For example, "4.1" needs the packed platform value to be at least 40100.
        return GosUtil.isPlatformAtLeast(cleanedUiMinVersion)
    }

    private fun getOneUiPreconditionString(packageMetaData: Bundle): String {
        // Absent key gives 0f, which becomes "0.0". A value of 4.1f becomes "4.1".
        return packageMetaData.getFloat("gamelabs_plugin_precondition_one_ui", 0f).toString()
    }


    private fun removePluginPackage(packageName: String) {
        // Both the plugin row and its event relations go, so no event stays linked to a deleted
        // plugin.
        pluginRepository.deletePlugin(packageName)
        pluginRepository.removePluginEventRelations(packageName)
    }

    /**
     * Returns the database rows after syncing, including uninstalled internal rows the store still
     * offers.
     */
    private fun collectInstalledPlugins(
    ): MutableList<PluginDbItem> {
        // 1. Load all plugins from database
        val installedPlugins = pluginRepository.getAllPlugins().toMutableList()

        // 2. Categorize plugins from device into our categories
        val pluginPackageInfoByCategory =
            PluginUtil.getPluginsByCategory(packageManager)
        // Flattens every category into one list of device packages.
        val installedPackageList = buildList {
            // Category keys are discarded here; the category is recomputed per package below.
            pluginPackageInfoByCategory.forEach { (_, apps) -> addAll(apps) }
        }

        // 3. Synchronize installed plugins with database
        installedPackageList.forEach { pluginPackageInfo ->
            val existingTargetPlugin =
                installedPlugins.find { it.packageName == pluginPackageInfo.packageName }

            // A package is INTERNAL only if it appears under that category. Every other package is
            // stored as OPEN.
            val category = if (pluginPackageInfoByCategory[Category.INTERNAL]
                    ?.contains(pluginPackageInfo) == true
            ) {
                // The flattened list holds the same ApplicationInfo objects as the category map,
                // so contains finds this one when it came from the INTERNAL list.
                Category.INTERNAL.value
            } else {
                Category.OPEN.value
            }

            // 3.1 Get plugin name from package
            val name = PluginUtil.getAppLabel(
                packageManager,
                pluginPackageInfo.packageName
            )

            // Writes only when installed state, label or category differ, so unchanged rows cause
            // no database write.
            if (existingTargetPlugin != null) {
                // 3.a Update existing plugin in database
                if (existingTargetPlugin.installed != 1
                    || name != existingTargetPlugin.name ||
                    category != existingTargetPlugin.pluginType
                ) {
                    // Reinstalled rows, changed labels and category changes all land here and are
                    // saved in place.
                    existingTargetPlugin.installed = 1
                    existingTargetPlugin.packageName = pluginPackageInfo.packageName
                    existingTargetPlugin.name = name
                    existingTargetPlugin.pluginType = category
                    pluginRepository.addPlugin(existingTargetPlugin)
                }
            } else {
                // 3.b Create new plugin in database
                val newPlugin = PluginDbItem(
                    name,
                    pluginPackageInfo.packageName,
                )
                // Plugin found on the device only, mark it as installed.
                newPlugin.installed = 1
                // The category is computed as above, so a package first seen on the device gets
                // INTERNAL or OPEN the same way an existing row does.
                newPlugin.pluginType = category
                // Added to the in-memory list so the removal pass sees it as installed and the
                // caller gets it back.
                installedPlugins.add(newPlugin)
                pluginRepository.addPlugin(newPlugin)
            }
        }

        // 4. Synchronize database with device state
        // 4.1 Remove uninstalled plugins; internal plugins still available from the server are kept and marked as not installed
        removeUninstalledPlugins(installedPlugins.iterator(), installedPackageList)
        // The list now mirrors the database after removals, since removeUninstalledPlugins deletes
        // through the same iterator.
        return installedPlugins
    }

    /**
     * Keeps the local enabled and installed states of the given plugins and saves them to the database.
     */
    private fun syncPluginStates(updateList: List<PluginInternalItem>) {
        // Local enabled and installed values win over the server copy. Plugins with no local row
        // are saved with the server-built defaults: disabled, available = 1.
        val localList = pluginRepository.getAllPlugins()
        // Each server item is looked up among the local rows by package name, with a linear scan
        // per item.
        for (plugin in updateList) {
            val localMatch = localList.firstOrNull { it.packageName == plugin.packageName }
            if (localMatch != null) {
                plugin.enabled = localMatch.enabled
                plugin.installed = localMatch.installed
            }
            // Called only after availability was reset to 0, so the rows left available are
            // exactly those in this list.
            pluginRepository.addPlugin(plugin)
        }
    }

    /**
     * enabled is also set on the item itself, so the caller's object reflects the disable.
     */
    private fun disablePluginEvents(item: PluginCommonItem) {
        item.enabled = 0
        pluginRepository.addPlugin(item)
        pluginRepository.removePluginEventRelations(item.packageName)
    }

    /**
     * Converts a plugin item from Galaxy Store server to internal format and determines its availability.
     */
    private fun toPluginItem(item: AppInfo): PluginInternalItem {
        // Feature lists and compatibility are not filled here; they come from buildPluginItems
        // when the rows are read back.
        val pluginItem = PluginInternalItem()
        pluginItem.name = item.productName
        pluginItem.packageName = item.appId // plugin package name
        // Installed state comes from the device, not from the server entry.
        pluginItem.installed = if (PluginUtil.isInternalPlugin(
                packageManager,
                pluginItem.packageName
            )
        ) 1
        else 0
        // Stored as the DISABLED ordinal; syncPluginStates replaces it with the local value when a
        // row exists.
        pluginItem.enabled = PluginEnabledState.DISABLED.ordinal
        pluginItem.available = 1 // server list is available ones.
        pluginItem.pluginIconUrl = item.iconImgUrl
        // The version, size and product id are what cacheObreViaUpdateInfo passes on for the app's
        // own entry.
        pluginItem.availableVersionCode = item.versionCode
        pluginItem.availableVersionName = item.versionName
        pluginItem.availableContentSize = item.realContentSize
        pluginItem.description = item.description
        pluginItem.sellerName = item.sellerName
        pluginItem.averageRating = item.averageRating
        pluginItem.productId = item.productId
        return pluginItem
    }

    /**
     * Converts a list of AppInfo items from GalaxyStore server to PluginItem instances.
     * Bridges plugins to ObreVia plugins
     */
    private fun toPluginItemList(appInfoList: List<AppInfo>): MutableList<PluginInternalItem> {
        // Gives one item per server entry, in server order, with no deduplication.
        val items: MutableList<PluginInternalItem> = arrayListOf()
        for (appInfo in appInfoList) {
            val newItem = toPluginItem(appInfo)
            items.add(newItem)
        }
        return items
    }

    private fun removeUninstalledPlugins(
        iterator: MutableIterator<PluginDbItem>,
        installedPackageList: List<ApplicationInfo>
    ) {
        while (iterator.hasNext()) {
            val plugin = iterator.next()
            // Matching is by package name against the device list built in
            // collectInstalledPlugins.
            val installed =
                installedPackageList.firstOrNull { it.packageName == plugin.packageName }
            if (installed != null) {
                continue // Still installed, keep it
            }

            // An uninstalled INTERNAL plugin still offered by the server stays in the database
            // with installed = 0 and no event relations. Any other uninstalled plugin is deleted
            // and removed from the list.
            if (plugin.pluginType == Category.INTERNAL.value) {
                // available is the row's value from the last saved store list.
                if (plugin.available == 1) {
                    plugin.installed = 0
                    pluginRepository.addPlugin(plugin)
                    // Event relations are dropped because the package is gone, while the row
                    // itself stays.
                    pluginRepository.removePluginEventRelations(plugin.packageName)
                } else {
                    removePluginPackage(plugin.packageName)
                    // Removing through the iterator keeps the caller's list in step with the
                    // database.
                    iterator.remove()
                }
            } else {
                // Open plugins are never kept once uninstalled, whatever their availability.
                removePluginPackage(plugin.packageName)
                iterator.remove()
            }
        }
    }

    /**
     * Returns a list of installed internal plugins, regardless of compatibility or enabled state.
     */
    fun getInternalPlugins(): List<PluginInternalItem> {
        // buildPluginItems adds only PluginInternalItem objects, so the filter keeps every entry
        // and only narrows the type. Rows come straight from the database, without a device sync.
        return buildPluginItems(pluginRepository.getInstalledPlugins()).filterIsInstance<PluginInternalItem>()
    }

    fun getPluginItems(): List<PluginCommonItem> {
        // Same rows as getInternalPlugins, typed as common items.
        return buildPluginItems(pluginRepository.getInstalledPlugins())
    }
    // if we have any enabled plugins that are compatible.
    fun hasEnabledPlugins(): Boolean {
        // The query already selects enabled rows. Only those still compatible after rebuilding
        // count.
        return buildPluginItems(pluginRepository.getEnabledPlugins(PluginEnabledState.ENABLED.ordinal)).any {
            // isCompatible here is the value just recomputed by isPluginAvailable during the
            // build.
            it.isCompatible && it.enabled == 1
        }
    }

    // Gos data checks
    private fun checkCompulsoryFeatures(pluginInternalItem: PluginInternalItem): Boolean {
        // Seeds the AND with the device-specific check, so "com.samsung.android.perf_z" fails
        // without GOS GPP even when it needs no compulsory features.
        var isCompulsoryChecked: Boolean = isCompatibleWithDevice(pluginInternalItem)
        val compulsory: String = pluginInternalItem.gosFeaturesUsedCompulsoryCsv
        if (compulsory.isBlank()) {
            // No compulsory features requested, skip feature check
            return isCompulsoryChecked
        }

        // Read from the prefs on every call, which also refreshes the cached global data; an empty
        // object makes every lookup false.
        val globalData = GosFeatures.readGlobalData(preferenceHelper)
        val featuresCompulsory = compulsory.split(",")

        if (featuresCompulsory.isEmpty()) {
            // No compulsory features requested, skip feature check
            return isCompulsoryChecked
        }

        for (feature in featuresCompulsory) {
            // Every listed feature must be available. Once one fails, && skips the remaining
            // lookups.
            isCompulsoryChecked =
                isCompulsoryChecked && GosFeatures.isFeatureAvailable(globalData, feature, keyType)
        }

        // For example, compulsory "a,b" with available "a" returns false.
        return isCompulsoryChecked
    }

    private fun checkAnyOfFeatures(pluginInternalItem: PluginInternalItem): Boolean {
        val anyOf: String = pluginInternalItem.gosFeaturesUsedAnyOfCsv
        if (anyOf.isBlank()) {
            // No any-of features requested, skip feature check
            return true
        }

        // Same source as the compulsory check; with nothing stored, every any-of list fails.
        val globalData = GosFeatures.readGlobalData(preferenceHelper)
        val featuresAnyOf = anyOf.split(",")
        if (featuresAnyOf.isEmpty()) {
            // no any-of features requested, skip feature check
            return true
        }

        //checks if any of the features are available
        var isAnyOfChecked = false
        for (feature in featuresAnyOf) {
            // One available feature is enough. Once one passes, || skips the remaining lookups.
            isAnyOfChecked =
                isAnyOfChecked || GosFeatures.isFeatureAvailable(globalData, feature, keyType)
        }
        // For example, any-of "x,y" with available "y,z" returns true.
        return isAnyOfChecked
    }

    private fun isCompatibleWithDevice(pluginInternalItem: PluginInternalItem): Boolean {
        var isEnabled = true
        // Only this one package gets a device check; every other package returns true.
        if (pluginInternalItem.packageName == "com.samsung.android.perf_z") {
            if (!PluginUtil.isGosGppAvailable(packageManager)) {
                isEnabled = false
            }
        }
        return isEnabled
    }

    private fun isLocaleChanged(currentLocale: String): Boolean {
        // A locale never saved reads as "", so the first check compares "" with a value like
        // "en_US" and counts as changed.
        return preferenceHelper.getString("LAST_LOCALE_DURING_UPDATE_CHECK", "") != currentLocale
    }

    // Helper functions for plugin operations
    private fun resetPluginUpdateState() {
        // Reset all plugins' availability
        pluginRepository.setAllPluginsAvailable(0)
    }

    private fun clearPluginCache() {
        // Delete all cache data for uninstalled plugins
        pluginRepository.deleteUninstalledPlugins()
    }

    /**
     * Read back by isLocaleChanged on the next call.
     */
    private fun saveLastLocale(locale: String) {
        preferenceHelper.putString("LAST_LOCALE_DURING_UPDATE_CHECK", locale)
    }

    /**
     * isPluginListCheckDue and getTimeUntilNextCheck read this same key.
     */
    private fun saveLastPluginListCheck() {
        preferenceHelper.putLong("LAST_PLUGIN_LIST_CHECK", System.currentTimeMillis())
    }

    /**
     * Only the first matching entry is removed and returned; the result is null when the list has
     * none.
     */
    private fun removeObreViaItem(newPluginList: MutableList<PluginInternalItem>): PluginInternalItem? {
        // ObreVia's own package can appear in the server list. It is taken out before syncing so
        // it is never stored as a plugin.
        val galaxyStorePlusPackage = "com.samsung.android.game.obrevia"
        val index = newPluginList.indexOfFirst { it.packageName == galaxyStorePlusPackage }
        return if (index != -1) {
            newPluginList.removeAt(index)
        } else {
            null
        }
    }

    private fun isPluginListCheckDue(): Boolean {
        val lastCheck = preferenceHelper.getLong("LAST_PLUGIN_LIST_CHECK", 0L)
        // The test is strictly more than a day, so a check exactly 24 h ago is not yet due. A
        // clock set back gives a negative elapsed time and no check.
        return lastCheck == 0L || System.currentTimeMillis() - lastCheck > 86400000L
    }

    /**
     * Returns the rebuilt item list with a string resource id for the status message, where 0
     * means no message. The whole body runs on the IO dispatcher, so database and network calls
     * stay off the caller's thread.
     */
    suspend fun getAllPluginsWithNetworkCheck(
        forceNetwork: Boolean = false,
        oaId: String? = null,
        countryCode: String? = null
    ): Pair<List<PluginCommonItem>, Int> = withContext(Dispatchers.IO) {
        Log.d(TAG, "getAllPluginsWithNetworkCheck")
        // Syncs the database with installed packages before any server data is merged.
        collectInstalledPlugins()

        // Formatted like "en_US" and compared with the locale saved at the last successful query.
        val currentLocale = Locale.getDefault().toString()
        // Read before any query result is saved, so this call's decision uses the previous check
        // time.
        val ifPluginListCheckDue = isPluginListCheckDue()

        // Starts as the no-plugins message; a success with a non-empty list, or a skipped query,
        // clears it.
        var statusMsgId = R.string.DAVINCI_GLAB_GALAXY_APPS_NO_PLUGINS

        // The server is queried when the daily check is due, when forced, or when the locale
        // differs from the one saved at the last successful query.
        if (ifPluginListCheckDue || forceNetwork || isLocaleChanged(currentLocale)) {

            // With the flag on, no request is made. An empty successful response is used, so the
            // success path runs with no server plugins.
            val appResponse = if (FeatureFlags.isEnabled()) {
                SamsungAppsResponse(
                    0,
                    "",
                    0,
                    0,
                    true,
                    arrayListOf(),
                    ""
                )
            } else {
                // A null country code is sent as an empty string.
                SamsungAppsConnector.getPluginList(
                    appContext,
                    oaId,
                    countryCode.orEmpty()
                )
            }
            // The last check time is not saved, so the next call queries again.
            if (appResponse == null) {
                Log.e(TAG, "network query fail $appResponse")
                // The old store data and availability stay as they were.
                statusMsgId = R.string.DAVINCI_GLAB_GALAXY_APPS_UNAVAILABLE
            } else if (appResponse.resultCode == 0) {
                Log.d(TAG, "network query success [${appResponse.appInfoList}]")
                // Order matters. Uninstalled rows are cleared and every availability reset to 0
                // before the new list is saved, so plugins missing from the response end up
                // unavailable.
                clearPluginCache()
                resetPluginUpdateState()
                saveLastPluginListCheck()
                // The locale is saved only on result code 0, so after the other handled codes a
                // changed locale still forces a query on the next call.
                saveLastLocale(currentLocale)
                // Each item's installed state is read from the device here; syncPluginStates may
                // later replace it with the local value.
                val newPluginList = toPluginItemList(appResponse.appInfoList)
                // Counted before ObreVia's own entry and the OneUI filter are removed, so a list
                // holding only those still clears the status message.
                if (newPluginList.isNotEmpty()) {
                    statusMsgId = 0
                }

                val galaxyStorePlus = removeObreViaItem(newPluginList)
                // A null result, when the server did not list the app itself, caches nothing.
                cacheObreViaUpdateInfo(galaxyStorePlus)
                // Filtering before saving keeps unsupported uninstalled plugins out of the
                // database.
                filterMarketPrecondition(newPluginList)
                syncPluginStates(newPluginList) // update the plugin to save ones.
            } else {
                // These result codes get the same cleanup as an empty list and record the check
                // time. The server is not asked again until the day has passed, unless forced or
                // the locale changes.
                if (appResponse.resultCode == 1007 ||
                    appResponse.resultCode == 2000 ||
                    appResponse.resultCode == 8800
                ) {
                    // Same order as the success path: uninstalled rows are cleared before
                    // availability is reset.
                    clearPluginCache()
                    resetPluginUpdateState()
                    // No server plugins are saved, so every row stays unavailable until the next
                    // successful query.
                    saveLastPluginListCheck()
                    // update the last check time so the server is checked again only after the timeout
                    Log.d(
                        TAG, "network query resultCode=${appResponse.resultCode}, check after timeout"
                    )
                } else {
                    Log.e(
                        TAG,
                        "network query resultCode=${appResponse.resultCode}, check again next time"
                    )
                    // The check time is not saved, so the next call queries again.
                    statusMsgId = R.string.DAVINCI_GLAB_GALAXY_APPS_UNAVAILABLE
                }
            }
        } else {
            // No query was needed, so the cached list is shown without a status message.
            statusMsgId = 0
        }

        // Return the latest data from the database
        return@withContext Pair(getCachedPluginItems(), statusMsgId)
    }

    /**
     * Builds from all rows, installed or not, with the same side effects as the other builds.
     */
    fun getCachedPluginItems(): List<PluginCommonItem> =
        buildPluginItems(pluginRepository.getAllPlugins())

    /**
     * Entries removed here are never saved, and the earlier reset left any old row for them
     * unavailable.
     */
    private fun filterMarketPrecondition(newPluginList: MutableList<PluginInternalItem>) {
        val iterator = newPluginList.iterator()

        while (iterator.hasNext()) {
            val pluginInternalItem = iterator.next()

            // Only not-yet-installed server entries are filtered. Installed ones are kept whatever
            // their OneUI precondition.
            if (pluginInternalItem.installed == 0) { // if not installed yet
                // The precondition comes only from the server description; the manifest fallback
                // does not apply to packages that are not on the device.
                val oneUi = findOneUiPrecondition(pluginInternalItem.description)
                // A description with no precondition gives null, which keeps the entry.
                val isOneUiSupported = isOneUiVersionSupported(oneUi)
                if (!isOneUiSupported) {
                    Log.d(TAG, "filterMarketPrecondition: ${pluginInternalItem.packageName}")
                    // Removal goes through the iterator, so the caller's list loses the entry in
                    // place.
                    iterator.remove()
                }
            }
        }
    }
}
