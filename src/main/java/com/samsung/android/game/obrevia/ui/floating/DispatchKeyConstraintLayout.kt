/*
 * Lets an outside listener take over key dispatch for this layout. When a listener is set, its
 * answer replaces the normal dispatch. Otherwise the framework handles the key as usual.
 */
package com.samsung.android.game.obrevia.ui.floating

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout

class DispatchKeyConstraintLayout : ConstraintLayout {
    private var keyEventListener: KeyEventListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The super call is skipped whenever a listener is set, so child views get no keys unless
        // the listener forwards them itself.
        return keyEventListener?.dispatchKeyEvent(event) ?: super.dispatchKeyEvent(event)
    }

    fun setKeyEventListener(listener: KeyEventListener?) {
        keyEventListener = listener
    }

    interface KeyEventListener {
        fun dispatchKeyEvent(event: KeyEvent?): Boolean
    }
}
