/*
 * Acts as PtrFrameLayout's UI handler. It shows a centred row of a hidden spinner and grey text,
 * and the frame's callbacks update them through reset, prepare, begin, complete and position
 * changes.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator

/**
 * 下拉刷新的头部：跟随下拉状态显示提示文字，刷新时显示转圈
 */
class SeeMoreHeader(context: Context) : LinearLayout(context), PtrUIHandler {

    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val text = TextView(context).apply { setTextColor(Color.GRAY) }

    init {
        gravity = Gravity.CENTER
        // 20 dp in pixels: at density 3 that is 60 px, with a 30 px gap before the text.
        val size = (20 * resources.displayMetrics.density).toInt()
        addView(progress, LayoutParams(size, size).apply { rightMargin = size / 2 })
        addView(text)
        text.text = "下拉刷新"
    }

    override fun onUIReset(frame: PtrFrameLayout) {
        progress.visibility = View.GONE
        text.text = "下拉刷新"
    }

    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
        text.text = "下拉刷新"
    }

    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
        progress.visibility = View.VISIBLE
        text.text = "正在刷新..."
    }

    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
        progress.visibility = View.GONE
        text.text = "刷新完成"
    }

    override fun onUIPositionChange(frame: PtrFrameLayout, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator) {
        // The text changes only while the finger is down in the prepare status, so position
        // changes do not overwrite the refreshing and done texts.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            // Switches back when the user pulls back above the refresh offset.
            text.text = if (ptrIndicator.isOverOffsetToRefresh) "释放立即刷新" else "下拉刷新"
        }
    }
}
