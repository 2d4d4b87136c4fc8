/*
 * Lays out a RecyclerView as a vertical stack of cards. The active card sits in a fixed slot near
 * the bottom, new later cards are placed above it, and new earlier cards are placed at the bottom
 * edge. Scroll deltas never shift the whole list: scrollUp and scrollDown move one card and place
 * its neighbours from the same percentage. Then fill rebuilds the children around
 * activeCardPosition, and updateViewScale shrinks edge cards and orders them by translationZ.
 * targetPosition is shared state, rewritten every time activeCardPosition is read, and the slot
 * geometry stays zero until generateDefaultLayoutParams has run.
 */
package com.selbenex.seemore.widget

import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseArray
import android.view.View

import com.blankj.utilcode.util.SizeUtils

class CardLayoutManager : RecyclerView.LayoutManager() {
    // 垂直方向上item之间的间隔
    private val edgeOffset = SizeUtils.dp2px(14f)
    // 卡片的高度
    var cardHeight = 0
        private set
    // 上边界的最大值
    var activeTop = 0
    //最后一个底部
    var activeBottom = 0
    // 上下边界的中点
    var activeCenter = 0
    // 当前要滑动的item
    private var targetPosition = 0
    // 缓存
    private val viewCache = SparseArray<View>()

    /**
     * Set only while attached to a window, and read inside the delayed runnables when they run, so
     * after detach those runnables do nothing.
     */
    private var recyclerView: RecyclerView? = null

