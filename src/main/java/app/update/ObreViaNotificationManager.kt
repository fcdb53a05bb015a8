/*
 * Builds every notification the service posts, on two channels created on demand, and keeps a
 * process-wide registry of plugin notifications keyed by caller package and then by string id.
 * Plugin requests arrive as JSON. Each gets a numeric id from a counter starting at 3000, unless
 * its string id was shown before, in which case the old id is reused. Clicks and dismissals come
 * back as service intents whose extras carry both ids, and reach the plugin's listener as event
 * 13. initialize must run first, or the fallback click intents and the panel tap intent are not
 * created.
 */
package app.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import android.provider.Settings
import android.util.Log
import app.events.CodeEvent
import app.events.EventBus
import app.obrevia.GsonHolder
import app.util.getNotificationManager
import com.google.gson.JsonSyntaxException
import com.samsung.android.game.gamelab.ui.permission.PermissionRequestActivity
import com.samsung.android.game.obrevia.R
import gos.EventListenerView
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The service's notifications: the foreground notification (2000), the notifications plugins show
 * through gameplugins_show_notification (their clicks reach the plugin as event 13), the
 * record-audio permission notification and the floating panel (overlay) notification.
 */
object ObreViaNotificationManager {
    /** Builds the intent that starts the service; notification clicks are sent to it. */
    interface IntentProvider {
        fun createIntent(): Intent
    }

    private const val TAG = "ObreVia-NotificationManager"
    /**
     * These ids are fixed for the app's own notifications. Counter-assigned plugin ids start above
     * them at 3000.
     */
    private const val RECORD_AUDIO_ID = 2001
    private const val OVERLAY_ID = 2002
    private const val FIRST_PLUGIN_ID = 3000
    private const val SERVICE_CHANNEL = "obrevia_service"
    private const val PLUGIN_CHANNEL = "obrevia_plugins"
    private const val ACTION_PLUGIN_CLICK = "INTENT_ACTION_PLUGIN_NOTIFICATION_CLICK"
    private const val ACTION_OBREVIA_CLICK = "INTENT_ACTION_OBREVIA_NOTIFICATION_CLICK"
    private const val EXTRA_PKG = "package_name"
    private const val EXTRA_STRING_ID = "gameplugins_string_id"
    private const val EXTRA_INT_ID = "gameplugins_int_id"
    private const val EXTRA_INTENT_ACTION = "gameplugins_intent_action"
    private const val EXTRA_DELETED = "gameplugins_deleted"
    private const val EXTRA_CLICK_TYPE = "click_type"
    /**
     * This click type travels in the hidden-panel notice's intent and is matched in
     * onObreViaNotificationClick.
     */
    private const val CLICK_FLOATING_SHOW = 2

    private var intentProvider: IntentProvider? = null
    private var listeners: EventListenerView? = null
    /**
     * It is volatile so a write in updateForegroundState is visible to later reads in
     * updateOverlayNotification on any thread.
     */
    @Volatile
    private var foreground = false
    private val nextId = AtomicInteger(FIRST_PLUGIN_ID)

    /** Shown plugin notifications: caller package -> (string id -> response). */
    private val pluginNotifications = ConcurrentHashMap<String, MutableMap<String, NotificationShowResponse>>()

    /**
     * Until this runs, clickIntent returns null and click events find no listeners to deliver to.
     */
    fun initialize(provider: IntentProvider, eventListeners: EventListenerView) {
        intentProvider = provider
        listeners = eventListeners
    }

