/*
 * Holds the stored captures returned for a screenshots query, or null.
 */
package app.screenshot

/**
 * Reply to gameplugins_get_screenshots: the stored captures, or null when none match.
 */
class GroupScreenshotCaptureResponse {
    var capturesList: List<ScreenshotCaptureResponse>? = null
}
