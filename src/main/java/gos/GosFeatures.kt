/*
 * Caches the game service's global data in the prefs and in a process-wide field. writeGlobalData
 * stores a reply only when it is marked successful, and readGlobalData loads the stored copy back
 * and refreshes the field. isFeatureAvailable looks a name up in the available-features CSV of
 * whatever data it is given. Code that reads globalData directly sees null until one of those two
 * methods has run in this process.
 */
package gos

import android.util.Log
import app.obrevia.ObreViaPrefs
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the reply of the GOS command `get_global_data` in the prefs and answers which features
 * the device's GOS offers.
 */
object GosFeatures {
    private const val TAG = "ObreVia-GosFeatures"
    const val PREF_GLOBAL_DATA = "GOS_GLOBAL_DATA"

    /** The global data last written or read in this process. */
    @Volatile
    var globalData: JSONObject? = null
        private set

    /**
     * Stores a successful `get_global_data` reply. Replies without `"successful": true` (such as
     * the `"{}"` given while unbound) leave the stored data as it was.
     */
    fun writeGlobalData(data: String?, prefs: ObreViaPrefs) {
        val json = parse(data)
        if (json == null || !json.optBoolean("successful")) {
            Log.w(TAG, "writeGlobalData: not stored, $data")
            return
        }
        prefs.putString(PREF_GLOBAL_DATA, data)
        globalData = json
        Log.d(TAG, "writeGlobalData: stored")
    }

    /** The stored global data; an empty object when none was stored. */
    fun readGlobalData(prefs: ObreViaPrefs): JSONObject {
        // A missing or unparsable pref returns a fresh empty object and leaves globalData
        // unchanged.
        val json = parse(prefs.getString(PREF_GLOBAL_DATA, null)) ?: return JSONObject()
        globalData = json
        return json
    }

    fun isFeatureAvailable(globalData: JSONObject?, feature: String, keyType: GosFeatureMasks): Boolean {
        val available = globalData?.optString(keyType.availableKey, "") ?: return false
        // Both sides are trimmed, so "a, siop_mode" matches "siop_mode".
        return available.split(",").any { it.trim() == feature.trim() }
    }

    private fun parse(data: String?): JSONObject? {
        if (data.isNullOrEmpty()) return null
        return try {
            JSONObject(data)
        } catch (e: JSONException) {
            Log.e(TAG, "global data is not JSON: $data", e)
            null
        }
    }
}
