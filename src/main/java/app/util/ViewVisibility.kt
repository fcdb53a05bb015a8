/*
 * Sets view visibility in two styles: GONE, which frees the view's layout space, and INVISIBLE for
 * handles, which keeps it. isShown reads only the view's own flag.
 */
package app.util

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * True when the view itself is set VISIBLE, whether or not its window is attached.
 */
fun isShown(view: View): Boolean = view.visibility == View.VISIBLE

fun hideRoot(view: View) {
    view.visibility = View.GONE
}

/**
 * The handle images keep their place in the layout while hidden.
 */
fun showHandle(view: View) {
    view.visibility = View.VISIBLE
}

fun hideHandle(view: View) {
    view.visibility = View.INVISIBLE
}
