/*
 * Routes string-named JSON commands from plugin callers to the recording, screenshot,
 * floating-settings, brightness, plugin-database and GOS features, and packs each feature's answer
 * into a JSON string. executeJsonCommand is the single entry point. It picks a handler by command
 * name, and each handler parses jsonParam itself, with Gson or org.json, falling back to defaults
 * or a failure object when parsing fails. Unknown names without the gameplugins_ prefix are
 * forwarded to GosServiceManager, while unknown gameplugins_ names are logged and answered with
 * null. The running-game helpers form a chain: game package names from GOS are split, matched
 * against running processes and tasks, and then serialized.
 */
package app.obrevia.bridge

import android.Manifest
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ActivityManager.RunningTaskInfo
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import app.screenshot.GroupScreenshotCaptureResponse
import app.screenshot.ScreenshotFeature
import app.screenshot.PastScreenshotsRequest
import app.screenshot.ScreenshotRequest
import app.screenshot.ScreenshotRequestResponse
import app.update.ObreViaNotificationManager
import app.obrevia.GsonHolder
import app.obrevia.PackageUtils
import settings.ProviderSettingsUtil
import dispatch.GameEventDispatcher
import app.util.canDrawOverlays
import app.util.canWriteSystemSettings
import app.util.getActivityManager
import app.util.hasSecureSettingsPermission
import com.google.gson.JsonSyntaxException
import com.samsung.android.game.obrevia.service.ObreViaService
import com.samsung.android.game.gamelab.ui.permission.PermissionRequestActivity
import floating.settings.FloatingSettings
import floating.settings.FloatingSettingsEvent
import game.brightness.BrightnessFeature
import gos.GosServiceManager
import gos.EventListenerView
import com.samsung.android.app.semIsFreeform
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import recording.RecordSettings
import recording.RecordingFeature
import recording.Recordings

internal object ObreViaJsonCommands {
  private const val TAG_METHODS = "ObreVia-MethodsForJsonCommand"
  private const val TAG_RECORDING = "ObreVia-RecordingFeature"

