// Test-side host: the device state that a phone gives the app before its process starts (a
// Samsung One UI device, the host apps that the app binds). Each area adds its own host installer
// (host/GosHost.kt, ...) and one call line in install().
package host

import android.app.Application
import app.obrevia.ObreViaPrefs
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

/**
 * Sets the device up for each new application, as a fresh process on a phone would see it.
 */
object Device {
    /** Called by TestObreViaApplication.onCreate before the app's own onCreate. */
    @JvmStatic
    fun install(app: Application) {
        // Runs first, so no leftover thread of an earlier test reaches the prefs singleton or the
        // FileProvider cache after they are reset.
        awaitEarlierAppWork()
        // A new process: no prefs singleton of an earlier run (tests share one class loader)
        ObreViaPrefs.instance = null
        // nor the FileProvider roots cached for an earlier run's data folders
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Build and the system properties report the device the app expects, before the app reads
        // them in its onCreate.
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setBrand("samsung")
        ShadowSystemProperties.override("ro.build.version.oneui", "50100")
        // binds to the app's own services create them and deliver their binders, as a phone does
        System.setProperty("robolectric.bindRealServices", "true")
        // host installers, one line each:
        GosHost.install(app)
        // Each installer sets up one host app for this test; GosHost goes first.
        AccountHost.install(app)
        StoreHost.install(app)
        PluginServiceHost.install(app)
        // the app itself came from the store (main screen's install-source gate)
        app.packageManager.setInstallerPackageName(app.packageName, "com.sec.android.app.samsungapps")
    }

    /**
     * Waits (up to 30 s) until no thread still runs background work of an earlier test's app that
     * would reach the singletons reset below: the start's plugin sync (ObreViaApplication), a plugin
     * list load (PluginFeatureAccess, PluginCatalogue) or a main-screen toggle waiting for its plugin
     * connection (InternalPluginsHolder). ScreensHost also calls it, so that the running app's own
     * start sync is done before a test adds plugin rows.
     */
    fun awaitEarlierAppWork() {
        // The wait is capped at 30 s; after that, install goes on even if such a thread is still
        // running.
        val end = System.currentTimeMillis() + 30000
        // A thread counts if any frame of its stack is in one of these classes. The caller is left
        // out, and so are application frames inside onCreate, so the start now under way does not
        // block itself.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().any { (thread, stack) ->
                thread !== Thread.currentThread() && stack.any {
                    (it.className == "com.samsung.android.game.obrevia.ObreViaApplication" && it.methodName != "onCreate") ||
                        it.className.startsWith("obrevia.plugin.PluginFeatureAccess") ||
                        it.className.startsWith("obrevia.plugin.PluginCatalogue") ||
                        it.className.startsWith("app.plugin.InternalPluginsHolder")
                }
            }) Thread.sleep(20)
    }
}
