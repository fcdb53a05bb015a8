/*
 * Queries and launches apps inside a secure user profile, which is the first launcher profile
 * whose identifier lies in a reserved range. Most methods start with getSecureUserHandle and give
 * up with null, 0L or false when no such profile exists. They query that user through
 * LauncherApps, the package manager's sem calls, or per-user methods reached by reflection.
 * openAppSettings and canResolveIntent work through the given context instead.
 */
package app.obrevia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.UserHandle
import android.provider.Settings
import android.util.Log
import java.lang.reflect.InvocationTargetException

object PackageUtils {
    private const val TAG = "ObreVia-PackageUtil"

    /**
     * Looks the package up in the secure profile only; returns null when there is no such profile
     * or the package is not installed there.
     */
    fun getApplicationInfo(context: Context, gameId: String): ApplicationInfo? {
        val userHandle = getSecureUserHandle(context) ?: return null
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        return try {
            launcherApps.getApplicationInfo(gameId, 0, userHandle)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
    }

    fun getAppIconForTray(context: Context, gameId: String): Drawable? {
        Log.d(TAG, "getApplicationIconForIconTraySecure packageName $gameId")
        // Returns null when getApplicationInfo finds no such package in the secure profile.
        val appInfo = getApplicationInfo(context, gameId) ?: return null
        val pm = context.packageManager
        return pm.semGetApplicationIconForIconTray(appInfo, 1)
    }

    fun getInstallTime(context: Context, gameId: String): Long {
        Log.d(TAG, "getInstallTimeSecure packageName $gameId")
        val pm = context.packageManager
        // Zero means the time is unknown: there is no secure profile, or the reflective call below
        // failed.
        val userHandle = getSecureUserHandle(context) ?: return 0L
        try {
            // getPackageInfoAsUser(String, int, int) is found by reflection on the manager's
            // runtime class and called with flags 0 and the profile's user id. If that method does
            // not exist, the exception is caught below and 0L is returned.
            val info = pm.javaClass.getMethod(
                "getPackageInfoAsUser",
                *arrayOf(String::class.java, Integer.TYPE, Integer.TYPE)
            ).invoke(
                pm,
                gameId,
                0,
                userHandle.semGetIdentifier()
            ) as PackageInfo
            return info.firstInstallTime
        } catch (e: Exception) {
            Log.e(TAG, "getInstallTimeSecure packageName $gameId", e)
            return 0L
        }
    }

    /**
     * The label is chosen in this order: a launcher activity, then any MAIN activity, then the
     * application label; null when there is none.
     */
    fun getAppLabel(context: Context, gameId: String): String? {
        Log.d(TAG, "getLabelSecure packageName $gameId")
        try {
            var appInfo = findLauncherActivity(context, gameId, true)
            if (appInfo == null) {
                appInfo = findLauncherActivity(context, gameId, false)
            }
            if (appInfo != null) {
                val label = appInfo.loadLabel(context.packageManager)
                if (label != null) {
                    return label.toString()
                }
            }
            return getApplicationInfo(context, gameId)?.loadLabel(context.packageManager)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "getLabelSecure: ", e)
            return getApplicationInfo(context, gameId)?.loadLabel(context.packageManager)?.toString()
        }
    }

