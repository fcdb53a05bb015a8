/*
 * Answers questions about plugin packages through PackageManager and builds the intents that open
 * their store, settings or main screens. Lookups treat a null or missing package as absent instead
 * of throwing, giving false, null or a fallback label. Category detection scans every installed
 * app's meta-data for INTERNAL plugins, then queries services for the plugin action to find OPEN
 * ones. Update checks read the PluginCommonItem version fields, and every activity start goes
 * through startSafely.
 */
package app.obrevia

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import app.launch.PluginConstants.Category
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper

/**
 * Plugin packages on the device and their store pages.
 *
 * A plugin app declares itself in its manifest: an INTERNAL plugin has `gamelabs_*` meta-data
 * (its min versions, main screen, used GOS features ...) and the game plugin flag
 * ([GAME_PLUGIN_FLAG]); an OPEN plugin only declares the plugin service ([PLUGIN_SERVICE_ACTION]).
 */
object PluginUtil {
    private const val TAG = "ObreVia-PluginUtil"
    const val PLUGIN_SERVICE_ACTION = "com.samsung.gamelab.plugin.ObreViaPluginService"
    const val GAME_PLUGIN_FLAG = "gamelabs_game_plugin"
    /**
     * Any meta-data key with this prefix marks a package INTERNAL, GAME_PLUGIN_FLAG among them, so
     * the flag alone is enough.
     */
    private const val META_DATA_PREFIX = "gamelabs_"
    private const val STORE_DETAIL_URI = "samsungapps://ProductDetail/"
    private const val STORE_PKG = "com.sec.android.app.samsungapps"
    private const val GOS_PKG = "com.samsung.android.game.gos"

