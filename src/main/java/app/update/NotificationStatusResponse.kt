package app.update

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the status of the active notifications.
 */
data class NotificationStatusResponse (
    /**
     * The active notifications.
     */
    @SerializedName("gameplugins_active_notifications") val activeNotifications: List<NotificationShowResponse> = ArrayList(),

    /**
     * The version, -1 by default.
     */
    @SerializedName("gameplugins_version") var version: Int = -1
)