    /**
     * Asks the package manager, as the secure profile's user, for MAIN activities of gameId,
     * limited to launcher ones when launcherOnly is set. Returns the first match whose package
     * equals gameId, and null when there is no profile, no match or any exception.
     */
    fun findLauncherActivity(context: Context, gameId: String?, launcherOnly: Boolean): ActivityInfo? {
        try {
            val userHandle = getSecureUserHandle(context) ?: return null
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setPackage(gameId)
            if (launcherOnly) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
            }
            val pm = context.packageManager
            for (resolveInfo in pm.semQueryIntentActivitiesAsUser(
                intent,
                0,
                userHandle.semGetIdentifier()
            )) {
                // With a null gameId, setPackage(null) leaves the query unfiltered, but no package
                // name equals null, so the loop finds nothing and null is returned.
                if (gameId == resolveInfo.activityInfo.packageName) {
                    return resolveInfo.activityInfo
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * With FeatureFlags.IS_USC_USA off, returns the first profile whose id falls in the range
     * below; for example, profiles 0 and 150 give the handle for 150. Returns null when no profile
     * is in range.
     */
    fun getSecureUserHandle(context: Context): UserHandle? {
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?

        for (userHandle in launcherApps!!.profiles) {
            val userId = if (FeatureFlags.IS_USC_USA) 0 else userHandle.semGetIdentifier()
            // user ids reserved for secure profiles
            if (userId >= 150 && userId <= 160) {
                Log.d(TAG, "getSecureUserHandle userHandle " + userHandle.semGetIdentifier())
                return userHandle
            }
        }
        return null
    }

    fun isPackageExist(context: Context, gameId: String): Boolean {
        Log.d(TAG, "isPackageExist packageName $gameId")
        // True only when the package is installed in the secure profile; packages of other users
        // are not seen.
        return getApplicationInfo(context, gameId) != null
    }

    fun launchPackageFromSecureFolder(context: Context, gameId: String): Boolean {
        Log.d(TAG, "launchPackageFromSecureFolder packageName $gameId")
        val pm = context.packageManager
        val userHandle = getSecureUserHandle(context) ?: return false
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setPackage(gameId)
        // Any MAIN activity counts here, not only launcher ones, and apps[0] is the one started.
        val apps =
            pm.semQueryIntentActivitiesAsUser(intent, 0, userHandle.semGetIdentifier())
        if (apps.size > 0) {
            val activityInfo = apps[0].activityInfo
            // Making the intent explicit names the exact activity to start in the other user.
            intent.setClassName(activityInfo.packageName, activityInfo.name)
            try {
                // startActivityAsUser is looked up by reflection on the context's runtime class.
                // If the lookup fails, or the started call throws (wrapped in
                // InvocationTargetException), control reaches the catches below and false is
                // returned.
                context.javaClass.getMethod(
                    "startActivityAsUser", *arrayOf(
                        Intent::class.java, UserHandle::class.java
                    )
                )
                    .invoke(context, intent, userHandle)
                return true
            } catch (e: NoSuchMethodException) {
                Log.e(TAG, "launchPackageFromSecureFolder: ", e)
            } catch (e: IllegalAccessException) {
                Log.e(TAG, "launchPackageFromSecureFolder: ", e)
            } catch (e: InvocationTargetException) {
                Log.e(TAG, "launchPackageFromSecureFolder: ", e)
            }
        } else {
            Log.e(TAG, "launchPackageFromSecureFolder: can not resolve")
        }
        Log.e(TAG, "launchPackageFromSecureFolder: false")
        return false
    }

    fun openAppSettings(
        context: Context?,
        packageName: String,
        forResult: Boolean = false,
    ) {
        // A null context or an empty package name is logged, and nothing is opened.
        if (context == null) {
            Log.e(TAG, "context is null")
            return
        }
        if (packageName.isEmpty()) {
            Log.e(TAG, "package name is empty")
            return
        }
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(Uri.fromParts("package", packageName, null))
        if (canResolveIntent(context, intent)) {
            // Only an Activity can deliver a result, which comes back with request code 1002.
            // Other contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (forResult && context is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivityForResult(
                    intent,
                    1002
                )
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(intent)
            }
        } else {
            // Falls back to the list of all applications when the package's detail screen cannot
            // be resolved; if that also fails, only a log entry is written.
            Log.e(TAG, "fail to resolve activity")
            val intent2 = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
            intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (canResolveIntent(context, intent2)) {
                context.startActivity(intent2)
            } else {
                Log.e(TAG, "fail to resolve activity")
            }
        }
    }

    /**
     * Runs the same query as launchPackageFromSecureFolder without starting anything: true when
     * the package has at least one MAIN activity in the secure profile.
     */
    fun isLaunchableInSecureFolder(context: Context, gameId: String): Boolean {
        Log.d(TAG, "launchPackageFromSecureFolder packageName $gameId")
        val pm = context.packageManager
        val userHandle = getSecureUserHandle(context) ?: return false
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setPackage(gameId)
        val list = pm.semQueryIntentActivitiesAsUser(intent, 0, userHandle.semGetIdentifier())
        return list.size > 0
    }

    fun canResolveIntent(context: Context, intent: Intent): Boolean {
        // resolveActivity returns null when no activity matches the intent.
        return intent.resolveActivity(context.packageManager) != null
    }
}