    //判断是否有新数据
    var insertValue=false
    /**
     * Derives all slot geometry from the current height. With height 1000 and edgeOffset 42:
     * cardHeight = 916 / 2 + 21 = 479, activeTop = 1000 - 479 - 42 = 479, activeBottom = 958 and
     * activeCenter = 718.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        cardHeight = (height - edgeOffset * 2) / 2 + edgeOffset / 2
        activeTop = height - cardHeight - edgeOffset
        activeBottom = activeTop + cardHeight
        activeCenter = activeTop + (activeBottom - activeTop) / 2
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, cardHeight)
    }

    /**
     * Removes every child so views bound by the previous adapter do not stay attached.
     */
    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) =
            removeAllViews()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return  //do nothing
        }
        if (childCount == 0 && state.isPreLayout) {
            //Nothing to do during prelayout when empty
            return
        }
        //Clear all attached views into the recycle bin
        targetPosition = 0
        // targetPosition was reset first, so with no children this yields 0. With children it is
        // recomputed from the slots the views occupy, which must happen before they are scrapped.
        val activeCardPosition = this.activeCardPosition
        // After this childCount is 0, so fill caches nothing and gets every view from the recycler
        // at its default slot.
        detachAndScrapAttachedViews(recycler)
        fill(activeCardPosition, recycler, state)
        if (state.isPreLayout) {
            recyclerView?.postOnAnimationDelayed(object :Runnable{
                override fun run() {
                    //预布局结束后不会立即设置缩放，延迟执行
                    updateViewScale()
                }
            },415)
        } else {
            updateViewScale()
        }
        //如果有插入新数据，延迟滚动
        if (insertValue) {
            insertValue = false
            recyclerView?.postDelayed(object :Runnable{
                override fun run() {
                    // Scrolls linearly by twice cardHeight per position of the active card. For
                    // example, position 2 with cardHeight 479 gives 1916 px.
                    recyclerView?.smoothScrollBy(0, (cardHeight * activeCardPosition) * 2, IdentityInterpolator);

                }
            },800);
        }
    }

    /**
     * Caches the current children by adapter position and detaches them. fillTop and fillBottom
     * then re-attach cached views with their current offsets, so a scroll in progress keeps its
     * positions, or they lay out new ones. Whatever is still cached afterwards is recycled, which
     * during pre-layout is every view.
     */
    private fun fill(targetPosition: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        viewCache.clear()
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                val position = getPosition(view)
                viewCache.put(position, view)
            }
        }
        for (i in 0 until viewCache.size()) {
            detachView(viewCache.valueAt(i))
        }
        if (!state.isPreLayout) {
            //跟随手指滑动时会执行该方法，也只需要加入下面的Item，上面的Item不需要移动
            fillTop(targetPosition, recycler)
            //如果在往下拖动Card，并且当前的Card不是第一个的时候，上方的Card也需要同时加入
            fillBottom(targetPosition, recycler)
        }
        for (i in 0 until viewCache.size()) {
            recycler.recycleView(viewCache.valueAt(i))
        }
    }

    /**
     * The stop test runs after each card, so with enough items this covers targetPosition through
     * targetPosition + 4. New views go to the active slot, to edgeOffset from the top for the next
     * card, and flush with the top for later ones, where they overlap.
     */
    private fun fillTop(targetPosition: Int, recycler: RecyclerView.Recycler) {

        var index = targetPosition
        var shouldContinueActive = true
        while (shouldContinueActive && index < itemCount) {
            val view = viewCache[index]
            if (view != null) {
                attachView(view)
                viewCache.remove(index)
            } else {
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val desiredWidth = getDecoratedMeasuredWidth(view)
                when (index) {
                    targetPosition -> {
                        layoutDecorated(view, 0, activeTop, desiredWidth, activeBottom)
                    }
                    targetPosition + 1 -> {
                        layoutDecorated(view, 0, edgeOffset, desiredWidth, edgeOffset + cardHeight)
                    }
                    else -> {
                        layoutDecorated(view, 0, 0, desiredWidth, cardHeight)
                    }
                }
            }
            shouldContinueActive = index - targetPosition <= 3
            index++
        }
    }

    /**
     * Covers at most the two cards before targetPosition, or none when it is 0. New ones sit flush
     * with the bottom, e.g. 521..1000 with height 1000 and cardHeight 479.
     */
    private fun fillBottom(targetPosition: Int, recycler: RecyclerView.Recycler) {
        val start = Math.max(0, targetPosition - 2)
        for (i in start until targetPosition) {
            val view = viewCache[i]
            if (view != null) {
                attachView(view)
                viewCache.remove(i)
            } else {
                val view = recycler.getViewForPosition(i)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val desiredWidth = getDecoratedMeasuredWidth(view)
                layoutDecorated(view, 0, height-cardHeight, desiredWidth, height)
            }
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        if (position >= 0 && position < itemCount) {
            val linearSmoothScroller = getSmoothScroller(recyclerView)
            linearSmoothScroller.targetPosition = position
            startSmoothScroll(linearSmoothScroller)
        }
    }

    override fun canScrollVertically(): Boolean = true

    /**
     * Positive dy goes to scrollUp and zero or negative dy to scrollDown, and the return value is
     * what RecyclerView counts as consumed. activeCardPosition is read again afterwards because
     * the moved card may now be the parked one.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolling = if (dy > 0) {
            scrollUp(dy)
        } else {
            scrollDown(dy)
        }
        fill(activeCardPosition, recycler, state)
        updateViewScale()
        return scrolling
    }

    /**
     * Moves the target card up toward the top slot. From the same percent, the next card gets top
     * = edgeOffset * percent and the previous card gets bottom = activeBottom + edgeOffset *
     * percent, so the earlier card rises into the active slot as the target leaves.
     */
    private fun scrollUp(dy: Int): Int {
        var notAtTop = true
        var minPos = -1
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                val position = getPosition(view)
                if (minPos == -1 || position < minPos) {
                    minPos = position
                }
                // Scrolling is refused only when position 0 is attached and already ends at
                // activeBottom. If position 0 is not attached, scrolling proceeds.
                if (position == 0) {
                    if (getDecoratedBottom(view) != activeBottom) {
                        notAtTop = true
                    } else {
                        notAtTop = false
                    }
                }
            }
        }
        if (!notAtTop) {
            return 0
        }
        var scroll = dy
        var percent = -1f
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                val adapterPosition = getPosition(view)
                if (adapterPosition == targetPosition) {
                    // Clamped so the top stops at edgeOffset. With top 479 and edgeOffset 42, any
                    // dy above 437 becomes 437.
                    scroll = getAllowedTopOffset(view, dy)
                    view.offsetTopAndBottom(-scroll)
                    //手指向上滑动时，当前Card往上移动的距离百分比
                    percent = calculateMovePercent(view)
                }
            }
        }
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                val position = getPosition(view)
                if (position == targetPosition + 1 || position == targetPosition - 1) {
                    // Example: percent 0.5 gives offset 21, putting the next card's top at 21 and
                    // the previous card's bottom at 979.
                    val offset = (edgeOffset * percent).toInt()
                    if (position == targetPosition + 1) {
                        view.offsetTopAndBottom(offset - getDecoratedTop(view))
                    }
                    if (position == targetPosition - 1) {
                        view.offsetTopAndBottom(offset + activeBottom - getDecoratedBottom(view))
                    }
                }
            }
        }
        return dy
    }

    /**
     * The reverse motion: the first card from targetPosition onward that is not parked is moved
     * down, no further than activeBottom, and its neighbours follow from its percent.
     */
    private fun scrollDown(dy: Int): Int {
        var scroll = dy
        var childView: View? = null
        var findBottomView = false
        var maxPos = -1
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                val position = getPosition(view)
                if (maxPos == -1 || position > maxPos) {
                    maxPos = position
                }
                if (position == targetPosition && position == itemCount - 1) {
                    findBottomView = true
                    childView = view
                }
            }
        }
        // For the last item, scroll is limited to top - activeTop. That is 0 once the card is
        // parked, so nothing moves.
        if (findBottomView) {
            scroll = Math.max(scroll, getDecoratedTop(childView!!) - activeTop)
        }
        if (scroll == 0) {
            return scroll
        }
        var percent = -1f
        run animation@ {
            var index = targetPosition
            // index advances past every attached card parked exactly in the active slot. The inner
            // scan also ends when it runs out of children, keeping the current index, and the
            // outer loop makes only this one pass.
            outer@ while (true) {
                var i = 0
                while (true) {
                    val child = getChildAt(i)
                    if (child == null) {
                        break
                    }
                    if (getPosition(child) == index) {
                        // 停靠在临界位置时，继续查找下一个
                        if (isCriticalPoint(child)) {
                            index++
                            continue@outer
                        }
                        break
                    }
                    i++
                }
                for (i in 0 until childCount) {
                    val view = getChildAt(i)
                    if (view != null) {
                        val adapterPosition = getPosition(view)
                        if (adapterPosition == index) {
                            // Example with default slots: the target is parked, so index is the
                            // next card with top 42. Scroll -100 gives max(-100, 521 - 958) =
                            // -100, the card moves to top 142, and percent = 100 / 437 ≈ 0.23.
                            view.offsetTopAndBottom(-getAllowedBottomOffset(view, scroll))
                            //手指向上滑动时，当前Card往上移动的距离百分比
                            percent = calculateMovePercent(view)
                        }
                    }
                }
                for (i in 0 until childCount) {
                    val view = getChildAt(i)
                    if (view != null) {
                        val position = getPosition(view)
                        val offset = (edgeOffset * percent).toInt()
                        // && binds before ||, so this matches either neighbour. Continuing the
                        // example with offset 9, the card at top 0 is set to top 9 and the card
                        // ending at 958 to bottom 967.
                        if (position != index && position == index + 1 || position == index - 1) {
                            if (getDecoratedTop(view) < edgeOffset) {
                                view.offsetTopAndBottom(offset - getDecoratedTop(view))
                            }
                            if (getDecoratedBottom(view) >= activeBottom) {
                                view.offsetTopAndBottom(offset + activeBottom - getDecoratedBottom(view))
                            }
                        }
                    }
                }
                return@animation
            }
        }
        return scroll
    }

    /**
     * 手指向下滑动时，当前Card距离顶部的边界值占总边界的百分比
     */
    private fun calculateMovePercent(view: View): Float {
        // 0 with the top at edgeOffset and 1 at activeTop; top 260 gives 218 / 437 ≈ 0.5.
        // Positions outside that range give values below 0 or above 1.
        val offset = getDecoratedTop(view).toFloat() - edgeOffset
        val total = activeTop.toFloat() - edgeOffset
        return offset / total
    }

    /**
     * 手指向上滑动时，当前Card需要再最后的地方停下来，求出需要的滑动距离
     */
    private fun getAllowedBottomOffset(view: View, offset: Int): Int {
        //返回的应该是一个负数
        return Math.max(offset, getDecoratedBottom(view) - activeBottom)
    }

    /**
     * 手指向下滑动时，当前Card需要再最高的地方停下来，求出需要的滑动距离
     */
    private fun getAllowedTopOffset(view: View, offset: Int): Int {
        return Math.min(offset, getDecoratedTop(view) - edgeOffset)
    }

    /**
     * The first pass accepts only a child parked exactly in the active slot. Then the index wraps
     * via index % childCount and any card with top greater than edgeOffset and bottom less than
     * activeBottom is accepted. The result overwrites targetPosition, and with no children the
     * previous value is returned.
     */
    val activeCardPosition: Int
        get() {
            if (childCount != 0) {
                var childView: View? = null
                var index = 0
                while (childView == null) {
                    val view = getChildAt(index % childCount)
                    if (view != null) {
                        if (index < childCount) {
                            if (isCriticalPoint(view)) {
                                childView = view
                            }
                        } else {
                            if (getDecoratedTop(view) > edgeOffset && getDecoratedBottom(view) < activeBottom) {
                                childView = view
                            }
                        }
                    }
                    index++
                }
                targetPosition = getPosition(childView)
            }
            Log.e("++++", "targetPosition=$targetPosition")
            return targetPosition
        }

    /**
     * 判断Item是否在临界停靠的位置
     */
    private fun isCriticalPoint(view: View): Boolean {
        return getDecoratedTop(view) == activeTop && getDecoratedBottom(view) == activeBottom
    }

    /**
     * 更新缩放的位置
     */
    private fun updateViewScale() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null) {
                val adapterPosition = getPosition(child)

                val bottom = getDecoratedBottom(child)
                val top = getDecoratedTop(child)
                var scale = -1f
                // The overshoot past activeBottom or above edgeOffset, divided by edgeOffset, sets
                // the shrink, with the pivot on the overshooting edge. Bottom 1000 with
                // activeBottom 958 gives 1 and size 0.85, and top 21 gives 0.5 and size 0.925.
                if (bottom > activeBottom) {
                    scale = (bottom - activeBottom).toFloat() / edgeOffset
                    //x轴方向上是Card总宽度的一半，y轴是Card的高度
                    child.pivotX = child.width / 2.toFloat()
                    child.pivotY = child.height.toFloat()
                } else if (top < edgeOffset) {
                    scale = (edgeOffset - top).toFloat() / edgeOffset
                    //x轴方向上是Card总宽度的一半，y轴是0，也就是缩放的时候靠近顶部
                    child.pivotX = child.width / 2.toFloat()
                    child.pivotY = 0f
                } else {
                    //x轴方向上是Card总宽度的一半，y轴是Card高度的一半
                    child.pivotX = child.width / 2.toFloat()
                    child.pivotY = child.height / 2.toFloat()
                    child.scaleX = 1f
                    child.scaleY = 1f
                }
                if (scale != -1f) {
                    val scaleValue = 1 - scale * (1 - 0.85f)
                    child.scaleX = scaleValue
                    child.scaleY = scaleValue
                }
                when {
                    // Z is 5 minus the distance from targetPosition: the target gets 5 and
                    // targetPosition + 4 gets 1. getTopView depends on this.
                    adapterPosition < targetPosition -> child.translationZ = (5 - (targetPosition - adapterPosition)).toFloat()
                    adapterPosition > targetPosition -> child.translationZ = (5 - (adapterPosition - targetPosition)).toFloat()
                    adapterPosition == targetPosition -> child.translationZ = 5f
                }
            }
        }
    }

    /**
     * Returns the first child with the largest translationZ above 0, or null when none is
     * positive. The scan stops at the first null child.
     */
    fun getTopView(): View? {
        if (childCount == 0) {
            return null
        }
        var view: View? = null
        var z = 0f
        run animation@ {
            for (i in 0 until childCount) {
                val child = getChildAt(i) ?: return@animation
                val elevation = child.translationZ
                if (elevation > z) {
                    view = child
                    z = elevation
                }
            }
        }
        return view
    }

    /**
     * LinearSmoothScroller scrolls by the negation of calculateDyToMakeVisible. A card not below
     * activeBottom is moved by top - activeTop. A card below it, or a missing view, gives
     * cardHeight times the active position, e.g. 958 for position 2. Reading activeCardPosition
     * here also rewrites targetPosition.
     */
    fun getSmoothScroller(recyclerView: RecyclerView?): LinearSmoothScroller {
        return object : LinearSmoothScroller(recyclerView?.context) {
            override fun calculateDyToMakeVisible(view: View?, snapPreference: Int): Int {
                val pos = activeCardPosition
                return if (view != null) {
                    val top = this@CardLayoutManager.getDecoratedTop(view)
                    val bottom = this@CardLayoutManager.getDecoratedBottom(view)
                    if (bottom > activeBottom) {
                        -cardHeight * pos
                    } else {
                        top - activeTop
                    }
                } else {
                    -cardHeight * pos
                }
            }

            /**
             * 0.5 ms of travel time per pixel.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                return 0.5f
            }
        }
    }
}
