package obrevia.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Draws this [Drawable] into a new [Bitmap] with the supplied [width], [height] and [config].
 *
 * If this drawable is a [BitmapDrawable] and the configuration matches, the wrapped bitmap is returned (or scaled
 * to match the given [width] and [height]).
 * In other cases, the bounds of this drawable are preserved while the [width] and [height] specified in the arguments
 * are used for the internal bitmap.
 */
public fun Drawable.toBitmap(
    width: Int = intrinsicWidth,
    height: Int = intrinsicHeight,
    config: Bitmap.Config? = null,
): Bitmap {
    // With no config asked for, or a matching one, the wrapped bitmap is reused instead of
    // redrawn. At equal size the caller gets the very object the drawable holds.
    if (this is BitmapDrawable && (config == null || bitmap.config == config)) {
        return if (width == bitmap.width && height == bitmap.height) {
            bitmap
        } else {
            Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
    }

    // The edges are copied into locals because setBounds below rewrites the bounds before they are
    // put back.
    val oldBounds = bounds
    val left = oldBounds.left
    val top = oldBounds.top
    val right = oldBounds.right
    val bottom = oldBounds.bottom

    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))
    setBounds(left, top, right, bottom)
    return bitmap
}
