package com.samsung.android.game.obrevia.ui.base

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.util.SeslRoundedCorner
import com.samsung.android.game.obrevia.R

class SeslFrameRoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val roundHelper = SeslRoundedCorner(context)

    init {
        // A corner mask of 0 means no rounding until setRoundedCorners is called.
        roundHelper.setRoundedCorners(0)
    }

    override fun draw(canvas: Canvas) {
        // The helper draws after the children, so its corners overlay the content.
        super.draw(canvas)
        roundHelper.drawRoundedCorner(canvas);
    }

    /**
     * The same corner mask goes to both setRoundedCorners and setRoundedCornerColor.
     */
    fun setRoundedCorners(roundValue:Int) = roundHelper.run {
        setRoundedCorners(roundValue)
        setRoundedCornerColor(roundValue,resources.getColor(R.color.basic_round_and_bg_color, null))
    }

}
