/*
 * Snaps a RecyclerView using CardLayoutManager to whole cards. A fling becomes a jump of at most
 * three positions from the active card. On settle, the highest-elevation card is pulled to the
 * nearer slot edge by a scroll started here, while the base class gets zeros.
 */
package com.selbenex.seemore.widget

import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateInterpolator

class CardSnapHelper : LinearSnapHelper() {
    /**
     * Used for the settle scroll and for the scroller's context.
     */
    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        if (recyclerView == null || recyclerView.layoutManager is CardLayoutManager) {
            // null detaches, as in the superclass.
            this.recyclerView = recyclerView
        } else {
            // Any other layout manager throws, but only after the superclass call has run.
            throw IllegalArgumentException("LayoutManager mast be CardLayoutManager!")
        }
    }


    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        val cardLayoutManager = layoutManager as CardLayoutManager
        val itemCount = cardLayoutManager.itemCount
        if (itemCount == 0) return RecyclerView.NO_POSITION
        val vectorProvider = layoutManager as RecyclerView.SmoothScroller.ScrollVectorProvider
        val vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1)
                ?: return RecyclerView.NO_POSITION
        val distances = calculateScrollDistance(velocityX, velocityY)
        // 计算要移动的距离是卡片高度的多少倍
        val movePositionRate = distances[1] / cardLayoutManager.cardHeight * 1.0
        val posChange = (if (distances[1] > 0) {
            Math.floor(movePositionRate)
        } else {
            Math.ceil(movePositionRate)
        }).toInt()
        // 最多移动3个条目
        var deltaJump = Integer.signum(posChange) * Math.min(3, Math.abs(posChange))
        // If the last item lies in the negative y direction, the jump is reversed.
        if (vectorForEnd.y < 0) {
            deltaJump = -deltaJump
        }
        if (deltaJump == 0) return RecyclerView.NO_POSITION
        val activeCardPosition = cardLayoutManager.activeCardPosition
        if (activeCardPosition == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION
        val targetPos = activeCardPosition + deltaJump
        //要滑动的位置小于起点和item总数的位置不合法
        return if (targetPos < 0 || targetPos >= itemCount) RecyclerView.NO_POSITION else targetPos
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        // After updateViewScale this is the target card.
        return (layoutManager as? CardLayoutManager)?.getTopView()
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val cardLayoutManager = layoutManager as CardLayoutManager
        val viewBottom = cardLayoutManager.getDecoratedBottom(targetView)
        val activeTop = cardLayoutManager.activeTop
        val activeBottom = cardLayoutManager.activeBottom
        val activeCenter = cardLayoutManager.activeCenter
        val out = intArrayOf(0, 0)
        // With activeTop 479, activeCenter 718 and activeBottom 958, bottom 700 gives 221 and
        // bottom 800 gives -158.
        if (viewBottom < activeCenter) {
            out[1] = viewBottom - activeTop
        } else {
            out[1] = viewBottom - activeBottom
        }
        if (out[1]!=0){
            recyclerView?.smoothScrollBy(0, out[1], AccelerateInterpolator());
        }
        // Zeros leave the base helper nothing to scroll.
        return intArrayOf(0, 0)
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager?): RecyclerView.SmoothScroller? {
        return (layoutManager as CardLayoutManager).getSmoothScroller(recyclerView);
    }
}
