/*
 * Holds the target image Uri plus an optional scale percent or crop rectangle.
 */
package app.screenshot

import android.graphics.Rect
import android.net.Uri

data class ScreenshotSettings(val imageUri: Uri, val resolution: Int?, val rect: Rect?)
