package app.update

import app.launch.IntentSpec
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Data class representing a request to show a notification.
 */
data class NotificationShowRequest(
    /**
     * The string id that will be associated with the shown notification.
     */
    @JsonName("gameplugins_string_id") var notificationIdStr: String = "",

    /**
     * The importance of the notification.
     */
    @JsonName("gameplugins_importance_id") var importance: Int = 2,

    /**
     * The package name of the caller, should be filled in by this application.
     */
    @JsonName("package_name") var callerPkgName: String = "",

    /**
     * The properties of the notification to show.
     */
    @JsonName("gameplugins_builder") var builder: Builder? = null,
) {
    /**
     * A data class that mimics the Android Notification builder properties.
     */
    data class Builder(
        @JsonName("gameplugins_ongoing") var ongoing: Boolean = false,
        @JsonName("gameplugins_auto_cancel") var autoCancel: Boolean = false,
        @JsonName("gameplugins_set_shown_when") var setShownWhen: Boolean = true,
        @JsonName("gameplugins_small_icon") var smallIcon: Int = 0,

        @JsonName("gameplugins_style") var style: Int = 1,
        @JsonName("gameplugins_big_text_style") var bigTextStyle: BigTextStyle? = null,

        @JsonName("gameplugins_content_title") var contentTitle: String? = null,
        @JsonName("gameplugins_content_text") var contentText: String? = null,

        @JsonName("gameplugins_content_intent_action") var contentIntentAction: String? = null,
        @JsonName("content_pending_intent") var contentPendingIntent: PendingIntentSpec? = null,

        @JsonName("gameplugins_delete_intent_action") var deleteIntentAction: String? = null,
        @JsonName("delete_pending_intent") var deletePendingIntent: PendingIntentSpec? = null,

        @JsonName("gameplugins_actions") var actions: List<Action> = emptyList(),
    )

    /**
     * A data class that mimics a Notification action.
     */
    data class Action(
        @JsonName("gameplugins_icon") val icon: Int = 0,
        @JsonName("gameplugins_title") val title: String? = null,

        @JsonName("gameplugins_intent_action") val intentAction: String? = null,
        @JsonName("pending_intent") val pendingIntent: PendingIntentSpec? = null
    )

    /**
     * A class that specifies the properties of an Android PendingIntent.
     */
    class PendingIntentSpec(
        @JsonName("request_code") val requestCode: Int = 0,
        @JsonName("intent") val intent: IntentSpec? = null,
        @JsonName("flags") val flags: Int = 0,
        @JsonName("type") val type: Int = 1
    )

    /**
     * A data class that mimics the Android NotificationCompat BigTextStyle notification
     * style properties.
     */
    data class BigTextStyle(
        @JsonName("gameplugins_big_text") var bigText: String? = null,
        @JsonName("gameplugins_big_content_title") var bigContentTitle: String? = null,
    )
}
