/*
 * Keeps the set of GOS features used by plugins in step with the GOS service, and reverts features
 * that no plugin uses any more. setAccessibleFeatures binds to GOS, and once the bind succeeds
 * AccessibleFeaturesCallback loads the plugin items on the shared executor and passes them to
 * applyAccessibleFeatures. That method reads the feature CSV stored in preferences and marks
 * dropped features for rollback unless some plugin still lists them. It then sends a global
 * revert, and for GFI or background cleanup a per-package revert for every game package. The
 * remaining public methods push global data or monitored apps, or disable one plugin in the
 * database, without any revert pass.
 */
package obrevia.plugin

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.events.GosListener
import app.events.ThreadHelper
import app.obrevia.FeatureUtils
import app.obrevia.ObreViaPrefs
import app.launch.PluginConstants
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginInternalItem
import obrevia.plugin.PluginRollbackState.Companion.FEATURE_CLEAR_BG_PROCESS
import obrevia.plugin.PluginRollbackState.Companion.FEATURE_GFI
import obrevia.plugin.PluginRollbackState.Companion.FEATURE_SIOP_MODE
import gos.GosServiceManager
import gos.GosUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Class that binds to gos services and sets up access to plugins features to them.
 *
 * For example we need access to list of plugins to get list of system features
 * user mode plugins wants to access.
 */
object PluginFeatureAccess {

    /**
     * Public so that the nested callback and any other caller can log under the same tag.
     */
    const val TAG = "ObreVia-PluginsGetter"

    /**
     * Builds the revert parameter for a feature that is applied either per package or globally:
     * `using_pkg_value` is set to `false`.
     *
     * Used for [FEATURE_SIOP_MODE].
     */
    private fun buildUsingPkgJson(feature: String?): JSONObject {
        // The result is always {"using_pkg_value": false}. The feature argument only appears in
        // the log.
        val param = JSONObject()
        param.put("using_pkg_value", false)
        Log.d(TAG, "jsonRevertPackageUser: $feature $param")

        return param
    }

