/*
 * Caches contexts for other packages by package name, in a synchronized map shared by all callers.
 * getPackageContext fills the map on a miss. evictContext and clearCache drop entries so that
 * later calls create fresh contexts.
 */
package app.obrevia

import android.content.Context
import android.content.pm.PackageManager
import java.util.Collections
import java.util.LinkedHashMap

object PackageContextCache {
    private val contextCache: MutableMap<String?, Context?> = Collections.synchronizedMap(LinkedHashMap())
    fun getPackageContext(obreViaContext: Context, gamePkg: String): Context? {
        var packageContext = contextCache.get(gamePkg)
        // A stored null reads the same as a missing key, so a package that failed before is tried
        // again on every call.
        if (packageContext == null) {
            try {
                packageContext = obreViaContext.createPackageContext(gamePkg, 0)
            } catch (e: SecurityException) {
                AnalyticsLogger.logException(e)
                packageContext = null
            } catch (e: PackageManager.NameNotFoundException) {
                packageContext = null
            }
            contextCache[gamePkg] = packageContext
        }
        return packageContext
    }

    @JvmStatic
    fun clearCache() {
        contextCache.clear()
    }

    @JvmStatic
    fun evictContext(packageName: String?) {
        if (packageName == null) return
        contextCache.remove(packageName)
    }
}
