/*
 * Captures the screen through a reflective call on SemWindowManager and writes the result as a
 * JPEG to the Uri in ScreenshotSettings. checkPreConditions can probe with a 1x1 capture first.
 * doScreenShot then picks captureRect or captureDisplay from the settings, and both go through
 * bmpOrNull, screenshot and invokeScreenshot, each of which turns failures into null. A non-null,
 * non-empty bitmap is copied and passed to saveScreenshot, which streams it through saveToUri and
 * writeJpeg and maps failures to 1. BitmapUtil recycles each bitmap once a step is done with it.
 */
package app.screenshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.WindowManager
import com.samsung.android.view.SemWindowManager
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.StringJoiner
import kotlin.math.roundToInt

object ScreenshotTaker {
    /**
     * Returns 0 when a 1x1 probe capture succeeds, -50005 when the probe yields null, and -50006
     * when it yields a zero-sized bitmap, which the log ties to the secure layer policy.
     */
    fun checkPreConditions(): Int {
        Log.d("GameScreenshot", "checkPreConditions")
        invokeScreenshot(1999, Rect(0, 0, 1, 1), 1, 1)?.also {
            if (BitmapUtil.isInvalidBitmap(it)) {
                Log.e("GameScreenshot", "checkPreConditions SECURE_LAYER_POLICY")
                return -50006
            }
            // The probe bitmap is only a test, so it is freed right away.
            BitmapUtil.recycleBitmap(it)
        } ?: run {
            Log.e("GameScreenshot", "checkPreConditions PRE_SCREENSHOT_FAILED")
            return -50005
        }
        return 0
    }

    /**
     * Returns the time read just before capturing when the save reports 0, otherwise -1. Because
     * result starts at 1, an invalid capture or any exception also yields -1.
     */
    fun doScreenShot(context: Context, screenshotSettings: ScreenshotSettings): Long {
        Log.d("GameScreenshot", "doScreenShot : +++ ")
        var result = 1
        var screenShotEndDate = -1L
        try {
            screenShotEndDate = System.currentTimeMillis()
            val currentImage = if (screenshotSettings.rect != null)
                captureRect(context, 1999, screenshotSettings.rect)
            else
                captureDisplay(context, 1999, ((screenshotSettings.resolution ?: 100) * 0.01f))
            if (BitmapUtil.isInvalidBitmap(currentImage)) {
                Log.e("GameScreenshot", "doScreenShot : screen capture failed for security policy")
            } else {
                currentImage?.also {
                    result = saveScreenshot(
                        context,
                        it.copy(it.config, false),
                        screenshotSettings
                    )
                    BitmapUtil.recycleBitmap(it)
                }
            }
        } catch (e: Exception) {
            Log.e("GameScreenshot", "Exception in taking screenshot.. ", e)
        }
        Log.d("GameScreenshot", "doScreenShot -----: $result")
        return if (result == 0) screenShotEndDate else -1
    }

    /**
     * Whatever saveToUri returns or throws, the image is recycled afterwards, and exceptions
     * become 1.
     */
    fun saveScreenshot(
        context: Context,
        image: Bitmap,
        screenshotSettings: ScreenshotSettings
    ): Int {
        return try {
            saveToUri(context, image, screenshotSettings)
        } catch (e: Exception) {
            Log.e("GameScreenshot", "exception ", e)
            1 // 1: Failed
        }.also {
            BitmapUtil.recycleBitmap(image)
        }
    }

    fun saveToUri(
        context: Context,
        image: Bitmap,
        screenshotSettings: ScreenshotSettings
    ): Int {
        // use closes the stream even if writeJpeg throws; a null stream from the resolver gives 1.
        return context.contentResolver.openOutputStream(screenshotSettings.imageUri)?.use {
            writeJpeg(image, it)
        } ?: 1 // 1: no output stream
    }

    fun writeJpeg(image: Bitmap, output: OutputStream): Int {
        // Quality 100 is the highest JPEG setting. flush and fd.sync push the bytes to storage
        // before 0 is reported.
        return if (image.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
            output.flush()
            (output as FileOutputStream).fd.sync()
            Log.d("GameScreenshot", "image.getByteCount() : ${image.byteCount}")
            0 // 0: OK
        } else {
            Log.e("GameScreenshot", "saveBitmapToJPG:: Fail to create capture image file!!")
            1 // 1: Failed
        }
    }