  /**
   * Returns the JSON reply for command. The reply is null when command is null, when the handler
   * has nothing to return, or when the command is unknown and prefixed gameplugins_. The calling
   * identity is cleared only for gameplugins_ commands, and -1L marks that nothing was cleared, so
   * the restore after dispatch runs only for those commands. Example: "get_flipcount_fps" only
   * logs and returns null, while a name such as "some_query" goes to GosServiceManager.requestData
   * with jsonParam unchanged.
   */
  @JvmStatic
  fun executeJsonCommand(
    pluginHost: ObreViaService.PluginHost,
    caller: String,
    command: String?,
    jsonParam: String?,
  ): String? {
    val context = pluginHost.getContext()
    // A null command returns before any identity is cleared, so nothing needs restoring.
    command ?: return null
    // Plugin commands run with this service's own identity instead of the caller's
    val token =
      if (command.startsWith("gameplugins_")) {
        Binder.clearCallingIdentity()
      } else -1L
    val response = when (command) {
      "gameplugins_get_floating_settings_status" -> getPluginSettings(context, caller)
      "gameplugins_update_floating_settings" ->
        updateGlobalSettings(
          context,
          caller,
          jsonParam,
          pluginHost.getListenerMap(17),
        )
      "gameplugins_get_plugin_state" -> getPluginState(context, jsonParam)

      "gameplugins_secure_resolve_package" -> launchPackageFromSecureFolder(context, jsonParam, true)

      "gameplugins_request_recording_permissions" -> {
        // Only opens the permission screen, and the reply is null whether or not the launch
        // worked. FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity.
        try {
          val i = Intent(context, PermissionRequestActivity::class.java)
          i.action = "INTENT_ACTION_PERMISSIONS_RECORDING_ALL"
          i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          context.startActivity(i)
        } catch (e: java.lang.Exception) {
          Log.e(TAG_RECORDING, "respondWithJson: $command", e)
        }
        null
      }
      "gameplugins_get_run_game_list" -> getRunGameInfoList(context)
      "gameplugins_get_run_game_info_list" -> getRunGameInfoList(context, true)
      "gfi_feature_supported", "limit_bg_network_supported", "clear_bg_process_supported" ->
        getFeatureSupported(context, command)
      "get_flipcount_fps" -> {
        Log.e(TAG_METHODS, "Use of deprecated API flip count")
        null
      }
      "limit_bg_network", "clear_bg_process" -> null
      "gameplugins_get_notifications" -> pluginHost.getForegroundNotifier().getNotificationStatus(caller)
      "gameplugins_cancel_notification" -> pluginHost.getForegroundNotifier().cancelNotification(context, caller, jsonParam)
      "gameplugins_get_recordings" -> getRecordings(context, caller, jsonParam)
      "gameplugins_recorder_start" -> {
        // startRecord runs later on the main thread, so the status returned just below is read
        // before recording has begun. startRecord's own return value is dropped.
        Handler(Looper.getMainLooper()).post {
          startRecord(context, pluginHost.getForegroundNotifier(), caller, jsonParam)
        }
        getRecordStatus(caller)
      }
      "gameplugins_recorder_stop" -> stopRecord(caller)
      "gameplugins_screenshot_start" -> {
        // Capture starts later on the main thread, and startCapture's success reply is discarded,
        // so this caller always gets null.
        Handler(Looper.getMainLooper()).post {
          startCapture(pluginHost.getListenerMap(15), context, caller, jsonParam)
        }
        null
      }
      "gameplugins_screenshot_stop" -> {
        stopScreenshots(caller)
        null
      }
      "gameplugins_get_screenshots" -> getGroupScreenshots(caller, jsonParam)
      "gameplugins_recorder_get_status" -> getRecordStatus(caller)
      "gameplugins_get_provider_settings" -> ProviderSettingsUtil.getProviderSettings(context, jsonParam)
      "gameplugins_set_provider_settings" -> ProviderSettingsUtil.setProviderSettings(context, jsonParam)
      "gameplugins_set_screen_brightness" -> BrightnessFeature.applyBrightnessSettings(context, jsonParam)
      "gameplugins_get_screen_brightness" -> BrightnessFeature.getBrightnessState(context)
      "get_game_list" -> getGamePackageNames(context)
      "gameplugins_get_permissions" -> getPermissions(context)
      "gameplugins_get_all_installed_plugins_list" -> getAllInstalledPlugins(context)
      "gameplugins_secure_launch_package" -> launchPackageFromSecureFolder(context, jsonParam)
      "gameplugins_is_game" -> isGame(context, jsonParam)
      "gameplugins_firebase_event" -> null
      "gameplugins_show_notification" -> {
        pluginHost.getForegroundNotifier().showNotification(
          context.applicationContext,
          caller,
          jsonParam,
        )
      }
      "gameplugins_request_close_system_dialogs" -> {
        try {
          val gson = GsonHolder.gson
          // The event is serialized once, and the same string goes to every listener.
          val floatingSettingsEvent = FloatingSettingsEvent(5, null)
          val eventString = gson.toJson(floatingSettingsEvent)
          // Notify every floating settings listener except the caller itself
          pluginHost.getListenerMap(17).listeners?.forEach {
            if (!it.key.equals(caller)) {
              it.value?.onEvent(17, eventString)
            }
          }
          Log.i(TAG_RECORDING, "respondWithJson: $command")
        } catch (e: java.lang.Exception) {
          Log.e(TAG_RECORDING, "respondWithJson: $command", e)
        }
        null
      }

      else -> {
        // Names without the prefix are treated as GOS data queries. Any new gameplugins_ command
        // must therefore be added above, or it will only be logged and answered with null.
        if (!command.startsWith("gameplugins_")) {
          val gosManager = GosServiceManager.getInstance(context)
          gosManager.requestData(command, jsonParam)
        } else {
          Log.w(TAG_METHODS, "respondWithJson unknown command $command")
          null
        }
      }
    }
    // Restores the caller's identity only when it was cleared above, so later code on this binder
    // thread sees the original caller again.
    if (token != -1L) {
      Binder.restoreCallingIdentity(token)
    }
    return response
  }

