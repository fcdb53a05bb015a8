/*
 * Connects plugins to the settings provider in two ways. Observers are created under the object
 * lock and kept in a map with their package and event type. They run on a private handler thread
 * and look up the plugin's listener only when a change arrives, and unregister, unregisterAll and
 * release remove them. The static get and set commands take a JSON parameter, split each URI into
 * table and name, and answer with a JSON string. They report a bad parameter or a non-settings URI
 * as unsuccessful instead of throwing.
 */
package settings

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.util.Log
import gos.PluginPackageListenerMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Settings-provider values for plugins: observers that tell a plugin when a setting changes
 * (event 12 for a Settings.System key, event 14 for the plugin's own settings URIs), and the
 * get/set commands. A URI is content://settings/<system|secure|global>/<name>.
 */
class ProviderSettingsUtil(
    private val context: Context,
    private val listeners: PluginPackageListenerMap
) {
    /**
     * Started at construction and running until release; every observer callback runs on this
     * thread, not on the main thread.
     */
    private val thread = HandlerThread("ObreVia-ProviderSettings").apply { start() }
    private val handler = Handler(thread.looper)
    /** Each observer with the package and event type it tells. */
    private val observers = mutableMapOf<ContentObserver, Pair<String, Int>>()

    /** Tells the plugin (event 12) when the Settings.System key changes. */
    @Synchronized
    fun registerKey(settingKey: String, pkg: String) {
        observe(Settings.System.getUriFor(settingKey), pkg, 12) {
            // An unset key reads as null, and putting null into a JSONObject drops the key, so the
            // plugin then gets {}.
            JSONObject().put(settingKey, Settings.System.getString(context.contentResolver, settingKey)).toString()
        }
    }

    /** Tells the plugin (event 14) when one of the URIs changes. */
    @Synchronized
    fun registerUris(uris: List<String>, pkg: String) {
        for (uri in uris) {
            observe(Uri.parse(uri), pkg, 14) {
                // readValue throws for a URI outside the settings tables; inside onChange that is
                // caught and logged, so such a URI never yields an event.
                JSONObject().put(KEY_URI, uri).put(KEY_VALUE, readValue(context.contentResolver, uri)).toString()
            }
        }
    }

    /**
     * Called only from the synchronized register methods, which guard the observers map.
     */
    private fun observe(uri: Uri, pkg: String, eventType: Int, payload: () -> String) {
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                try {
                    // The payload is built only when the package still has a listener for this
                    // event type, because the safe call skips evaluating its argument on null.
                    listeners[eventType][pkg]?.onEvent(eventType, payload())
                } catch (e: Exception) {
                    Log.w(TAG, "onChange $uri $e")
                }
            }
        }
        // notifyForDescendants is false, so only changes to this exact URI are reported.
        context.contentResolver.registerContentObserver(uri, false, observer)
        observers[observer] = pkg to eventType
    }

    @Synchronized
    fun unregisterAll() {
        observers.keys.forEach { context.contentResolver.unregisterContentObserver(it) }
        observers.clear()
    }

    /** Stops the package's observers for the event type (12 or 14); other packages keep theirs. */
    @Synchronized
    fun unregister(pkg: String, eventType: Int) {
        // filterValues returns a copy, so removing entries from observers while walking its keys
        // is allowed.
        observers.filterValues { it == pkg to eventType }.keys.forEach {
            context.contentResolver.unregisterContentObserver(it)
            observers.remove(it)
        }
    }

    fun release() {
        unregisterAll()
        // quitSafely lets callbacks already queued finish before the thread stops.
        thread.quitSafely()
    }

    companion object {
        private const val TAG = "ObreVia-ProviderSettingsUtil"
        private const val KEY_URIS = "gameplugins_settings_provider_uris"
        private const val KEY_VALUES = "gameplugins_settings_provider_values"
        private const val KEY_URI = "gameplugins_settings_provider_uri"
        private const val KEY_VALUE = "gameplugins_settings_provider_value"

        /** {"gameplugins_settings_provider_uris": [uri, ...]} -> {"gameplugins_settings_provider_values": {uri: value}, "successful": true} */
        @JvmStatic
        fun getProviderSettings(context: Context, json: String?): String {
            val result = JSONObject().put("successful", false)
            try {
                // A null parameter, or one without the URI list, returns the unsuccessful result
                // untouched.
                val uris = JSONObject(json ?: return result.toString()).optJSONArray(KEY_URIS) ?: return result.toString()
                val values = JSONObject()
                for (i in 0 until uris.length()) {
                    val uri = uris.getString(i)
                    // JSONObject.NULL keeps an unset setting in the reply, where a plain null
                    // would drop the key.
                    values.put(uri, readValue(context.contentResolver, uri) ?: JSONObject.NULL)
                }
                result.put(KEY_VALUES, values).put("successful", true)
            } catch (e: JSONException) {
                Log.e(TAG, "getProviderSettings $e")
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "getProviderSettings $e")
            }
            return result.toString()
        }

        /** {"gameplugins_settings_provider_values": {uri: value}} -> {"successful": true} when every value was written. */
        @JvmStatic
        fun setProviderSettings(context: Context, json: String?): String {
            val result = JSONObject().put("successful", false)
            try {
                val values = JSONObject(json ?: return result.toString()).optJSONObject(KEY_VALUES) ?: return result.toString()
                var written = true
                for (uri in values.keys()) {
                    // The write is called first, so a failure never short-circuits later writes.
                    // For example, with two URIs where the first fails, the second is still
                    // written and the result is false.
                    written = writeValue(context.contentResolver, uri, values.getString(uri)) && written
                }
                result.put("successful", written)
            } catch (e: JSONException) {
                Log.e(TAG, "setProviderSettings $e")
            } catch (e: RuntimeException) {
                // SecurityException or IllegalArgumentException: no permission or not a settings URI
                Log.e(TAG, "setProviderSettings $e")
            }
            return result.toString()
        }

        private fun tableAndName(uri: String): Pair<String, String> {
            val segments = Uri.parse(uri).pathSegments
            require(Uri.parse(uri).authority == "settings" && segments.size == 2) { "not a settings URI: $uri" }
            return segments[0] to segments[1]
        }

        private fun readValue(resolver: ContentResolver, uri: String): String? {
            val (table, name) = tableAndName(uri)
            return when (table) {
                "system" -> Settings.System.getString(resolver, name)
                "secure" -> Settings.Secure.getString(resolver, name)
                "global" -> Settings.Global.getString(resolver, name)
                else -> throw IllegalArgumentException("unknown settings table $table")
            }
        }

        private fun writeValue(resolver: ContentResolver, uri: String, value: String): Boolean {
            val (table, name) = tableAndName(uri)
            return when (table) {
                "system" -> Settings.System.putString(resolver, name, value)
                "secure" -> Settings.Secure.putString(resolver, name, value)
                "global" -> Settings.Global.putString(resolver, name, value)
                else -> throw IllegalArgumentException("unknown settings table $table")
            }
        }
    }
}