    private fun createChannels(context: Context) {
        // Called before each post. Registering a channel id that already exists does not add a
        // second channel.
        val manager = context.getNotificationManager() ?: return
        manager.createNotificationChannel(
            NotificationChannel(SERVICE_CHANNEL, context.getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW)
        )
        manager.createNotificationChannel(
            NotificationChannel(PLUGIN_CHANNEL, context.getString(R.string.plugin_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    /** The foreground notification of the service (id 2000). */
    fun buildNotification(context: Context): Notification {
        createChannels(context)
        return Notification.Builder(context, SERVICE_CHANNEL)
            .setSmallIcon(R.drawable.icon_gameplugins_sb_0)
            .setContentTitle(context.getString(R.string.service_notification_title))
            .setContentText(context.getString(R.string.service_notification_text))
            .setOngoing(true)
            .build()
    }

    fun updateForegroundState(context: Context, isForeground: Boolean) {
        Log.d(TAG, "updateForegroundState $isForeground")
        foreground = isForeground
    }

    /** Cancels every notification of the service but the foreground one, which stopForeground removes. */
    fun cancelAll(context: Context) {
        val manager = context.getNotificationManager() ?: return
        // Walks a copy of the keys, since each call may remove its package from the map.
        for (pkg in pluginNotifications.keys.toList()) {
            removePluginNotification(context, pkg, null)
        }
        manager.cancel(RECORD_AUDIO_ID)
        manager.cancel(OVERLAY_ID)
    }

    /**
     * Click dismissals can leave a package with an empty map, so empty entries are filtered out
     * here.
     */
    fun getPluginPackages(): Collection<String> = pluginNotifications.filterValues { it.isNotEmpty() }.keys

    /**
     * Shows a plugin's notification (NotificationShowRequest JSON); the same string id replaces
     * the plugin's earlier notification. Answers a NotificationShowResponse.
     */
    fun showNotification(context: Context, caller: String, json: String?): String {
        val gson = GsonHolder.gson
        // Malformed JSON is caught as null. Gson also returns null for a null or empty string, so
        // all of these end in the default response.
        val request = try {
            gson.fromJson(json, NotificationShowRequest::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        val builder = request?.builder
        // Without a builder or a non-empty string id, nothing is posted and an empty
        // NotificationShowResponse is returned.
        if (request == null || builder == null || request.notificationIdStr.isEmpty()) {
            Log.w(TAG, "showNotification bad request from $caller: $json")
            return gson.toJson(NotificationShowResponse())
        }
        // The caller argument replaces any package named in the JSON.
        request.callerPkgName = caller
        val shown = pluginNotifications.getOrPut(caller) { ConcurrentHashMap() }
        // A known string id keeps its numeric id, so notify replaces the old notification. For
        // example, showing "score" twice posts both times under 3000 if it was the first request.
        val id = shown[request.notificationIdStr]?.notificationId ?: nextId.getAndIncrement()
        createChannels(context)
        // A non-zero smallIcon is read as a resource in the caller's package; 0 falls back to the
        // service's own icon.
        val n = Notification.Builder(context, PLUGIN_CHANNEL)
            .setSmallIcon(
                if (builder.smallIcon != 0) Icon.createWithResource(caller, builder.smallIcon)
                else Icon.createWithResource(context, R.drawable.icon_gameplugins_sb_0)
            )
            .setOngoing(builder.ongoing)
            .setAutoCancel(builder.autoCancel)
            .setShowWhen(builder.setShownWhen)
            .setContentTitle(builder.contentTitle)
            .setContentText(builder.contentText)
        builder.bigTextStyle?.let {
            n.setStyle(Notification.BigTextStyle().bigText(it.bigText).setBigContentTitle(it.bigContentTitle))
        }
        (pendingIntentOf(context, builder.contentPendingIntent)
            ?: clickIntent(context, id * 8, caller, request.notificationIdStr, id, builder.contentIntentAction, false))
            ?.let { n.setContentIntent(it) }
        (pendingIntentOf(context, builder.deletePendingIntent)
            ?: clickIntent(context, id * 8 + 1, caller, request.notificationIdStr, id, builder.deleteIntentAction, true))
            ?.let { n.setDeleteIntent(it) }
        // A PendingIntent the plugin supplies wins over the service click intent. Request codes
        // are spaced eight per id: id*8 for content, +1 for delete, +2 onward for actions. For id
        // 3000 that gives 24000, 24001, 24002 and so on. Distinct codes keep the PendingIntents
        // apart, because intents that differ only in extras would otherwise match.
        builder.actions.forEachIndexed { i, action ->
            val pi = pendingIntentOf(context, action.pendingIntent)
                ?: clickIntent(context, id * 8 + 2 + i, caller, request.notificationIdStr, id, action.intentAction, false)
            @Suppress("DEPRECATION")
            n.addAction(Notification.Action.Builder(Icon.createWithResource(caller, action.icon), action.title, pi).build())
        }
        val manager = context.getNotificationManager()
        // The id was already taken from the counter. It is returned with false, but the registry
        // is not updated, so a retry with the same string id gets a new id.
        if (manager == null || !manager.areNotificationsEnabled()) {
            Log.w(TAG, "showNotification notifications off for $caller")
            return gson.toJson(NotificationShowResponse(id, request.notificationIdStr, false))
        }
        manager.notify(id, n.build())
        val response = NotificationShowResponse(id, request.notificationIdStr, true)
        // Recorded only after notify, so status queries and cancels see only posted notifications.
        shown[request.notificationIdStr] = response
        return gson.toJson(response)
    }

    /** The caller's shown notifications (NotificationStatusResponse JSON). */
    fun getNotificationStatus(caller: String): String =
        GsonHolder.gson.toJson(NotificationStatusResponse(pluginNotifications[caller]?.values?.toList() ?: emptyList(), 1))

    /** Cancels the notification named by gameplugins_string_id, or all of the caller's without one. */
    fun cancelNotification(context: Context, caller: String, json: String?): String {
        // Unparsable JSON, like a missing or empty key, leaves stringId null, which cancels all of
        // the caller's notifications.
        val stringId = json?.let {
            try {
                JSONObject(it).optString(EXTRA_STRING_ID).ifEmpty { null }
            } catch (e: Exception) {
                null
            }
        }
        // Evaluated before removal. This is true when the caller has entries and either all were
        // requested or the named id exists; an unknown package gives false.
        val known = pluginNotifications[caller]?.let { stringId == null || it.containsKey(stringId) } ?: false
        removePluginNotification(context, caller, stringId)
        return JSONObject().put("successful", known).toString()
    }

    /** Cancels one (stringId) or all (null) notifications of a plugin. */
    fun removePluginNotification(context: Context, pkg: String, stringId: String?) {
        val shown = pluginNotifications[pkg] ?: return
        val manager = context.getNotificationManager()
        // An unknown string id yields an empty list, so nothing is cancelled.
        val removed = if (stringId == null) shown.values.toList() else listOfNotNull(shown[stringId])
        for (r in removed) {
            // If the manager is unavailable, the entries are still dropped from the registry.
            manager?.cancel(r.notificationId)
            shown.remove(r.notificationIdStr)
        }
        // Removing the emptied package lets getPluginPackages and cancelAll skip it.
        if (shown.isEmpty()) pluginNotifications.remove(pkg)
    }

    private fun pendingIntentOf(context: Context, spec: NotificationShowRequest.PendingIntentSpec?): PendingIntent? {
        // Null here, for a missing spec or intent, makes the caller fall back to clickIntent.
        val intent = spec?.intent?.toIntent() ?: return null
        // FLAG_IMMUTABLE is OR-ed into whatever flags the plugin sent, so the plugin cannot get a
        // mutable PendingIntent.
        val flags = spec.flags or PendingIntent.FLAG_IMMUTABLE
        // Types 1 to 4 choose activity, broadcast, service or foreground service. Any other value
        // gives null and the fallback.
        return when (spec.type) {
            1 -> PendingIntent.getActivity(context, spec.requestCode, intent, flags)
            2 -> PendingIntent.getBroadcast(context, spec.requestCode, intent, flags)
            3 -> PendingIntent.getService(context, spec.requestCode, intent, flags)
            4 -> PendingIntent.getForegroundService(context, spec.requestCode, intent, flags)
            else -> null
        }
    }

    private fun clickIntent(
        context: Context, requestCode: Int, pkg: String, stringId: String, id: Int, intentAction: String?, deleted: Boolean
    ): PendingIntent? {
        // Without initialize, no service intent exists, and the notification gets no content or
        // delete intent from here.
        val intent = intentProvider?.createIntent() ?: return null
        intent.action = ACTION_PLUGIN_CLICK
        intent.putExtra(EXTRA_PKG, pkg)
        intent.putExtra(EXTRA_STRING_ID, stringId)
        intent.putExtra(EXTRA_INT_ID, id)
        intent.putExtra(EXTRA_INTENT_ACTION, intentAction)
        intent.putExtra(EXTRA_DELETED, deleted)
        // FLAG_UPDATE_CURRENT refreshes the extras when the same request code is reused by a
        // re-show of that id.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /** A click on (or dismissal of) a plugin notification: event 13 to that plugin. */
    fun onPluginNotificationClick(intent: Intent) {
        val pkg = intent.getStringExtra(EXTRA_PKG) ?: return
        val stringId = intent.getStringExtra(EXTRA_STRING_ID)
        val deleted = intent.getBooleanExtra(EXTRA_DELETED, false)
        val event = JSONObject()
            .put(EXTRA_STRING_ID, stringId)
            .put(EXTRA_INT_ID, intent.getIntExtra(EXTRA_INT_ID, -1))
            .put(EXTRA_INTENT_ACTION, intent.getStringExtra(EXTRA_INTENT_ACTION))
            .put(EXTRA_DELETED, deleted)
        // A dismissal forgets that string id. The emptied package map stays, and getPluginPackages
        // filters it out.
        if (deleted && stringId != null) {
            pluginNotifications[pkg]?.remove(stringId)
        }
        // Listener exceptions are logged and swallowed, so intent handling goes on.
        try {
            listeners?.listeners?.get(pkg)?.onEvent(13, event.toString())
        } catch (e: Exception) {
            Log.w(TAG, "onPluginNotificationClick $pkg $e")
        }
    }

    /** A click on one of the app's own notifications. */
    fun onObreViaNotificationClick(intent: Intent) {
        // Only the floating-show type is handled; it posts CodeEvent 30001 asynchronously.
        when (intent.getIntExtra(EXTRA_CLICK_TYPE, 0)) {
            CLICK_FLOATING_SHOW -> EventBus.postAsync(CodeEvent(30001))
            else -> Log.w(TAG, "onObreViaNotificationClick unknown $intent")
        }
    }

    /** Asks the user for the recording permissions (a plugin's recording needs RECORD_AUDIO). */
    fun showRecordAudioPermissionNotification(context: Context) {
        createChannels(context)
        val intent = Intent(context, PermissionRequestActivity::class.java)
            .setAction("INTENT_ACTION_PERMISSIONS_RECORDING_ALL")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val n = Notification.Builder(context, PLUGIN_CHANNEL)
            .setSmallIcon(R.drawable.icon_gameplugins_sb_0)
            .setContentTitle(context.getString(R.string.record_audio_permission_title))
            .setContentText(context.getString(R.string.record_audio_permission_text))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, RECORD_AUDIO_ID, intent, PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Uses fixed id 2001, so repeated calls update one notification instead of stacking.
        context.getNotificationManager()?.notify(RECORD_AUDIO_ID, n)
    }

    /**
     * During a game, tells the user why the floating panel is not shown: no overlay permission
     * (tap: the permission screen) or the panel hidden (tap: show it again).
     */
    fun updateOverlayNotification(context: Context, hasPermission: Boolean, isOn: Boolean) {
        val manager = context.getNotificationManager() ?: return
        // This cancels when there is nothing to explain or no game is in the foreground. For
        // example, hasPermission true, isOn false and foreground true posts the hidden-panel
        // notice.
        if (hasPermission && isOn || !foreground) {
            manager.cancel(OVERLAY_ID)
            return
        }
        createChannels(context)
        // A missing permission outranks a hidden panel, both for the tap target and for the texts.
        val contentIntent = if (!hasPermission) {
            PendingIntent.getActivity(
                context, OVERLAY_ID,
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            // The tap returns to the service as an own-notification click of type 2. Without
            // initialize, the notice has no tap action.
            intentProvider?.createIntent()?.let {
                it.action = ACTION_OBREVIA_CLICK
                it.putExtra(EXTRA_CLICK_TYPE, CLICK_FLOATING_SHOW)
                PendingIntent.getService(context, OVERLAY_ID, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }
        val n = Notification.Builder(context, PLUGIN_CHANNEL)
            .setSmallIcon(R.drawable.icon_gameplugins_sb_0)
            .setContentTitle(context.getString(if (!hasPermission) R.string.overlay_permission_title else R.string.floating_hidden_title))
            .setContentText(context.getString(if (!hasPermission) R.string.overlay_permission_text else R.string.floating_hidden_text))
            .setContentIntent(contentIntent)
            .build()
        manager.notify(OVERLAY_ID, n)
    }
}
