/*
 * Describes one stored capture by its file Uri and millisecond time stamp; toString prints both
 * for logs.
 */
package app.screenshot

/**
 * One stored capture: the content Uri of its JPEG and the time it was taken (ms).
 */
class ScreenshotCaptureResponse {
    var fileUri: String? = null
    var timeStamp: Long = 0L

    override fun toString(): String = "ScreenshotCaptureResponse(fileUri=$fileUri, timeStamp=$timeStamp)"
}
