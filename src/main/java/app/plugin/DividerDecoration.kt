package app.plugin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import kotlin.math.roundToInt

class DividerDecoration(context: Context, orientation: Int, divider: Drawable?, reversed: Boolean = false, flipped: Boolean = false) : DividerItemDecoration(context, orientation)
{
	companion object

	private val divider: Drawable?
	private val orientation: Int
	private val reversed: Boolean
	private val flipped: Boolean
	/**
	 * This one Rect is reused for every child in every draw pass.
	 */
	private val mBounds: Rect = Rect()

	/**
	 * Custom divider for Divider Decoration
	 *
	 * @param context   context
	 * @param orientation divider orientation. 0 for horizontal, 1 for vertical.
	 * @param divider   The drawable for divider decoration
	 */
	init
	{
		this.divider = divider
		this.orientation = orientation
		this.reversed = reversed
		this.flipped = flipped
		if (divider != null)
		{
			setDrawable(divider)
		}
	}

	private fun drawVertical(c: Canvas, parent: RecyclerView)
	{
		// The save/restore pair keeps the clipRect from affecting later drawing on the canvas.
		c.save()
		val top: Int
		val bottom: Int
		// With clipToPadding the divider spans the padded area and is clipped to it. Otherwise it
		// spans the full parent height.
		if (parent.clipToPadding)
		{
			top = parent.paddingTop
			bottom = parent.height - parent.paddingBottom
			c.clipRect(parent.paddingLeft, top,
				parent.width - parent.paddingRight, bottom)
		}
		else
		{
			top = 0
			bottom = parent.height
		}
		val childCount = parent.childCount
		for (i in 0 until childCount)
		{
			// skip drawing last item divider decoration
			if (!reversed && i == childCount - 1) continue
			// skip drawing first item divider decoration
			if (reversed && i == 0) continue

			val child = parent.getChildAt(i)
			val layoutManager = parent.layoutManager
			layoutManager?.getDecoratedBoundsWithMargins(child, mBounds)
			// The divider's right edge is the child's right bound shifted by translationX, and it
			// is intrinsicWidth wide. For example, right 300 and width 2 give 298..300.
			val right = mBounds.right + Math.round(child.translationX)
			val left = right - (divider?.intrinsicWidth ?: 0)
			divider?.setBounds(left, top, right, bottom)
			divider?.draw(c)
		}
		c.restore()
	}

	private fun drawHorizontal(c: Canvas, parent: RecyclerView)
	{
		c.save()
		val left: Int
		val right: Int
		if (parent.clipToPadding)
		{
			left = parent.paddingLeft
			right = parent.width - parent.paddingRight
			c.clipRect(left, parent.paddingTop,
				right, parent.height - parent.paddingBottom)
		}
		else
		{
			left = 0
			right = parent.width
		}
		val childCount = parent.childCount
		for (i in 0 until childCount)
		{
			// skip drawing last item divider decoration
			if (!reversed && i == childCount - 1) continue
			// skip drawing first item divider decoration
			if (reversed && i == 0) continue

			val child = parent.getChildAt(i)
			parent.getDecoratedBoundsWithMargins(child, mBounds)
			// The bottom edge is translationY plus the bounds' bottom, and the divider fills
			// intrinsicHeight above it. For example, bottom 120 and height 2 give 118..120.
			val top = child.translationY.roundToInt()
			val bottom = top + mBounds.bottom
			divider?.setBounds(left, bottom - (divider?.intrinsicHeight ?: 0),
				right, bottom)
			divider?.draw(c)
		}
		c.restore()
	}

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
	{
		val itemPosition = parent.getChildAdapterPosition(view)
		val skipItemDecoration = shouldSkipItem(itemPosition, state)
		// Offsets are cleared when there is no divider or the item is the skipped end item, so no
		// gap is reserved for it.
		if (divider == null || skipItemDecoration)
		{
			outRect.setEmpty() // skip drawing divider decoration
		}
		else
		{
			super.getItemOffsets(outRect, view, parent, state)
		}
	}

	override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State)
	{
		if (parent.layoutManager == null || divider == null)
		{
			return
		}
		// 1 is the vertical orientation
		if (orientation == VERTICAL)
		{
			// Orientation 1 draws horizontal lines under each child. Any other value draws
			// vertical lines at each child's right edge.
			drawHorizontal(c, parent)
		}
		else
		{
			drawVertical(c, parent)
		}
	}

	/**
	 * Flipped swaps the skipped end. Flipped skips position 0 when not reversed and itemCount-1 when
	 * reversed. Unflipped does the opposite.
	 */
	fun shouldSkipItem(itemPosition: Int, state: RecyclerView.State): Boolean
	{
		var skip = false

		// decide if we should skip drawing item divider decoration
		if (flipped)
		{
			if (!reversed && itemPosition == 0)
			{
				// skip drawing the last item divider decoration for flipped layout
				skip = true
			}
			else if (reversed && itemPosition == state.itemCount - 1)
			{
				// skip drawing the first item divider decoration for flipped layout
				skip = true
			}
		}
		else
		{
			if (!reversed && itemPosition == state.itemCount - 1)
			{
				// skip drawing the last item divider decoration
				skip = true
			}
			else if (reversed && itemPosition == 0)
			{
				// skip drawing the first item divider decoration
				skip = true
			}
		}
		return skip
	}
}