    /**
     * Scales the real display size by quality and rounds, so 1080x2340 at 0.5 gives 540x1170. The
     * Rect passed on is empty.
     */
    fun captureDisplay(context: Context, displayId: Int, quality: Float): Bitmap? {
        val orientation = getWindowManager(context).defaultDisplay.rotation
        val point = Point()
        getWindowManager(context).defaultDisplay.getRealSize(point)
        val width = (point.x * quality).roundToInt()
        val height = (point.y * quality).roundToInt()
        Log.d(
            "GameScreenshot",
            StringJoiner(", ", "takeScreenshot{", "}")
                .add(displayId.toString())
                .add(width.toString())
                .add(height.toString())
                .add(orientation.toString())
                .add("point=${point.x}x${point.y}")
                .add("quality=$quality")
                .toString()
        )
        return bmpOrNull(orientation, displayId, Rect(), width, height)
    }

    fun captureRect(context: Context, displayId: Int, rect: Rect): Bitmap? {
        val orientation = context.resources.configuration.orientation
        // The capture size is the rect's own size, with no scaling applied.
        val width = rect.width()
        val height = rect.height()
        Log.d(
            "GameScreenshot",
            StringJoiner(", ", "takeScreenshot{", "}")
                .add(displayId.toString())
                .add(width.toString())
                .add(height.toString())
                .add(orientation.toString())
                .add("rect=${rect.toShortString()}")
                .toString()
        )
        return bmpOrNull(orientation, displayId, rect, width, height)?.also {
            Log.d("GameScreenshot", "SUCCEED{${it.width}, ${it.height}}")
        }
    }

    fun bmpOrNull(
        orientation: Int,
        displayId: Int,
        rect: Rect,
        width: Int,
        height: Int
    ): Bitmap? {
        // Only OutOfMemoryError is handled here, because other exceptions are already turned into
        // null by invokeScreenshot.
        return try {
            screenshot(displayId, rect, width, height)
        } catch (error: OutOfMemoryError) {
            Log.e("GameScreenshot", error.toString())
            null
        }
    }

    fun screenshot(displayId: Int, rect: Rect, width: Int, height: Int): Bitmap? {
        Log.i(
            "GameScreenshot",
            StringJoiner(", ", "screenshot{", "}")
                .add(displayId.toString())
                .add(width.toString())
                .add(height.toString())
                .add(rect.toString())
                .toString()
        )
        return invokeScreenshot(displayId, rect, width, height)
    }

    fun invokeScreenshot(displayId: Int, rect: Rect, width: Int, height: Int): Bitmap? {
        return try {
            // The screenshot method is looked up by its exact parameter list and made accessible.
            // A missing method, an invoke failure or a null result cast to Bitmap all land in the
            // catch and yield null.
            SemWindowManager.getInstance().run {
                javaClass.getDeclaredMethod(
                    "screenshot",
                    Int::class.java,
                    Int::class.java,
                    Boolean::class.java,
                    Rect::class.java,
                    Int::class.java,
                    Int::class.java,
                    Boolean::class.java
                ).apply { isAccessible = true }
                    .invoke(
                        this,
                        0,
                        displayId,
                        false,
                        rect,
                        width,
                        height,
                        false
                    ) as Bitmap
            }
        } catch (error: Exception) {
            Log.e("GameScreenshot", "screenshot $error")
            null
        }
    }

    fun getWindowManager(context: Context) =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    object BitmapUtil {
        fun recycleBitmap(bitmap: Bitmap?) {
            try {
                // Null and already recycled bitmaps are skipped, so a second call on the same
                // bitmap does nothing.
                if (bitmap != null && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            } catch (e: Exception) {
                Log.e("BitmapUtil", "recycle $e")
            }
        }

        fun isInvalidBitmap(bitmap: Bitmap?): Boolean {
            // A bitmap with zero or negative width or height counts as invalid, the same as null.
            return bitmap == null || bitmap.width <= 0 || bitmap.height <= 0
        }
    }
}
