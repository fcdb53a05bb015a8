/*
 * The isAdded flag makes show and hide alternate, so repeated calls do nothing; the flag is set
 * before addView or removeView runs, so a subclass call that throws still flips it.
 */
package app.overlay

import android.content.Context
import android.view.View

/**
 * Owns one overlay view: show adds it once, hide removes it.
 */
abstract class OverlayController {
    private var isAdded = false

    abstract fun getView(): View?

    abstract fun addView(context: Context)

    abstract fun removeView()

    open fun onOrientationChanged(newOrientation: Int) {
    }

    fun show(context: Context) {
        if (!isAdded) {
            isAdded = true
            addView(context)
        }
    }

    fun hide() {
        if (isAdded) {
            isAdded = false
            removeView()
        }
    }
}
