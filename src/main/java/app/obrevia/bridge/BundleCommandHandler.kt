/*
 * Answers named commands, given as a command string plus an optional parameter Bundle, with a
 * result Bundle or null. The two package commands read "package_name" from the parameters. The
 * game-data command gathers a label, a badged PNG icon and the install time into one Bundle, and
 * frees its temporary bitmaps along the way. The sound command hands out a RecordingFeature stream
 * only to callers on a resource allow-list.
 */
package app.obrevia.bridge

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.samsung.android.game.obrevia.R
import app.obrevia.BitmapUtils
import app.obrevia.PackageUtils
import java.io.ByteArrayOutputStream
import recording.RecordingFeature

object BundleCommandHandler {

    private const val TAG = "ObreVia-MethodsForBundleCommand"

    @SuppressLint("Recycle")
    @JvmStatic
    fun respondWithBundle(
        context: Context,
        command: String?,
        param: Bundle?,
        callerPkg: String,
    ): Bundle? {
        if (command == null) {
            return null
        }
        Log.d(TAG, "respondWithBundle command $command")
        val result = Bundle()
        when (command) {
            "gameplugins_get_secure_game_available" -> {
                val pkgName = param?.getString("package_name")
                Log.d(TAG, "respondWithBundle command $command pkgName $pkgName")
                // When package_name is missing this block is skipped and an empty Bundle comes
                // back with no "successful" key, unlike an unknown package, which gets
                // successful=false.
                pkgName?.let {
                    val isAvailable = PackageUtils.isPackageExist(context, it)
                    result.putBoolean("successful", isAvailable)
                }
                return result
            }

            "gameplugins_get_secure_game_data" -> {
                val pkgName = param?.getString("package_name")
                Log.d(TAG, "respondWithBundle command $command pkgName $pkgName")
                // There are three outcomes: a missing package_name returns null (the return after
                // this block), an unknown package returns only successful=false, and a known
                // package returns its title, optional icon, install time and successful=true.
                pkgName?.let {
                    // 1. Check if package exists
                    if (!PackageUtils.isPackageExist(context, it)) {
                        Log.d(TAG, "respondWithBundle PackageUtil.isPackageExist FALSE")
                        result.putBoolean("successful", false);
                        return result;
                    } else {

                        // 2. Get app label and add to result bundle
                        val labelSecure = PackageUtils.getAppLabel(context, it)
                        Log.d(TAG, "respondWithBundle labelSecure $labelSecure")
                        result.putString("secure_title", labelSecure)

                        // 3. Get app icon for tray
                        val drawableIcon = PackageUtils.getAppIconForTray(context, it)
                        // With no tray icon the secure_icon key is left out, but the call still
                        // reports success.
                        if (drawableIcon != null) {
                            Log.i(TAG, "respondWithBundle drawable $drawableIcon")
                            val badgeIcon = ContextCompat.getDrawable(context, R.drawable.ic_sf_badge)

                            // 4. Convert drawable to bitmap
                            val drawableSize = 192
                            // Scaled intermediate bitmap, released once the icon has been encoded
                            var scaledBitmap: Bitmap? = null
                            // Caps the icon at 192 pixels per side. A 512x256 BitmapDrawable is
                            // scaled to 192x192 without keeping its aspect ratio, a 128x128 one is
                            // copied at 128x128, and any other drawable type is rasterised to
                            // 192x192.
                            val bitmapIcon: Bitmap = when (drawableIcon) {
                                is BitmapDrawable -> {
                                    Log.i(TAG, "respondWithBundle drawableIcon is BitmapDrawable")

                                    val drawableBitmap = drawableIcon.bitmap
                                    if (drawableBitmap.width > drawableSize || drawableBitmap.height > drawableSize) {
                                        val dst = Bitmap.createScaledBitmap(
                                            drawableIcon.bitmap,
                                            drawableSize,
                                            drawableSize,
                                            true
                                        )
                                        scaledBitmap = dst
                                        // The copy is a separate mutable ARGB_8888 bitmap, so
                                        // drawDrawableInto and the recycle below act only on it,
                                        // never on the drawable's own bitmap.
                                        dst.copy(Bitmap.Config.ARGB_8888, true)
                                    } else {
                                        drawableBitmap.copy(Bitmap.Config.ARGB_8888, true)
                                    }
                                }

                                else -> {
                                    drawableIcon.toBitmap(drawableSize, drawableSize)
                                }
                            }
                            Log.i(
                                TAG, "respondWithBundle bitmap " + bitmapIcon.width + " "
                                        + bitmapIcon.height + " size " + bitmapIcon.byteCount
                            )
                            BitmapUtils.drawDrawableInto(bitmapIcon, badgeIcon)

                            // 6. Compress icon to byte array and put into result Bundle
                            val baos = ByteArrayOutputStream()
                            // The PNG format is lossless, so the quality argument has no effect.
                            bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            result.putByteArray("secure_icon", baos.toByteArray())

                            // 7.2. Release memory
                            scaledBitmap?.recycle()
                            // Recycling comes only after compress has written the pixels into the
                            // byte array.
                            bitmapIcon.recycle()
                        }

                        // 8. Get install time and add to result Bundle
                        val installTime = PackageUtils.getInstallTime(context, it)
                        Log.d(TAG, "respondWithBundle installTimeSecure $installTime")
                        result.putLong("secure_install_time", installTime)

                        // 9. Mark as successful and return the bundle
                        result.putBoolean("successful", true)
                        return result;
                    }
                }
                return null
            }

            "get_sound_stream" -> {
                val allowedReaders = ArrayList<String>()
                // The allow-list comes from the allowed_sound_readers array resource; null entries
                // are skipped.
                context.resources?.obtainTypedArray(R.array.allowed_sound_readers)?.let { ta ->
                    for (i in 0 until ta.length()) {
                        ta.getString(i)?.let {
                            allowedReaders.add(it)
                        }
                    }
                    ta.recycle()
                }
                // The caller must match an entry exactly, or it gets null instead of a descriptor.
                if (allowedReaders.contains(callerPkg)) {
                    Log.d(TAG, "return stream for $callerPkg")
                    val pfd = RecordingFeature.openRecording(callerPkg)
                    result.putParcelable("get_sound_stream", pfd)
                    return result
                } else {
                    return null
                }
            }
        }
        // Only commands that no branch matches reach this line, because every branch above
        // returns.
        Log.w(TAG, "respondWithJson unknown command $command")
        return null;
    }
}
