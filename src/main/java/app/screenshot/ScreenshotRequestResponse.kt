/*
 * Result flag serialized by Gson under the key "successful", false by default.
 */
package app.screenshot

import com.google.gson.annotations.SerializedName

data class ScreenshotRequestResponse(
    @SerializedName(value = "successful") var successful: Boolean = false
) {
    override fun toString(): String {
        return "ScreenshotRequestResponse(successful=$successful)"
    }
}
