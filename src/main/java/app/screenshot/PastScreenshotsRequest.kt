package app.screenshot

import com.google.gson.annotations.SerializedName

/**
 * Request of gameplugins_get_screenshots: how many past seconds of captures to return, -1 for all.
 */
data class PastScreenshotsRequest(
    @SerializedName(value = "seconds")
    val seconds: Int = 0
)
