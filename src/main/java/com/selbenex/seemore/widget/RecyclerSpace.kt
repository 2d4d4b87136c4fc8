/*
 * getItemOffsets sets the gap sizes for each item according to the layout manager. onDraw then
 * paints, in the given colour, each child's whole decorated frame outside the child. bounds is
 * reused across children.
 */
package com.selbenex.seemore.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表项之间留出 space 像素的间隔，并用 color 填充；网格布局时每列等宽
 */
class RecyclerSpace(private val space: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    private val bounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val manager = parent.layoutManager
        if (manager is GridLayoutManager && manager.spanCount > 1) {
            val span = manager.spanCount
            val column = position % span
            // Each column's two offsets add up to space: with span 3 and space 30, left/right are
            // 30/10, 20/20 and 10/30, so every cell loses 40 px and neighbouring gaps total 30.
            outRect.left = space - column * space / span
            outRect.right = (column + 1) * space / span
            // Only the first row gets a top gap. Each row's bottom gap separates it from the next
            // row.
            if (position < span) outRect.top = space
            outRect.bottom = space
        } else if (manager is LinearLayoutManager && manager.orientation == RecyclerView.HORIZONTAL) {
            outRect.right = space
        } else {
            outRect.bottom = space
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The bounds include margins and decoration offsets, so the four rects fill the bands
            // above, below, left and right of the child.
            manager.getDecoratedBoundsWithMargins(child, bounds)
            val l = bounds.left.toFloat()
            val r = bounds.right.toFloat()
            c.drawRect(l, bounds.top.toFloat(), r, child.top.toFloat(), paint)
            c.drawRect(l, child.bottom.toFloat(), r, bounds.bottom.toFloat(), paint)
            c.drawRect(l, child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), r, child.bottom.toFloat(), paint)
        }
    }
}
