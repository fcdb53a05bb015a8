/*
 * A toggle switch whose checked changes can be routed through an interceptor that decides,
 * possibly later, which state to apply. setChecked either applies the value at once or hands it to
 * the interceptor along with a callback that applies whatever value comes back.
 */
package com.samsung.android.game.obrevia.ui.main

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.CompoundButton
import androidx.appcompat.widget.SeslToggleSwitch

class ToggleInterceptorSwitch : SeslToggleSwitch {
    private val logTag = "ObreVia-ToggleInterceptorSwitch"
    private var interceptor: CheckedChangeInterceptor? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setOnCheckedChangeInterceptor(interceptor: CheckedChangeInterceptor?) {
        Log.d(logTag, "setOnCheckedChangeInterceptor $interceptor")
        // Installing an interceptor also clears any checked-change listener already set.
        this.setOnCheckedChangeListener(null)
        this.interceptor = interceptor
    }

    override fun setChecked(checked: Boolean) {
        Log.d(logTag, "setChecked $checked")
        if (interceptor == null) {
            super.setChecked(checked)
        } else {
            // The state changes only when onFinish is called, and it takes the value passed there,
            // which may differ from the requested one; never calling it leaves the switch as it
            // was.
            interceptor?.intercept(this, checked) {
                Log.d(logTag, "setChecked onFinish $it")
                super.setChecked(it)
            }
        }
    }


    fun interface CheckedChangeInterceptor {
        fun intercept(button: CompoundButton, checked: Boolean, onFinish: (Boolean) -> Unit)
    }
}
