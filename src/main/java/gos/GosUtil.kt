/*
 * Sends feature commands to the game service through GosServiceManager. Each JSON reply counts as
 * success only when its "successful" field is true. setFeatureAccessibility also records the last
 * accepted feature CSV in the prefs. The SIOP check reads the process-cached global data, so it
 * gives false until that data has been written or read in this process. The version check compares
 * a dotted version with a platform property packed as one integer.
 */
package gos

import android.content.Context
import android.util.Log
import app.obrevia.DeviceChecks
import app.obrevia.ObreViaPrefs
import org.json.JSONException
import org.json.JSONObject

/**
 * Thin layer over [GosServiceManager] for the feature commands, and the One UI version checks.
 */
object GosUtil {
    private const val TAG = "ObreVia-GosUtil"
    private const val FEATURE_SIOP_MODE = "siop_mode"

    /**
     * Tells GOS which features plugins may set. On success the sorted CSV is kept under
     * LAST_SET_FEATURES_ACCESSIBILITY, which the next call compares to find features to revert.
     */
    fun setFeatureAccessibility(context: Context, features: Set<String>, prefs: ObreViaPrefs): Boolean {
        // Sorting makes the CSV independent of set order, so {"b","a"} always gives "a,b".
        val csv = features.sorted().joinToString(",")
        val response = GosServiceManager.getInstance(context).setFeatureAccessibility(csv)
        Log.d(TAG, "setFeatureAccessibility: $csv -> $response")
        val success = isSuccessful(response)
        if (success) {
            prefs.putString("LAST_SET_FEATURES_ACCESSIBILITY", csv)
        }
        return success
    }

    /** Switches the given features on in the GOS global feature flags. */
    fun setGlobalData(context: Context, features: Set<String>): Boolean {
        val flags = JSONObject()
        for (feature in features) {
            // Each feature maps to {"enabled_by_user":true}; an empty set sends an empty object.
            flags.put(feature, buildActionJson(true, feature))
        }
        val response = GosServiceManager.getInstance(context).setGlobalData(flags)
        Log.d(TAG, "setGlobalData: $flags -> $response")
        return isSuccessful(response)
    }

    /** Asks GOS to report installs and uninstalls of these packages (MONITORED_APP_* events). */
    fun setMonitoredApps(context: Context, pkgNames: List<String>, prefs: ObreViaPrefs): Boolean {
        // Packages are joined in list order, so ["p.a","p.b"] becomes "p.a,p.b".
        val response = GosServiceManager.getInstance(context).setMonitoredApps(pkgNames.joinToString(","))
        return isSuccessful(response)
    }

    /** The flag object of one feature, e.g. {"enabled_by_user":false}. */
    fun buildActionJson(enabled: Boolean, feature: String): JSONObject {
        val action = JSONObject()
        action.put("enabled_by_user", enabled)
        Log.d(TAG, "buildActionJson: $feature $action")
        return action
    }

    /** Whether the device's GOS lists SIOP mode among its available features. */
    fun isSiopModeSupported(): Boolean =
        GosFeatures.isFeatureAvailable(GosFeatures.globalData, FEATURE_SIOP_MODE, GosFeatureMasks)

    /**
     * Whether the device's One UI version is at least [version] ("4.1", "5.1.1"). The platform
     * gives it as major * 10000 + minor * 100 + patch; no value (not One UI) gives false.
     */
    fun isPlatformAtLeast(version: String): Boolean {
        // Non-numeric or missing parts count as 0, so "4.x" needs 40000 and "5.1.1" needs 5*10000
        // + 1*100 + 1 = 50101.
        val parts = version.trim().split(".").map { it.trim().toIntOrNull() ?: 0 }
        val required = parts.getOrElse(0) { 0 } * 10000 + parts.getOrElse(1) { 0 } * 100 + parts.getOrElse(2) { 0 }
        val current = DeviceChecks.getSystemProperty("ro.build.version.oneui", "0").toIntOrNull() ?: 0
        Log.d(TAG, "isPlatformAtLeast: $version current=$current")
        // current is 0 when the property is absent or not a number, and 0 always returns false.
        return current > 0 && current >= required
    }

    private fun isSuccessful(response: String?): Boolean {
        if (response == null) return false
        return try {
            // A null reply, unparsable text or a missing "successful" field all count as failure.
            JSONObject(response).optBoolean("successful")
        } catch (e: JSONException) {
            Log.e(TAG, "reply is not JSON: $response")
            false
        }
    }
}
