/*
 * Offers typed Context shortcuts to system services, each obtained with a safe cast so that a
 * missing or differently typed service yields null instead of an exception, plus simple checks for
 * special permissions and access to the plugin database helper.
 */
package app.util

import android.Manifest
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Vibrator
import android.provider.Settings
import android.view.WindowManager
import app.plugin2.PluginDatabaseHelper

fun Context.getWindowManager(): WindowManager? {
    return getSystemService(Context.WINDOW_SERVICE) as? WindowManager
}

fun Context.getActivityManager(): ActivityManager? {
    return getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
}

fun Context.getNotificationManager(): NotificationManager? {
    return getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
}

fun Context.getVibrator():Vibrator? {
    return getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
}

fun Context.getAppOpsManager(): AppOpsManager? {
    return getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
}

fun Context.canDrawOverlays() : Boolean {
    return Settings.canDrawOverlays(this)
}

fun Context.canWriteSystemSettings() : Boolean {
    return Settings.System.canWrite(this)
}

/**
 * Gives false when AppOpsManager is unavailable, and also for any mode other than MODE_DEFAULT or
 * MODE_ALLOWED, such as MODE_IGNORED or MODE_ERRORED.
 */
fun Context.hasUsageStatsPermission(uid: Int, pkgName: String): Boolean {
    return this.getAppOpsManager()?.unsafeCheckOpNoThrow(
        android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, uid, pkgName
    )?.let { opsResult ->
        if (opsResult == android.app.AppOpsManager.MODE_DEFAULT) {
            // With MODE_DEFAULT the app op defers to the permission: that of the caller inside a
            // binder call, else this app's own.
            this.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
        } else {
            opsResult == android.app.AppOpsManager.MODE_ALLOWED
        }
    } ?: false
}

fun Context.hasSecureSettingsPermission() : Boolean {
    return checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED
}

/**
 * Hands getInstance the application context rather than this context, whatever kind of Context the
 * call is made on.
 */
fun Context.getPluginDatabaseHelper(): PluginDatabaseHelper = PluginDatabaseHelper.getInstance(applicationContext)
