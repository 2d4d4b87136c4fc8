/*
 * Shows a full-width popup at the bottom of the activity with a report action and a cancel button.
 * show() dims the whole activity window to alpha 0.6 before displaying it. The dismiss listener
 * set in init restores alpha 1.0, so closing by either button or by an outside touch undoes the
 * dimming.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.selbenex.seemore.R

class MorePop(
    private val activity: Activity,
    private val onClick: (Int) -> Unit
) : PopupWindow() {

    private val report: TextView

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_more, null)
        // Kept as a field because its view id is the value onClick receives.
        report = view.findViewById(R.id.report)


        // Dismiss runs first, so the window alpha is restored before the caller reacts, and the
        // argument passed is always R.id.report.
        report.setOnClickListener {
            dismiss()
            onClick(it.id)
        }

        view.findViewById<TextView>(R.id.cancelButton)
            .setOnClickListener {
                dismiss()
            }



        // Measuring with spec 0 (UNSPECIFIED) gives the content's natural height, which becomes
        // the fixed popup height below.
        view.measure(0, 0)
        val popupHeight: Int = view.measuredHeight
        //设置popwindow显示的View
        this.contentView = view
        //设置弹出窗体可点击
        this.isTouchable = true
        this.isOutsideTouchable = true
        //设置弹出窗体的宽和高
        this.width = LinearLayout.LayoutParams.MATCH_PARENT
        this.height = popupHeight
        //设置弹出窗体的背景
        val dw = ColorDrawable(Color.parseColor("#01000000"))
        this.setBackgroundDrawable(dw)
        this.setOnDismissListener {
            val params = activity.window.attributes
            params.alpha = 1.0f
            activity.window.attributes = params
        }
    }


    fun show() {
        //设置弹出popwindow时的背景样式
        val params = activity.window.attributes
        params.alpha = 0.6f
        activity.window.attributes = params
        // Anchoring to the decor view's root lets Gravity.BOTTOM place the popup at the bottom
        // edge of the window.
        val parent: View = activity.window.decorView
        this.showAtLocation(parent.rootView, Gravity.BOTTOM, 0, 0)
    }


}
