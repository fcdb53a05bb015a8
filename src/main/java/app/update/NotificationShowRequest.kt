package app.update

import app.launch.IntentSpec
import com.google.gson.annotations.SerializedName

/**
 * Data class representing a request to show a notification.
 */
data class NotificationShowRequest(
    /**
     * The string id that will be associated with the shown notification.
     */
    @SerializedName("gameplugins_string_id") var notificationIdStr: String = "",

    /**
     * The importance of the notification.
     */
    @SerializedName("gameplugins_importance_id") var importance: Int = 2,

    /**
     * The package name of the caller, should be filled in by this application.
     */
    @SerializedName("package_name") var callerPkgName: String = "",

    /**
     * The properties of the notification to show.
     */
    @SerializedName("gameplugins_builder") var builder: Builder? = null,
) {
    /**
     * A data class that mimics the Android Notification builder properties.
     */
    data class Builder(
        @SerializedName("gameplugins_ongoing") var ongoing: Boolean = false,
        @SerializedName("gameplugins_auto_cancel") var autoCancel: Boolean = false,
        @SerializedName("gameplugins_set_shown_when") var setShownWhen: Boolean = true,
        @SerializedName("gameplugins_small_icon") var smallIcon: Int = 0,

        @SerializedName("gameplugins_style") var style: Int = 1,
        @SerializedName("gameplugins_big_text_style") var bigTextStyle: BigTextStyle? = null,

        @SerializedName("gameplugins_content_title") var contentTitle: String? = null,
        @SerializedName("gameplugins_content_text") var contentText: String? = null,

        @SerializedName("gameplugins_content_intent_action") var contentIntentAction: String? = null,
        @SerializedName("content_pending_intent") var contentPendingIntent: PendingIntentSpec? = null,

        @SerializedName("gameplugins_delete_intent_action") var deleteIntentAction: String? = null,
        @SerializedName("delete_pending_intent") var deletePendingIntent: PendingIntentSpec? = null,

        @SerializedName("gameplugins_actions") var actions: List<Action> = emptyList(),
    )

    /**
     * A data class that mimics a Notification action.
     */
    data class Action(
        @SerializedName("gameplugins_icon") val icon: Int = 0,
        @SerializedName("gameplugins_title") val title: String? = null,

        @SerializedName("gameplugins_intent_action") val intentAction: String? = null,
        @SerializedName("pending_intent") val pendingIntent: PendingIntentSpec? = null
    )

    /**
     * A class that specifies the properties of an Android PendingIntent.
     */
    class PendingIntentSpec(
        @SerializedName("request_code") val requestCode: Int = 0,
        @SerializedName("intent") val intent: IntentSpec? = null,
        @SerializedName("flags") val flags: Int = 0,
        @SerializedName("type") val type: Int = 1
    )

    /**
     * A data class that mimics the Android NotificationCompat BigTextStyle notification
     * style properties.
     */
    data class BigTextStyle(
        @SerializedName("gameplugins_big_text") var bigText: String? = null,
        @SerializedName("gameplugins_big_content_title") var bigContentTitle: String? = null,
    )
}