    @JvmStatic
    fun isPackageInstalled(packageManager: PackageManager, packageName: String?): Boolean {
        if (packageName == null) return false
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun getAppMetaData(packageManager: PackageManager, packageName: String?): Bundle? {
        if (packageName == null) return null
        return try {
            // metaData is null for an app that declares no meta-data, so null here means either no
            // package or no meta-data.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun hasGamePluginFlag(metaData: Bundle?): Boolean = metaData?.getBoolean(GAME_PLUGIN_FLAG, false) == true

    private fun hasPluginMetaData(metaData: Bundle?): Boolean =
        metaData?.keySet()?.any { it.startsWith(META_DATA_PREFIX) } == true

    /** Installed plugin packages by category: gamelabs meta-data makes INTERNAL, the plugin service alone OPEN. */
    @JvmStatic
    fun getPluginsByCategory(packageManager: PackageManager): Map<Category, List<ApplicationInfo>> {
        // Every installed app is loaded with its meta-data and kept when any key starts with the
        // prefix.
        val internal = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { it.packageName != null && hasPluginMetaData(it.metaData) }
        val internalNames = internal.map { it.packageName }.toSet()
        // A package found here that is already INTERNAL is dropped, so each package lands in one
        // category; distinctBy keeps one entry when a package declares the plugin action on
        // several services.
        val open = packageManager.queryIntentServices(Intent(PLUGIN_SERVICE_ACTION), PackageManager.GET_META_DATA)
            .mapNotNull { it.serviceInfo?.applicationInfo }
            .filter { it.packageName !in internalNames }
            .distinctBy { it.packageName }
        // Both keys are always present, mapped to an empty list when no plugin of that kind is
        // installed.
        return mapOf(Category.INTERNAL to internal, Category.OPEN to open)
    }

    @JvmStatic
    fun isInternalPlugin(packageManager: PackageManager, packageName: String?): Boolean =
        isPackageInstalled(packageManager, packageName) && hasPluginMetaData(getAppMetaData(packageManager, packageName))

    @JvmStatic
    fun isInternalPluginInstalled(context: Context, packageName: String?): Boolean =
        isInternalPlugin(context.packageManager, packageName)

    /** Internal plugins bind with privileges: they must carry this app's signature or come from the Samsung store. */
    @JvmStatic
    fun isTrustedPackage(context: Context, packageName: String?): Boolean {
        if (packageName == null) return false
        val packageManager = context.packageManager
        if (!isPackageInstalled(packageManager, packageName)) return false
        // Either test is enough: a signature equal to this app's, or the install source that
        // InstallSourceResolver reports for the package passing its source check.
        return packageManager.checkSignatures(context.packageName, packageName) == PackageManager.SIGNATURE_MATCH ||
            InstallSourceResolver.resolveInstallSource(packageManager, packageName).isSamsungSource()
    }

    /** The game performance profile comes with the game service. */
    @JvmStatic
    fun isGosGppAvailable(packageManager: PackageManager): Boolean = isPackageInstalled(packageManager, GOS_PKG)

    @JvmStatic
    fun getAppLabel(packageManager: PackageManager, packageName: String): String {
        return try {
            // Falls back to the raw package name when the package is missing, e.g. an uninstalled
            // "a.b" is labelled "a.b".
            packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    @JvmStatic
    fun getAppName(context: Context, packageName: String): String = getAppLabel(context.packageManager, packageName)

    @JvmStatic
    fun getApplicationName(context: Context, packageName: String): String = getAppName(context, packageName)

    @JvmStatic
    fun getAppLabelOrUnknown(context: Context, packageName: String?): String {
        // Unlike getAppLabel, a null or uninstalled package gives the fixed text "Unknown".
        if (packageName == null || !isPackageInstalled(context.packageManager, packageName)) return "Unknown"
        return getAppLabel(context.packageManager, packageName)
    }

    @JvmStatic
    fun isGameImmersiveModeOn(context: Context): Boolean = DeviceChecks.isImmersiveModeEnabled(context)

    @JvmStatic
    fun shouldRequestNotificationPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED

    /** Installed, and the store offers a higher version code than the installed one. */
    @JvmStatic
    fun hasNewerVersion(item: PluginCommonItem): Boolean {
        // An installed value other than 1 counts as not installed.
        if (item.installed != 1) return false
        // The store's code is text; a missing or non-numeric value counts as 0, e.g. "105" against
        // installed 104 gives true, while "abc" gives false.
        val available = item.availableVersionCode?.toLongOrNull() ?: 0L
        return available > item.installedVersionCode
    }

    @JvmStatic
    fun hasAnyNewerVersion(items: List<PluginCommonItem>): Boolean = items.any { hasNewerVersion(it) }

    @JvmStatic
    fun isUpdateAvailable(item: PluginCommonItem): Boolean = hasNewerVersion(item)

    @JvmStatic
    fun <T : PluginCommonItem> filterUpdatable(items: List<T>): List<T> = items.filter { hasNewerVersion(it) }

    @JvmStatic
    fun getPluginDisplayNames(items: List<PluginCommonItem>): List<String> = filterUpdatable(items).map { it.name }

    /**
     * Appends the package name to STORE_DETAIL_URI, e.g. a.b gives ProductDetail/a.b; NEW_TASK
     * lets a non-Activity context start it.
     */
    @JvmStatic
    fun getAppDetailIntent(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAIL_URI + packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    /** One store request for several updates: the packages and their product ids. */
    @JvmStatic
    fun getMultiApkUpdateIntent(
        packageManager: PackageManager,
        prefs: ObreViaPrefs,
        items: List<PluginCommonItem>
    ): Intent {
        // A single item takes the plain detail intent, without the extras.
        if (items.size == 1) return getAppDetailIntent(items[0].packageName)
        // E.g. packages a and b with product ids "7" and null give the path "a,b", packageNames
        // [a, b] and productIds [7, 0]; both arrays keep the order of items.
        return Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAIL_URI + items.joinToString(",") { it.packageName }))
            .putExtra("packageNames", items.map { it.packageName }.toTypedArray())
            .putExtra("productIds", items.map { it.productId ?: "0" }.toTypedArray())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    @JvmStatic
    fun getAppSettingsIntent(packageName: String): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun openAppDetail(context: Context, packageName: String) {
        startSafely(context, getAppDetailIntent(packageName))
    }

    /** The beta store page is the store's detail page of the package. */
    @JvmStatic
    fun openBetaStoreDetail(context: Context, packageName: String) {
        // setPackage limits the intent to the store app, so no other app that handles the URI can
        // take it; if the store app is missing, startSafely returns false.
        startSafely(context, getAppDetailIntent(packageName).setPackage(STORE_PKG))
    }

    /** Opens the plugin's main screen (meta-data gamelabs_plugin_main_screen), else its launcher activity. */
    @JvmStatic
    fun startPluginActivity(context: Context, databaseHelper: PluginDatabaseHelper, item: PluginCommonItem): Boolean {
        val pkg = item.packageName
        val mainActivity = item.mainActivity
        // An explicit component from meta-data wins; a null or empty name falls back to the launch
        // intent, which is null for a package that has no launcher activity or is not installed.
        val intent = if (!mainActivity.isNullOrEmpty()) {
            Intent().setClassName(pkg, mainActivity)
        } else {
            context.packageManager.getLaunchIntentForPackage(pkg)
        }
        if (intent == null) {
            Log.e(TAG, "startPluginActivity: nothing to launch for $pkg")
            return false
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return startSafely(context, intent)
    }

    /**
     * A missing handler and a denied start are both logged and turned into false, so callers only
     * check the result.
     */
    private fun startSafely(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "startActivity: $e")
            false
        } catch (e: SecurityException) {
            Log.e(TAG, "startActivity: $e")
            false
        }
    }
}
