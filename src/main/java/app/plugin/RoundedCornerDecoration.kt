package app.plugin

import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.game.obrevia.R

/**
 * Colour is resolved once, at construction.
 */
open class RoundedCornerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val roundedCornerColor: Int = resolveCornerColor(context)
    private val outerDivider: j.b_2
    private val topDivider: j.b_2
    private val bottomDivider: j.b_2

    init {
        outerDivider = j.b_2(context, false)
        outerDivider.f(15)
        outerDivider.e(outerDivider.c(), roundedCornerColor)

        topDivider = j.b_2(context)
        topDivider.f(3)
        topDivider.e(topDivider.c(), roundedCornerColor)
        bottomDivider = j.b_2(context)
        bottomDivider.f(12)
        bottomDivider.e(bottomDivider.c(), roundedCornerColor)
    }

    override fun l(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.l(c, parent, state)
        val adapter = parent.getAdapter()
        // Draws unless an adapter is attached and empty.
        if (adapter == null || adapter.itemCount != 0) {
            for (i in 0 until parent.getChildCount()) {
                val child = parent.getChildAt(i)
                parent.D1(child)
            }
            outerDivider.a(c)

            // Top divider only when the list cannot scroll up; bottom divider only when it can
            // scroll up but not down. A list that fits fully gets only the top one.
            val hasStart = parent.canScrollVertically(-1) // scroll up
            val hasEnd = parent.canScrollVertically(1) // scroll down
            if (!hasStart) {
                topDivider.a(c)
            } else if (!hasEnd) {
                bottomDivider.a(c)
            }
        }
    }

    /**
     * Returns 0 when the theme attribute does not resolve to a colour resource.
     */
    open fun resolveCornerColor(context: Context): Int {
        val typedValue = TypedValue()
        context.getTheme().resolveAttribute(R.attr.roundedCornerColor, typedValue, true)
        return if (typedValue.resourceId <= 0) 0 else context.getResources().getColor(typedValue.resourceId, null)
    }
}
