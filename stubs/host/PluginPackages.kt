// Stand-in plugin apps: packages installed on the device that declare themselves game plugins
// (the gamelabs_game_plugin flag and gamelabs_* meta-data), installed from the Samsung store.
// Frame Counter is installed (the store lists a newer version); Night Light is only in the store.
package host

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import org.robolectric.Shadows.shadowOf

object PluginPackages {
    const val FRAME_COUNTER = "host.plugin.framecounter"
    const val NIGHT_LIGHT = "host.plugin.nightlight"
    const val STORE_INSTALLER = "com.sec.android.app.samsungapps"

    @JvmStatic
    fun install(app: Application) {
        installPlugin(app, FRAME_COUNTER, "Frame Counter", 100L, "1.0.0", Bundle().apply {
            putBoolean("gamelabs_game_plugin", true)
            putString("gamelabs_min_version", "5.0.0")
            putString("gamelabs_gos_min_version", "4.0.0")
            putString("gamelabs_plugin_main_screen", "$FRAME_COUNTER.MainActivity")
            putInt("gamelabs_sdk_version_code", 1)
            putString("gamelabs_gos_features_used", "gfi")
            putString("gamelabs_gos_features_optional", "dfs")
            putString("gamelabs_plugin_feature_used", "floating_settings")
            putFloat("gamelabs_plugin_precondition_one_ui", 5.0f)
        })
    }

    /** Installs one plugin package from the store with its manifest meta-data. */
    @JvmStatic
    fun installPlugin(app: Application, pkg: String, label: String, versionCode: Long, versionName: String, metaData: Bundle) {
        val appInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            this.metaData = metaData
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            this.versionName = versionName
            longVersionCode = versionCode
            applicationInfo = appInfo
        })
        app.packageManager.setInstallerPackageName(pkg, STORE_INSTALLER)
        // a plain icon of its own colour
        pm.setApplicationIcon(pkg, ColorDrawable(Color.rgb(0x20 + (pkg.hashCode() and 0x7f), 0x60, 0xC0)))
    }
}
