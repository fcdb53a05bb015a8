/*
 * Holds the parameters of one periodic capture: the interval in milliseconds, an optional
 * resolution and an optional capture rectangle. toString feeds the start log.
 */
package app.screenshot

import android.graphics.Rect
import com.google.gson.annotations.SerializedName

/**
 * Gson reads these fields under the snake_case keys; resolution and rect stay null when absent.
 */
data class ScreenshotRequest(
    @SerializedName(value = "screenshot_interval")
    val intervalInMsec: Int = 1000,
    @SerializedName(value = "screenshot_resolution")
    val resolution: Int? = null,
    @SerializedName(value = "screenshot_rect")
    val rect: Rect? = null
) {
    override fun toString(): String {
        return "ScreenshotRequest(intervalInMSec=$intervalInMsec, resolution=$resolution, rect=$rect)"
    }
}
