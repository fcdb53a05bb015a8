package game.brightness

import android.content.Context
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.util.Log
import app.plugin.callback.PluginCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * API definition to enable auto brightness, retrieve/set screen brightness and determine if auto brightness is enabled
 */
object BrightnessFeature : PluginCallback {
    private const val TAG = "ObreVia-BrightnessFeature"

    /**
     * Set only by a successful settings write, so a pause restores values only after this object
     * has changed them.
     */
    private var restorePending = false

    // Brightness state saved on resume, restored on pause
    private var initialBrightness = -1
    private var initialAutoBrightness = false

    override fun onTouchLock(context: Context) {
        // do nothing
    }

    override fun onGameStopped(context: Context, pluginName: String?) {
        Log.d(TAG, "onPause $pluginName")
        if (restorePending) { // only restore what we overwrote
            Log.d(TAG, "onPause restoring brightness")
            // The restore skips a write when the value already matches.
            if (initialBrightness != getBrightnessAbsolute(context)) {
                setBrightnessAbsolute(context, initialBrightness)
                Log.i(TAG, "onPause restoring brightness to $initialBrightness")
            }

            if (initialAutoBrightness != isAutoBrightnessEnabled(context)) {
                enableAutoBrightness(context, initialAutoBrightness)
                Log.i(TAG, "onPause restoring autoBrightness to $initialAutoBrightness")
            }
        }
        // Must stay after the restore calls: they set the flag again when they write, and this
        // clears it.
        restorePending = false
    }

    override fun onGameStarted(context: Context, pluginName: String?) {
        Log.d(TAG, "onResume $pluginName")

        // Overwrites the snapshot on every resume. A pause then restores to the values read here.
        initialAutoBrightness = isAutoBrightnessEnabled(context)
        initialBrightness = getBrightnessAbsolute(context)
        Log.d(TAG, "onResume saving initialAutoBrightnessState=$initialAutoBrightness, initialBrightness=$initialBrightness")
    }

    override fun onPluginDisconnected(context: Context, pluginName: String?) {
        // do nothing
    }

    override fun onTouchUnlock(context: Context) {
        // do nothing
    }

    /**
     * Enables/disables auto-brightness.
     *
     * @param enable Boolean true to enable auto-brightness, false otherwise
     * @return Boolean true if the setting was successfully changed else false.
     */
    fun enableAutoBrightness(context: Context, enable: Boolean): Boolean {
        Log.d(TAG, "enableAutoBrightness enable=$enable")
        if (!canWriteSettings(context)) return false
        val success = Settings.System.putInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                if (enable) Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC else Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        )
        if (success) {
            restorePending = true
        }
        Log.d(TAG, "enableAutoBrightness enable=$enable, success=$success")
        return success
    }

    /**
     * Returns brightness information in a JSON Object Format
     *
     * @return Json object that contains
     * screen_brightness -> int, -1 if it could not be read
     *
     * gameplugins_is_auto_brightness_enabled -> boolean true if auto brightness is enabled
     *
     * successful -> boolean true if success
     */
    fun getBrightnessState(context: Context?): String {
        val brightnessState = JSONObject()
        try {
            // Preset so that a null context or a JSONException yields {"successful":false}.
            brightnessState.put("successful", false)
            if (context != null) {
                val brightness = getBrightnessAbsolute(context)
                brightnessState.put("screen_brightness", brightness)
                // Reported even when brightness could not be read; success depends only on the
                // brightness value.
                brightnessState.put("gameplugins_is_auto_brightness_enabled", isAutoBrightnessEnabled(context))
                if (brightness != -1) {
                    brightnessState.put("successful", true)
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "getBrightness ", e)
        }
        return brightnessState.toString()
    }

    /**
     * Returns the raw screen brightness setting
     *
     * @return Int brightness, or -1 if the setting was not found
     */
    fun getBrightnessAbsolute(context: Context): Int {
        Log.d(TAG, "getBrightnessAbsolute ")
        // Stays -1 when the setting is missing, and callers treat -1 as unreadable.
        var brightness = -1
        try {
            brightness = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: SettingNotFoundException) {
            Log.d(TAG, "getBrightness $e")
        }
        return brightness
    }

    private fun canWriteSettings(context: Context): Boolean {
        // The user's write-settings grant decides; ordinary apps never hold WRITE_SETTINGS as a
        // granted manifest permission.
        return Settings.System.canWrite(context)
    }

    /**
     * Function to determine if auto brightness is enabled
     *
     * @return true if auto brightness is enabled else false
     */
    fun isAutoBrightnessEnabled(context: Context): Boolean {
        // A missing mode setting counts as manual brightness.
        var autoBrightnessEnabled = false
        try {
            val autoBrightnessState = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
            autoBrightnessEnabled = autoBrightnessState == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        } catch (e: SettingNotFoundException) {
            Log.e(TAG, "isAutoBrightnessEnabled $e")
        }
        Log.d(TAG, "isAutoBrightnessEnabled $autoBrightnessEnabled")
        return autoBrightnessEnabled
    }

    /**
     * Function to set auto-brightness and/or screen brightness from a JSON string
     *
     * @return JSON string whose "successful" is true if all requested settings were applied, otherwise false
     */
    fun applyBrightnessSettings(context: Context, brightnessPluginInfoJson: String?): String {
        val result = JSONObject()
        try {
            result.put("successful", false)
            // A null input parses as an empty object. No key is applied and the result is still
            // successful.
            val brightnessInfo = JSONObject(brightnessPluginInfoJson ?: "{}")
            var success = true
            if (brightnessInfo.has("gameplugins_auto_brightness_enable")) {
                // A value that is neither a boolean nor a "true"/"false" string reads as false,
                // which disables auto-brightness.
                val autoBrightnessToSet = brightnessInfo.optBoolean("gameplugins_auto_brightness_enable")
                success = enableAutoBrightness(context, autoBrightnessToSet)
            }

            if (brightnessInfo.has("screen_brightness")) {
                // A non-integer value throws here and leaves "successful" false, though
                // auto-brightness may already have been applied.
                val brightnessSettingToSet = brightnessInfo.getInt("screen_brightness")
                // The setter goes first so it runs even when the auto-brightness write failed. The
                // reverse order would short-circuit and skip it.
                success = setBrightnessAbsolute(context, brightnessSettingToSet) && success
            }
            result.put("successful", success)
        } catch (e: JSONException) {
            Log.e(TAG, "setBrightness ", e)
        }
        return result.toString()
    }

    fun setBrightnessAbsolute(context: Context, brightness: Int): Boolean {
        Log.d(TAG, "setBrightnessAbsolute brightness=$brightness")
        if (!canWriteSettings(context)) return false
        val success = Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
        if (success) {
            restorePending = true
        }

        Log.d(TAG, "setBrightnessAbsolute $brightness, $success")
        return success
    }
}
