/*
 * Wraps the WindowManager calls for an OverlayController's view, fetching the window manager from
 * the context on each call; a controller with no view makes every call return at once.
 */
package app.overlay

import android.content.Context
import android.util.Log
import android.view.WindowManager

/**
 * Adds, updates and removes the controller's current view in the window manager. Calls on a view
 * that is not (or already) attached are logged and ignored.
 */
object OverlayHelper {
    private const val TAG = "ObreVia-OverlayHelper"

    private fun windowManager(context: Context) =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun add(context: Context, controller: OverlayController, params: WindowManager.LayoutParams) {
        val view = controller.getView() ?: return
        try {
            // addView throws IllegalStateException for a view that is already attached, so that
            // case falls through to a layout update with the new params.
            windowManager(context).addView(view, params)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "add: already added, updating $e")
            update(context, controller, params)
        }
    }

    fun update(context: Context, controller: OverlayController, params: WindowManager.LayoutParams) {
        val view = controller.getView() ?: return
        try {
            // updateViewLayout throws IllegalArgumentException for a view that is not attached to
            // this window manager.
            windowManager(context).updateViewLayout(view, params)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "update: view not attached $e")
        }
    }

    fun remove(context: Context, controller: OverlayController) {
        val view = controller.getView() ?: return
        try {
            // removeViewImmediate detaches the view synchronously, so it is gone before this
            // returns.
            windowManager(context).removeViewImmediate(view)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "remove: view not attached $e")
        }
    }
}
