package com.samsung.android.game.obrevia.ui.base

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import androidx.appcompat.util.SeslRoundedCorner
import com.samsung.android.game.obrevia.R

class SeslNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NestedScrollView(context, attrs, defStyleAttr) {
    private val roundHelper = SeslRoundedCorner(context)

    init {
        // Initialize the rounded corners with their mask and color
        roundHelper.apply {
            // The mask is fixed at 15 (all corners) and has no setter, unlike SeslFrameRoundView,
            // which starts at 0.
            setRoundedCorners(15)
            setRoundedCornerColor(
                15,
                resources.getColor(R.color.basic_round_and_bg_color, null)
            )
        }
    }

    override fun draw(canvas: Canvas) {
        // Drawn after super, so the corners stay over the scrolled content.
        super.draw(canvas)
        roundHelper.drawRoundedCorner(canvas)
    }
}