    /**
     * Compares the features set globally last time (stored in preferences as CSV) with [featuresNeeded].
     *
     * Features that were set last time but are no longer needed by any plugin are reverted on GOS.
     *
     * Nothing happens when the features are unchanged or when nothing was stored before.
     */
    private fun setFeatureAccessibility(
        context: Context,
        plugins: List<PluginInternalItem>,
        featuresNeeded: Set<String>
    ) {
        // Read previously set global features (stored as comma-separated)
        val preferenceHelper: ObreViaPrefs = ObreViaPrefs.getInstance(context)
        // A null result means the key was never stored. This differs from a stored value that
        // equals an empty join, such as an empty featuresNeeded, which gives "".
        val lastSetFeaturesCsv: String? = preferenceHelper.getString(
            "LAST_SET_FEATURES_ACCESSIBILITY", null
        )
        // Sorting makes the CSV independent of set iteration order, so the string comparison below
        // is stable. For example, {"gfi", "dfs"} gives "dfs,gfi".
        val currentSetFeaturesCsv = featuresNeeded.sorted().joinToString(",")

        Log.d(TAG, "setFeatureAccessibility: pluginGlobalDataRollback lastSetFeaturesCsv  " + lastSetFeaturesCsv)
        Log.d(TAG, "setFeatureAccessibility: pluginGlobalDataRollback currentSetFeaturesCsv  " + currentSetFeaturesCsv)

        // The comparison is on exact strings, so a stored value that lists the same features in a
        // different order or with spaces does not match, and the revert pass runs again.
        if (lastSetFeaturesCsv != null && lastSetFeaturesCsv == currentSetFeaturesCsv) {
            // Already set
            Log.d(TAG, "setFeatureAccessibilityPriv already set")
            return
        }

        try {
            /// create rollback packges json to rollback
            val rollback = PluginRollbackState()

            // With nothing stored there is nothing to compare against, so no revert is requested
            // on a first run.
            if (lastSetFeaturesCsv != null) {
                // A null result from parseFeatures leaves nothing marked false, so the later steps
                // find no rollback items.
                val lastSetFeatures: Set<String>?  = FeatureUtils.parseFeatures(lastSetFeaturesCsv)

                //set last available as false then in later step will check dependency if needed set to true (true =  no change)
                if (lastSetFeatures != null) {
                    // Order matters. Previously set features are first marked false, then
                    // still-needed ones are set back to true, so only dropped features stay false.
                    // For example, last "dfs,gfi" and needed {gfi} leaves [dfs].
                    for (feature in lastSetFeatures) {
                        Log.d(TAG, "pluginFeatureAccessibilityRollback: last disable [$feature]")
                        rollback.setEnabled(false, feature)
                    }
                }

                for (feature in featuresNeeded) {
                    Log.d(TAG, "pluginFeatureAccessibilityRollback: new enable [$feature]")
                    // setEnabled is true - No roll back was set if false need to rollback
                    rollback.setEnabled(true, feature)
                }

                // rollback runs only when we have items that needs to be reverted
                if (rollback.hasRollbackItems) {
                    // now check each package for rollback(revert) items
                    for (pluginInfo in plugins) {
                        // Plugins with sdkVersionCode 0 cannot keep a feature from being reverted.
                        if (pluginInfo.sdkVersionCode == 0) {
                            // plugins with sdk version 0 are skipped
                            continue
                        }

                        // Any plugin listing a feature in one of its four CSVs keeps that feature
                        // from being reverted, even if it is absent from featuresNeeded.
                        for (feature in PluginRollbackState.features) { //run for each supported feature
                            if (matchesPlugin(feature, pluginInfo)) {
                                // feature is supported by this plugin we need to check if we are not going to rollback it.
                                rollback.setEnabled(true, feature)
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "revertPackageDataIfNeeded: nothing to revert")
                }

                // This is called even when nothing is left false. revertPackageData checks again
                // and only logs in that case.
                revertPackageData(context, rollback)
            }
        } catch (e: Exception) {
            // Any failure here, including a JSONException from the package-name response, is
            // logged and swallowed. The caller still goes on to apply the new features.
            Log.e(TAG, "setFeatureAccessibilityPriv: ", e)
        }
    }

    /**
     * Each check is String.contains on the whole CSV string rather than on split entries. For
     * example, "gfi" matches "dfs,gfi".
     */
    private fun matchesPlugin(feature: String, pluginInfo: PluginInternalItem): Boolean {
        return (pluginInfo.gosFeaturesUsedCompulsoryCsv.contains(feature)
                || pluginInfo.gosFeaturesUsedAnyOfCsv.contains(feature)
                || pluginInfo.gosFeaturesUsedOptionalCsv.contains(feature)
                || pluginInfo.gosFeaturesUsedReadOnlyCsv.contains(feature))
    }

    /**
     * Only the plugin database changes. The row is marked disabled and its event relations are
     * removed, and nothing is sent to GOS here.
     */
    fun disablePackage(context: Context, pkgName: String) {
        val pluginDbHelper: PluginDatabaseHelper = PluginDatabaseHelper.getInstance(context)
        // The state is stored as an enum ordinal, so reordering PluginEnabledState changes the
        // meaning of stored rows.
        pluginDbHelper.setPluginEnabled(pkgName, PluginConstants.PluginEnabledState.DISABLED.ordinal)
        pluginDbHelper.removePluginEventRelations(pkgName)
    }

    /**
     * Sends requests that needs to be reverted/rollback on global level.
     *
     * If [PluginRollbackState.FEATURE_GFI] or [PluginRollbackState.FEATURE_CLEAR_BG_PROCESS] needs to be
     * reverted, the feature flags are also disabled per package for every package of the game category.
     */
    private fun revertPackageData(context: Context, rollback: PluginRollbackState) {
        // Only features still marked false after the dependency check in setFeatureAccessibility
        // count as rollback items.
        if (rollback.hasRollbackItems) {
            val gosMgr: GosServiceManager = GosServiceManager.getInstance(context)

            val jsonRevertPackage = JSONObject()

            val itemsToRevert = rollback.rollbackItems

            Log.d(TAG, "revertPackageDataIfNeeded: " + java.lang.String.join(",", itemsToRevert))

            // Only these three features produce a global entry. Others, such as dfs and
            // resolution, are logged only, and the request may then be an empty object.
            for (feature in itemsToRevert) {
                when (feature) {
                    // JSONObject.put replaces an existing key, so each feature appears at most
                    // once in the request.
                    FEATURE_CLEAR_BG_PROCESS, FEATURE_GFI -> jsonRevertPackage.put(
                        feature,
                        GosUtil.buildActionJson(false, feature)
                    )

                    FEATURE_SIOP_MODE -> {
                        // A SIOP revert is sent only when the device reports SIOP mode support.
                        if (GosUtil.isSiopModeSupported()) {
                            jsonRevertPackage.put(feature, buildUsingPkgJson(feature))
                        }
                    }

                    else -> {
                        Log.d(TAG, "revertPackage not needed $feature")
                    }
                }
            }

            Log.d(TAG, "requesting global revert: $jsonRevertPackage")
            // The response is only logged. The per-package step below runs whatever it contains.
            val resp: String? = gosMgr.setGlobalData(jsonRevertPackage)
            Log.d(TAG, "requesting global revert resp: $resp")

            val needGfiRevert = rollback.needsGfiRevert
            val needBgCleanup = rollback.needsBgCleanup

            // Per-package revert covers only GFI and background cleanup. The SIOP revert is global
            // only.
            if (!needGfiRevert && !needBgCleanup) {
                Log.d(
                    TAG,
                    "revertPackageDataIfNeeded: no need per package revert GFI or clean BG"
                )
                return
            }

            // The key and value are literals. The catch only logs, and the request below is still
            // sent.
            val catJson = JSONObject()
            try {
                // REVERT for any package of the game category
                catJson.put(
                    "category_code",
                    "game"
                )
            } catch (e: JSONException) {
                Log.e(TAG, "revertPackageDataIfNeeded: ", e)
            }

            // Asks GOS for the packages in the game category. These are the packages that get
            // per-package reverts.
            val packageNamesResp: String? = gosMgr.requestData("get_package_names", catJson.toString())

            // response holds a comma-separated list under "package_names"
            Log.d(TAG, "revertPackageDataIfNeeded: resp $packageNamesResp")
            // An empty or "{}" response means no package list. A response that is not JSON throws
            // here, and the caller catches it.
            if (!TextUtils.isEmpty(packageNamesResp) && "{}" != packageNamesResp) {
                // TextUtils.isEmpty is true for null, so the non-null assertion cannot fail on
                // this branch.
                val jsonObject = JSONObject(packageNamesResp!!)

                var packageNames: String? = null
                if (jsonObject.has("package_names")) {
                    // The value is expected to be one comma-separated string, which
                    // rollbackPackages splits.
                    packageNames = jsonObject.getString("package_names")
                    Log.d(TAG, "revertPackageDataIfNeeded: $packageNames")
                }

                if (packageNames != null && !TextUtils.isEmpty(packageNames)) {
                    rollbackPackages(context, packageNames, needBgCleanup, needGfiRevert)
                }
            }
        } else {
            Log.d(TAG, "revertPackageDataIfNeeded: no items to revert")
        }
    }

    private fun rollbackPackages(
        context: Context, packageNames: String,
        needBgCleanup: Boolean, needGfiRevert: Boolean
    ) {
        // For example, "a,b" produces two set_package_data requests, one per package.
        val packages: List<String> = packageNames.split(",")

        for (pkgName in packages) {
            // Requests go one after another on the calling thread, which is the executor thread
            // when reached through AccessibleFeaturesCallback.
            rollbackPackageData(context, pkgName, needBgCleanup, needGfiRevert)
        }
    }

    private fun rollbackPackageData(
        context: Context, pkgName: String,
        needBgCleanup: Boolean, needGfiRevert: Boolean
    ) {
        // The manager is fetched again for each package instead of being passed in from
        // revertPackageData.
        val gosMgr: GosServiceManager = GosServiceManager.getInstance(context)
        val jsonPackage = JSONObject()
        jsonPackage.put("package_name", pkgName)

        val actionJson = JSONObject()
        // The same object is shared by both flags, so each one is sent as {"enabled_by_user":
        // false}.
        actionJson.put("enabled_by_user", false)

        val flagsJson = JSONObject()

        if (needBgCleanup) {
            flagsJson.put(FEATURE_CLEAR_BG_PROCESS, actionJson)
        }

        if (needGfiRevert) {
            flagsJson.put(FEATURE_GFI, actionJson)
        }

        // For example:
        // {"package_name":"a","feature_flags":{"clear_bg_process":{"enabled_by_user":false},"gfi":{"enabled_by_user":false}}}.
        jsonPackage.put("feature_flags",flagsJson)
        // A null or failing response is only logged, and the loop moves on to the next package. An
        // exception instead reaches the catch in setFeatureAccessibility and skips the remaining
        // packages.
        val respPackageSetup: String? = gosMgr.requestWithJson("set_package_data", jsonPackage.toString())
        Log.d(TAG, "rollbackPackageData: $respPackageSetup")
    }

    /**
     * Listener used only by setAccessibleFeatures. All plugin work happens in onBindSuccess, and
     * the other callbacks just log, so after a failed or broken bind no features are applied or
     * reverted.
     */
    class AccessibleFeaturesCallback(private val context: Context) : GosListener {
        override fun onBindSuccess() {
            val appContext = context.applicationContext

            Log.d(TAG, "setAccessibleFeatures start")
            // Loading and applying plugins run on the executor rather than in the bind callback.
            ThreadHelper.executor.submit {
                // The catalogue gets the context given to the callback, while the apply step below
                // uses its application context.
                val catalogue = PluginCatalogue(context)

                // This is a blocking load, which is one reason it runs on the executor.
                val allItems = catalogue.getPluginItemsSync()

                // The result is only logged. Callers of setAccessibleFeatures never see whether
                // applying succeeded.
                val isSuccess = applyAccessibleFeatures(appContext, allItems)

                Log.d(TAG, "setAccessibleFeatures end isSuccess=$isSuccess")
            }

            // The listener is removed right after the work is submitted, not after it finishes, so
            // the work runs once per setAccessibleFeatures call.
            val mgr = GosServiceManager.getInstance(context)
            mgr.unregisterListener(this)
        }

        /**
         * No retry is attempted. Features stay as they were until setAccessibleFeatures is called
         * again.
         */
        override fun onBindFail() {
            Log.e(TAG, "setAccessibleFeatures onBindFail")
        }

        override fun onCriticalError(msg: String?) {
            Log.e(TAG, "onCriticalError: $msg")
        }

        override fun onBindDisconnect() {
            Log.d(TAG, "setAccessibleFeatures onBindDisconnect")
        }
    }

    /**
     * Returns before any work is done. Loading, reverting and applying happen later on the
     * executor, and only if the bind succeeds.
     */
    fun setAccessibleFeatures(context: Context) {
        Log.d(TAG, "setAccessibleFeatures: ")
        val mgr = GosServiceManager.getInstance(context)
        // Binding uses the application context, while the listener keeps the context that was
        // passed in.
        val appContext: Context? = context.applicationContext

        // Each call registers a new callback, so two quick calls can run the apply work twice.
        mgr.bind(appContext, AccessibleFeaturesCallback(context))
    }

    /**
     * Can also be called directly with items already loaded. All GOS requests then run
     * synchronously on the caller's thread.
     */
    fun applyAccessibleFeatures(context: Context, allPlugins: List<PluginCommonItem>): Boolean {
        // Only PluginInternalItem entries are considered. Other common items neither request nor
        // protect features.
        val allPluginInternals = allPlugins
            .filterIsInstance<PluginInternalItem>()

        // The same set is used both for the change check and for the later GosUtil call, so the
        // two always agree.
        val features = PluginCatalogue.getEnabledFeatureSet(allPluginInternals)
        // The comparison with the stored CSV runs before GosUtil receives the preferences and the
        // new feature set.
        setFeatureAccessibility(context, allPluginInternals, features)
        // The return value reflects only this call. Revert failures are never reported through it.
        return GosUtil.setFeatureAccessibility(context, features, ObreViaPrefs.getInstance(context))
    }

    /**
     * Unlike applyAccessibleFeatures, this path makes no comparison with stored preferences and
     * requests no revert. It only pushes the enabled feature set as global data.
     */
    fun applyCommonItems(context: Context, pluginCommonItems: List<PluginCommonItem>): Boolean {
        val allPluginInternals = pluginCommonItems
            .filterIsInstance<PluginInternalItem>()

        return applyPluginItems(context, allPluginInternals)
    }

    private fun applyPluginItems(context: Context, pluginInternals: List<PluginInternalItem>): Boolean {
        val features = PluginCatalogue.getEnabledFeatureSet(pluginInternals)
        // The Boolean result comes straight from GosUtil.setGlobalData.
        return GosUtil.setGlobalData(context, features)
    }

    /**
     * Unlike the other apply methods, this one does not filter by PluginInternalItem. Every item
     * with a package name is passed on.
     */
    fun applyInternalItems(context: Context, allPluginInternals: List<PluginCommonItem>, preferenceHelper: ObreViaPrefs): Boolean {
        // Items without a package name are dropped rather than sent as null.
        val pkgNames= allPluginInternals
            .mapNotNull { it.packageName }

        // The given preferences object goes straight to GosUtil, so callers decide which instance
        // is used.
        return GosUtil.setMonitoredApps(context, pkgNames, preferenceHelper)
    }
}
