/*
 * Reads a package's version through PackageManager.getPackageInfo. The overloads all end in
 * getVersionCode or getVersionName, so they share one rule: a null or uninstalled package gives 0
 * for a code and null or an empty name.
 */
package app.obrevia

import android.content.Context
import android.content.pm.PackageManager

/** Installed versions of packages: 0 / null when the package is not installed. */
object VersionUtil {
    private const val GOS_PKG = "com.samsung.android.game.gos"

    @JvmStatic
    fun getVersionCode(packageManager: PackageManager, packageName: String?): Long {
        if (packageName == null) return 0L
        return try {
            // longVersionCode puts the manifest's versionCodeMajor in the upper 32 bits, ahead of
            // versionCode.
            packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context, packageName: String?): Long =
        getVersionCode(context.packageManager, packageName)

    @JvmStatic
    fun getVersionName(packageManager: PackageManager, packageName: String?): String? {
        if (packageName == null) return null
        return try {
            // versionName can be null even for an installed package that declares none.
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun getPackageVersionCode(context: Context, packageName: String?): Long =
        getVersionCode(context.packageManager, packageName)

    @JvmStatic
    fun getPackageVersionCode(packageManager: PackageManager, packageName: String?): Long =
        getVersionCode(packageManager, packageName)

    /**
     * orEmpty turns both a missing package and a missing name into an empty string.
     */
    @JvmStatic
    fun getPackageVersionName(context: Context, packageName: String?): String =
        getVersionName(context.packageManager, packageName).orEmpty()

    @JvmStatic
    fun getAppVersionCode(context: Context): Long = getVersionCode(context, context.packageName)

    @JvmStatic
    fun getAppVersionName(context: Context): String = getPackageVersionName(context, context.packageName)

    /** The game service must be installed; every installed version serves the commands this app sends. */
    @JvmStatic
    fun isGosVersionSupported(context: Context): Boolean = getVersionCode(context, GOS_PKG) > 0L
}
