/*
 * Records the last device orientation and hands each real change to the current dispatcher's
 * floating settings feature, skipping repeats.
 */
package orientation

import android.content.Context
import android.content.res.Configuration
import dispatch.GameEventDispatcher

/**
 * Hands the device orientation on to the game overlays (the floating settings panel).
 */
object OrientationHandler {
    @Volatile
    private var orientation = Configuration.ORIENTATION_UNDEFINED

    fun onOrientationChanged(newOrientation: Int) {
        if (newOrientation == orientation) return
        orientation = newOrientation
        // When no dispatcher exists, the new value is still recorded, so a later repeat of it is
        // not handed on.
        GameEventDispatcher.peekInstance()?.getFloatingSettingsFeature()?.onOrientationChanged(newOrientation)
    }

    /** Forgets the last orientation, so the next game's first change is handed on. */
    fun release(context: Context) {
        orientation = Configuration.ORIENTATION_UNDEFINED
    }
}
