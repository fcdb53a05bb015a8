// Test-side host for the settings and plugin-versions screens: an internal plugin app installed on
// the device, and its row in the app's plugin database as the store catalogue leaves it.
package host

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import app.obrevia.PluginUtil
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import org.robolectric.Shadows.shadowOf

object ScreensHost {
    /**
     * Puts the plugin on the device in two steps: a package carrying the game plugin flag for
     * Robolectric's package manager, then a database row marked installed and available.
     * storeVersionCode is stored apart from versionCode as the version the store offers, so a
     * caller can make the store look newer than the device.
     */
    fun installPlugin(context: Context, pkg: String, label: String, versionCode: Int, storeVersionCode: String) {
        // The app's start syncs the plugin database on a thread of its own: it is let finish first,
        // or it could add its own row for the package between the two steps below
        Device.awaitEarlierAppWork()
        val info = PackageInfo().apply {
            packageName = pkg
            // versionCode 3 gives versionName "1.0.3" and a long version code of 3.
            versionName = "1.0.$versionCode"
            longVersionCode = versionCode.toLong()
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                metaData = Bundle().apply { putBoolean(PluginUtil.GAME_PLUGIN_FLAG, true) }
            }
        }
        shadowOf(context.packageManager).installPackage(info)
        PluginDatabaseHelper.getInstance(context).addPlugin(PluginDbItem(label, pkg).apply {
            installed = 1
            available = 1
            availableVersionCode = storeVersionCode
            // The product id is six zeros before the version code: versionCode 12 gives
            // "00000012".
            productId = "000000$versionCode"
        })
    }
}
