package app.update

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the result of a request to show a notification.
 */
data class NotificationShowResponse (
    /**
     * The integer id of the notification, -1 by default.
     */
    @SerializedName("gameplugins_int_id") var notificationId: Int = -1,

    /**
     * The string id that was associated with the shown notification.
     */
    @SerializedName("gameplugins_string_id") var notificationIdStr: String? = null,

    /**
     * true if "show" was successful.
     */
    @SerializedName("successful") var successful: Boolean = false,
)
