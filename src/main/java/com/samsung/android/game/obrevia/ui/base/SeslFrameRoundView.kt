package com.samsung.android.game.obrevia.ui.base

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import round.RoundHelper
import com.samsung.android.game.obrevia.R

class SeslFrameRoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val roundHelper = RoundHelper(context)

    init {
        // A radius of 0 means no rounding until setRoundedCorners is called.
        roundHelper.setRadius(0)
    }

    override fun draw(canvas: Canvas) {
        // The helper draws after the children, so its corners overlay the content.
        super.draw(canvas)
        roundHelper.draw(canvas);
    }

    /**
     * The same value goes to both setRadius and setRoundColor.
     */
    fun setRoundedCorners(roundValue:Int) = roundHelper.run {
        setRadius(roundValue)
        setRoundColor(roundValue,resources.getColor(R.color.basic_round_and_bg_color, null))
    }

}
