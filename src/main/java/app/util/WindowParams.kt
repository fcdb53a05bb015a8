/*
 * Applies a window's enter dim duration by calling a public semSetEnterDimDuration(long) method
 * through reflection, leaving the params unchanged when that fails.
 */
package app.util

import android.util.Log
import android.view.WindowManager

internal fun WindowManager.LayoutParams.setEnterDimDuration(duration: Long) {
    // Invoked via reflection; failures are only logged.
    try {
        val method = javaClass.getMethod("semSetEnterDimDuration", Long::class.java)
        method.invoke(this, duration)
    } catch (e: Exception) {
        Log.e("ObreVia-", "semSetEnterDimDurationExt $e")
    }
}
