package app.obrevia

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.graphics.drawable.toBitmap

object BitmapUtils {
    private const val TAG = "ObreVia-BitmapUtils"

    /**
     * A null drawable leaves the buffer untouched. Otherwise the image is stretched to exactly the
     * buffer's width and height, ignoring aspect ratio.
     */
    fun drawDrawableInto(buffer: Bitmap, drawable: Drawable?) {
        drawable?.let {
            val bitmap: Bitmap = if (it is BitmapDrawable) {
                Log.d(TAG, "respondWithBundle drawableBadge is BitmapDrawable")
                it.bitmap
            } else {
                it.toBitmap()
            }
            // Filtering is on, so scaling smooths the image instead of picking nearest pixels.
            val resizedBitmap = Bitmap.createScaledBitmap(bitmap, buffer.width, buffer.height, true)
            val canvas = Canvas(buffer)
            canvas.drawBitmap(resizedBitmap, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
            // A BitmapDrawable's own bitmap, which createScaledBitmap returns as is at the same
            // size, is still the drawable's, so only the bitmaps made here are recycled.
            if (it !is BitmapDrawable) bitmap.recycle()
            if (resizedBitmap !== bitmap) resizedBitmap.recycle()
        }
    }
}
