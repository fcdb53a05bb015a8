// Stand-in for the "fill bottom" option of Samsung's SESL RecyclerView (One UI widget library, on
// no registry): when enabled, the space below the last row is painted in the theme's background
// colour, so the list ends where its rows end.
package androidx.recyclerview.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue

private class FillBottomDecoration(color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.childCount
        if (count == 0) return
        val last = parent.getChildAt(count - 1)
        if (parent.getChildAdapterPosition(last) != state.itemCount - 1) return
        val top = (last.bottom + last.translationY).toInt()
        if (top < parent.height) {
            c.drawRect(0f, top.toFloat(), parent.width.toFloat(), parent.height.toFloat(), paint)
        }
    }
}

fun RecyclerView.seslSetFillBottomEnabled(enabled: Boolean) {
    for (i in itemDecorationCount - 1 downTo 0) {
        if (getItemDecorationAt(i) is FillBottomDecoration) removeItemDecorationAt(i)
    }
    if (enabled) {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
        addItemDecoration(FillBottomDecoration(value.data))
    }
}
