// Test-side host: the device state that a phone gives the app before its process starts (a
// Samsung One UI device, the host apps that the app binds). Each area adds its own host installer
// (host/GosHost.kt, ...) and one call line in install().
package host

import android.app.Application
import app.obrevia.ObreViaPrefs
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

object Device {
    /** Called by TestObreViaApplication.onCreate before the app's own onCreate. */
    @JvmStatic
    fun install(app: Application) {
        // A new process: no prefs singleton of an earlier run (tests share one class loader)
        ObreViaPrefs.instance = null
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setBrand("samsung")
        ShadowSystemProperties.override("ro.build.version.oneui", "50100")
        // binds to the app's own services create them and deliver their binders, as a phone does
        System.setProperty("robolectric.bindRealServices", "true")
        // host installers, one line each:
        GosHost.install(app)
        AccountHost.install(app)
        StoreHost.install(app)
        PluginServiceHost.install(app)
        // the app itself came from the store (main screen's install-source gate)
        app.packageManager.setInstallerPackageName(app.packageName, "com.sec.android.app.samsungapps")
    }
}
