/*
 * Draws rounded corners over a RecyclerView after its children are drawn. Three SeslRoundedCorner
 * objects share one color resolved from the theme: outerDivider is drawn whenever the list has
 * items, topDivider only when the list cannot scroll up, and bottomDivider only when it can scroll
 * up but not down.
 */
package app.plugin

import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import androidx.appcompat.util.SeslRoundedCorner
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.game.obrevia.R

open class RoundedCornerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Initialized before init runs, since property initializers and init blocks run in declaration
     * order and init uses this color.
     */
    private val roundedCornerColor: Int = resolveCornerColor(context)
    private val outerDivider: SeslRoundedCorner
    private val topDivider: SeslRoundedCorner
    private val bottomDivider: SeslRoundedCorner

    init {
        outerDivider = SeslRoundedCorner(context, false)
        outerDivider.setRoundedCorners(15)
        outerDivider.setRoundedCornerColor(outerDivider.getRoundedCorners(), roundedCornerColor)

        topDivider = SeslRoundedCorner(context)
        topDivider.setRoundedCorners(3)
        topDivider.setRoundedCornerColor(topDivider.getRoundedCorners(), roundedCornerColor)
        bottomDivider = SeslRoundedCorner(context)
        bottomDivider.setRoundedCorners(12)
        bottomDivider.setRoundedCornerColor(bottomDivider.getRoundedCorners(), roundedCornerColor)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter = parent.getAdapter()
        // Nothing is drawn when the adapter has zero items; with no adapter the corners are still
        // drawn.
        if (adapter == null || adapter.itemCount != 0) {
            for (i in 0 until parent.getChildCount()) {
                val child = parent.getChildAt(i)
                parent.getChildAdapterPosition(child)
            }
            outerDivider.drawRoundedCorner(c)

            val hasStart = parent.canScrollVertically(-1) // scroll up
            val hasEnd = parent.canScrollVertically(1) // scroll down
            // At most one of top and bottom is drawn: a list that cannot scroll either way counts
            // as at its top and gets only topDivider.
            if (!hasStart) {
                topDivider.drawRoundedCorner(c)
            } else if (!hasEnd) {
                bottomDivider.drawRoundedCorner(c)
            }
        }
    }

    /**
     * Resolves the theme attribute roundedCornerColor to a color resource; when it does not point
     * at a resource, 0 is returned.
     */
    open fun resolveCornerColor(context: Context): Int {
        val typedValue = TypedValue()
        context.getTheme().resolveAttribute(R.attr.roundedCornerColor, typedValue, true)
        return if (typedValue.resourceId <= 0) 0 else context.getResources().getColor(typedValue.resourceId, null)
    }
}