  /**
   * Joins process names with commas into a package_names string. A null list gives null, and an
   * empty list gives an empty string value. Example: processes com.x and com.y give
   * {"package_names":"com.x,com.y"}.
   */
  fun processListToJson(list: List<RunningAppProcessInfo>?): String? {
    if (list == null) return null
    val json = JSONObject()
    val processNames = list.map { info ->
      info.processName
    }.joinToString(separator = ",")
    try {
      json.put("package_names", processNames)
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "processListToJson: ", e)
      return null
    }
    return json.toString()
  }

  /**
   * Same shape as processListToJson, but built from plugin database package names.
   * getAllInstalledPlugins uses it for its reply.
   */
  fun packageListToJson(list: List<PluginDbItem>?): String? {
    if (list == null) return null
    val json = JSONObject()
    val packageNames = list.map { info ->
      info.packageName
    }.joinToString(separator = ",")
    try {
      json.put("package_names", packageNames)
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "processListToPkgJson: ", e)
      return null
    }
    return json.toString()
  }

  /**
   * Starts screenshot capture for caller, registered through requestMap, using a default
   * ScreenshotRequest when jsonParam is null or malformed. Returns a serialized
   * ScreenshotRequestResponse whose successful flag is true only when the feature returns 0.
   */
  fun startCapture(
    requestMap: EventListenerView,
    context: Context,
    caller: String,
    jsonParam: String?,
  ): String {
    val gson = GsonHolder.gson
    var request: ScreenshotRequest? = null
    try {
      // Gson returns null for a null string, and syntax errors are swallowed here. Both cases end
      // in the default request below.
      request = gson.fromJson(jsonParam, ScreenshotRequest::class.java)
    } catch (e: JsonSyntaxException) {
    }
    val result = ScreenshotFeature.startRecording(requestMap, context, caller, request ?: ScreenshotRequest())
    val jsonResult = "{}"
    try {
      val requestResponse = ScreenshotRequestResponse()
      requestResponse.successful = result == 0
      return gson.toJson(requestResponse)
    } catch (e: JSONException) {
      Log.e(TAG_METHODS, "startRecord $e")
    }
    return jsonResult
  }

  /**
   * Starts recording for caller with the parsed RecordSettings, which are passed through as null
   * when jsonParam is bad. Returns the status as JSON, or null if the feature throws.
   */
  fun startRecord(context: Context, manager: ObreViaNotificationManager, caller: String, jsonParam: String?): String? {
    Log.d(TAG_RECORDING, "startRecord: ")
    val gson = GsonHolder.gson
    var recordSettings: RecordSettings? = null
    try {
      recordSettings = gson.fromJson(jsonParam, RecordSettings::class.java)
    } catch (e: JsonSyntaxException) {
      Log.e(TAG_RECORDING, "startRecord: ", e)
    }
    try {
      val status = RecordingFeature.startRecord(context, caller, recordSettings)
      Log.d(TAG_RECORDING, "startRecord: status json ${status.errorCode}")
      // 2002: recording needs the audio permission
      if (status.errorCode == 2002) {
        Log.i(TAG_RECORDING, "startRecord: Need permision of recording audio, show notification")
        manager.showRecordAudioPermissionNotification(context)
      }
      // The status is returned even for the audio-permission error, so the caller sees the error
      // code as well as the notification.
      val recordStatus = gson.toJson(status)
      Log.d(TAG_METHODS, "startRecord  recordStatus=$recordStatus")
      return recordStatus
    } catch (e: java.lang.Exception) {
      Log.e(TAG_RECORDING, "startRecord: exception ", e)
    }
    return null
  }

  /**
   * Stops screenshot capture for caller and reports successful only when the feature returns 0. If
   * anything throws, the reply is the empty object {}.
   */
  fun stopScreenshots(caller: String): String {
    Log.d(TAG_METHODS, "stopCapturingScreenshots  $caller")
    val jsonResult = "{}"
    val gson = GsonHolder.gson
    try {
      val result = ScreenshotFeature.stopRecordFor(caller)
      val requestResponse = ScreenshotRequestResponse()
      requestResponse.successful = result == 0
      return gson.toJson(requestResponse)
    } catch (e: Exception) {
      Log.e(TAG_METHODS, "stopRecord $e")
    }
    return jsonResult
  }

  /**
   * Stopping and reading the status sit in separate try blocks, so a failed stop still reports the
   * current status. The reply is null only when reading or serializing the status fails.
   */
  fun stopRecord(caller: String): String? {
    try {
      RecordingFeature.stopRecording(caller)
    } catch (e: java.lang.Exception) {
      Log.e(TAG_METHODS, "stopRecord $e")
    }
    try {
      val recordStatus = RecordingFeature.getRecordStatus(caller)
      Log.d(TAG_METHODS, "startRecord  recordStatus=$recordStatus")
      val gson = GsonHolder.gson
      return gson.toJson(recordStatus)
    } catch (e: java.lang.Exception) {
      Log.e(TAG_METHODS, "stopRecord $e")
    }
    return null
  }

  /**
   * Applies the parsed FloatingSettings for caller, passing null when jsonParam is bad, and hands
   * requestMap to the feature unchanged. On success it returns the new floating state through
   * getPluginSettings. A false result or an exception gives null.
   */
  fun updateGlobalSettings(context: Context, caller: String, jsonParam: String?, requestMap: EventListenerView?): String? {
    val gson = GsonHolder.gson
    var floatingSettings: FloatingSettings? = null
    try {
      floatingSettings = gson.fromJson(jsonParam, FloatingSettings::class.java)
    } catch (e: JsonSyntaxException) {
    }
    Log.d(TAG_METHODS, "updateGlobalPluginSettings $caller, $jsonParam")
    var updateResult = false
    try {
      updateResult = GameEventDispatcher.getInstance(context).getFloatingSettingsFeature().updatePluginSettings(caller, floatingSettings, requestMap)
    } catch (e: java.lang.Exception) {
      Log.e(TAG_METHODS, "updateGlobalPluginSettings $e")
    }
    return if (updateResult) {
      getPluginSettings(context, caller)
    } else {
      null
    }
  }

  /**
   * Strips all whitespace, then splits on commas, so " a, b " gives ["a","b"]. Null or empty input
   * gives null. A trailing comma leaves an empty entry, which no process name equals.
   */
  fun splitPackageNames(packageNames: String?): Array<String>? =
    if (TextUtils.isEmpty(packageNames)) null else packageNames?.replace(Regex("\\s+"), "")?.split(",")?.toTypedArray()

  /**
   * Keeps processes whose processName exactly equals a listed package, using a HashSet for the
   * lookups. A process named pkg:remote is not kept, and null on either input gives null.
   */
  fun filterRunningProcesses(
    runningAppProcesses: List<RunningAppProcessInfo>?,
    list: Array<String>?,
  ): List<RunningAppProcessInfo>? {
    if (runningAppProcesses == null || list == null) return null
    val set = list.toHashSet()
    return runningAppProcesses.filter { info ->
      set.contains(info.processName)
    }
  }

  /**
   * Matches tasks by the package of their base intent's component. A task without a component
   * yields null and is dropped.
   */
  fun filterRunningTasks(
    runningTasks: List<RunningTaskInfo>?,
    list: Array<String>?,
  ): List<RunningTaskInfo>? {
    if (runningTasks == null || list == null) return null
    val set = list.toHashSet()
    return runningTasks.filter { info ->
      set.contains(info.baseIntent.component?.packageName)
    }
  }

  /**
   * Asks GOS for the packages in the game category and returns its reply as is, or {} when GOS
   * returns null. Callers read the comma-separated package_names field from this reply.
   */
  fun getGamePackageNames(context: Context): String {
    val json = JSONObject()
    try {
      json.put("category_code", "game")
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "Exception : ", e)
    }
    val gosManager = GosServiceManager.getInstance(context)
    return gosManager.requestData("get_package_names", json.toString()) ?: "{}"
  }

  /**
   * Returns null when packing the plugin list fails or the list is null.
   */
  fun getAllInstalledPlugins(context: Context):String? {
    var result: String? = null
    try {
      val plugins = PluginDatabaseHelper.getInstance(context).getInstalledPlugins()
      result = packageListToJson(plugins)
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "getAllInstalledPluginList: ", e)
    }
    return result
  }

  /**
   * The command name is both the lookup key and the JSON key. For example,
   * clear_bg_process_supported gives {"clear_bg_process_supported":true} when the feature is
   * available.
   */
  fun getFeatureSupported(context: Context, feature: String): String? {
    Log.d(TAG_METHODS, "getFeatureSupported()")
    val support = PluginDatabaseHelper.getInstance(context).isFeatureAvailable(feature)
    var result: String? = null
    val json = JSONObject()
    try {
      json.put(feature, support)
      result = json.toString()
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "getFeatureSupported: ", e)
    }
    return result
  }

  /**
   * Serializes the caller's current floating state. updateGlobalSettings also uses it as its
   * success reply.
   */
  fun getPluginSettings(context: Context, caller: String): String? {
    val floatingSettingsStatus = GameEventDispatcher.getInstance(context).getFloatingSettingsFeature().getFloatingState(context, caller)
    val gson = GsonHolder.gson
    return gson.toJson(floatingSettingsStatus)
  }

  /**
   * A missing or malformed request falls back to 0 seconds, and any failure from the feature
   * returns {}.
   */
  fun getGroupScreenshots(caller: String, jsonParam: String?): String {
    val gson = GsonHolder.gson
    var movingScreenshotRequest: PastScreenshotsRequest? = null
    try {
      movingScreenshotRequest = gson.fromJson(jsonParam, PastScreenshotsRequest::class.java)
    } catch (e: JsonSyntaxException) {
    }
    Log.d(TAG_METHODS, "getGroupScreenshots::  $caller -> $jsonParam")
    try {
      val list = ScreenshotFeature.getPastScreenshots(movingScreenshotRequest?.seconds ?: 0)
      val captureResponse = GroupScreenshotCaptureResponse()
      captureResponse.capturesList = list
      return gson.toJson(captureResponse)
    } catch (e: java.lang.Exception) {
      Log.e(TAG_METHODS, "getGroupScreenshots $e")
    }
    return "{}"
  }

  /**
   * Reads package from {"package":...} and checks it against the GOS game list. successful stays
   * false, and is_game is absent, when the input is null, the package is blank, or any parsing
   * fails. Example: package com.a with game list "com.a,com.b" gives is_game true.
   */
  fun isGame(context: Context, str: String?): String {
    val json = JSONObject()
    try {
      json.put("successful", false)
      if (str == null) return json.toString()
      val jsonObject = JSONObject(str)
      val packageName = jsonObject.optString("package")
      if (packageName.isBlank()) return json.toString()
      val gameList = getGamePackageNames(context)
      val jsonObjectGame = JSONObject(gameList)
      val gamePackageNames = jsonObjectGame.optString("package_names")
      // The split does no whitespace trimming, unlike splitPackageNames, so only exact entries
      // match.
      val isGame = gamePackageNames.split(",").contains(packageName)
      json.put("is_game", isGame)
      json.put("successful", true)
    } catch (e: java.lang.Exception) {
      Log.e(TAG_METHODS, "getIsGame $e")
    }
    return json.toString()
  }

  /**
   * The keys are two gameplugins_ setting names plus the platform permission strings, and each
   * value is the current grant state.
   */
  fun getPermissions(context: Context): String {
    val permissions = JSONObject()
    try {
      permissions.put("gameplugins_permission_write_settings", context.canWriteSystemSettings())
      permissions.put("gameplugins_permission_write_secure_settings", context.hasSecureSettingsPermission())
      permissions.put(Manifest.permission.RECORD_AUDIO, RecordingFeature.hasRecordPermission(context))
      permissions.put(Manifest.permission.SYSTEM_ALERT_WINDOW, context.canDrawOverlays())
    } catch (e: JSONException) {
      Log.e(TAG_METHODS, "getPermissions ", e)
    }
    return permissions.toString()
  }

  /**
   * A null param looks up an empty package name. When no plugin row exists, enabled is null, and
   * JSONObject.put with a null value removes the key, so the reply holds only successful true.
   */
  fun getPluginState(context: Context, str: String?): String {
    val json = JSONObject()
    try {
      val packageName = str?.let { JSONObject(it).optString("package") } ?: ""
      json.put("successful", false)
      val pluginItem = PluginDatabaseHelper.getInstance(context).getPluginByPkgName(packageName)
      json.put("gameplugins_get_plugin_state", pluginItem?.enabled)
      json.put("successful", true)
    } catch (e: JSONException) {
      Log.d(TAG_METHODS, "getPluginState ", e)
    }
    return json.toString()
  }

  fun getRecordStatus(caller: String): String? {
    try {
      val recordStatus = RecordingFeature.getRecordStatus(caller)
      val gson = GsonHolder.gson
      return gson.toJson(recordStatus)
    } catch (e: java.lang.Exception) {
    }
    return null
  }

  /**
   * start and end default to 0 when they are absent, when jsonParam is null, or when parsing
   * fails. Example: {"start":100} gives the range (100, 0).
   */
  fun getRecordings(context: Context, caller: String, jsonParam: String?): String? {
    val timeRange = try {
      var start = 0L
      var end = 0L
      jsonParam?.let {
        val json = JSONObject(it)
        start = json.optLong("start")
        end = json.optLong("end")
      }
      Pair(start, end)
    } catch (e: Exception) {
      Log.e(TAG_METHODS, "getRecordings parse request - $e")
      Pair(0L, 0L)
    }
    val recordings = RecordingFeature.listRecordings(context, caller, timeRange.first, timeRange.second)
    val recordingsResponse = Recordings(recordings)
    return try {
      val gson = GsonHolder.gson
      val json = gson.toJson(recordingsResponse)
      Log.i(TAG_METHODS, "getRecordings $json")
      json
    } catch (e: Exception) {
      Log.e(TAG_METHODS, "getRecordings pack response - $e")
      null
    }
  }

  /**
   * Chains getGamePackageNames, splitPackageNames and the filters. The reply is null when GOS
   * gives an empty reply, no package_names, or an empty list. Without includeTaskInfo the reply is
   * the comma-joined process names; with it, each process also carries an isFreeform flag taken
   * from its matching task.
   */
  fun getRunGameInfoList(context: Context, includeTaskInfo: Boolean = false): String? {
    val gamePackageNames = getGamePackageNames(context)
    if (TextUtils.isEmpty(gamePackageNames.trim()) || "{}" == gamePackageNames) return null
    try {
      val packageNames = JSONObject(gamePackageNames).run {
        // return null here leaves the whole method, not just the run block, because run is inline.
        if (has("package_names")) getString("package_names") else return null
      }
      if (TextUtils.isEmpty(packageNames.trim())) return null
      val activityManager = context.getActivityManager()
      val runningAppProcesses = activityManager?.runningAppProcesses
      val list = splitPackageNames(packageNames)
      val runningGameProcesses = filterRunningProcesses(runningAppProcesses, list)
      if (includeTaskInfo) {
        // At most 50 tasks are read, so a game whose task lies beyond them is marked isFreeform
        // false.
        val runningTasks = activityManager?.getRunningTasks(50)
        val runningGameTasks = filterRunningTasks(runningTasks, list)
        return infoListToJson(runningGameProcesses, runningGameTasks)
      }
      return processListToJson(runningGameProcesses)
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "getRunGameInfoList: ", e)
    }
    return null
  }

  /**
   * Builds package_names as an array of {package_name, isFreeform} objects in process order,
   * unlike the comma string of processListToJson. A process with no task of the same package gets
   * isFreeform false. Null for either list gives null.
   */
  fun infoListToJson(
    processInfoList: List<RunningAppProcessInfo>?,
    taskInfoList: List<RunningTaskInfo>?,
  ): String? {
    if (processInfoList == null || taskInfoList == null) return null
    val json = JSONObject()
    val jsonArr = JSONArray()
    processInfoList.forEach {
      val jsonObject = JSONObject()
      val task = taskInfoList.find { task ->
        task.baseIntent.component?.packageName == it.processName
      }
      jsonObject.put("package_name", it.processName)
      jsonObject.put("isFreeform", task?.semIsFreeform() ?: false)
      jsonArr.put(jsonObject)
    }
    try {
      json.put("package_names", jsonArr)
    } catch (e: JSONException) {
      Log.e(TAG_RECORDING, "infoListToJson: ", e)
      return null
    }
    return json.toString()
  }

  /**
   * Reads package_name from the param. With resolve true, it only reports whether the package can
   * be launched in the secure folder. Otherwise it launches the package and reports whether that
   * worked. successful stays false on null input, a blank name, or any exception.
   */
  fun launchPackageFromSecureFolder(context: Context, str: String?, resolve: Boolean = false): String? {
    Log.d(TAG_METHODS, "launchPackageFromSecureFolder jsonParam $str")
    val json = JSONObject()
    try {
      json.put("successful", false)
      if (str == null) return json.toString()
      val jsonObject = JSONObject(str)
      val packageName = jsonObject.optString("package_name")
      if (packageName.isBlank()) return json.toString()

      if (resolve) {
        val found = PackageUtils.isLaunchableInSecureFolder(context, packageName)
        json.put("successful", found)
      } else if (PackageUtils.launchPackageFromSecureFolder(context, packageName)) {
        json.put("successful", true)
      }
    } catch (e: java.lang.Exception) {
      Log.e(TAG_METHODS, "launchPackageFromSecureFolder ", e)
    }
    return json.toString()
  }

}
