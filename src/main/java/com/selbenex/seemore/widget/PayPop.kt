/*
 * Shows a payment-method picker popup that passes "ALIPAY" or "WECHART" to onPayType and then
 * closes. Like MorePop, it dims the activity window to alpha 0.6 in show(), and its dismiss
 * listener restores alpha 1.0. Unlike MorePop, it is focusable and wires its buttons through
 * setSingleClickListener.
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
import org.normerix.fropreject.util.setSingleClickListener

class PayPop(
    private val activity: Activity,
    onPayType: (String) -> Unit
) : PopupWindow() {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_pay, null)
        val aliPay = view.findViewById<TextView>(R.id.aliPay)
        val weChatPay = view.findViewById<TextView>(R.id.weChatPay)
        // The callback runs before dismiss, so the caller receives the choice while the window is
        // still dimmed.
        aliPay.setSingleClickListener {
            onPayType("ALIPAY")
            dismiss()
        }
        weChatPay.setSingleClickListener {
            onPayType("WECHART")
            dismiss()
        }

        // Spec 0 means UNSPECIFIED, so the measured height is the layout's natural height, which
        // is fixed as the popup height below.
        view.measure(0, 0)
        val popupHeight: Int = view.measuredHeight
        //设置popwindow显示的View
        this.contentView = view
        // Being focusable lets the popup take key input, so the back key closes it and triggers
        // the dismiss listener.
        this.isFocusable = true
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
        val parent: View = activity.window.decorView
        this.showAtLocation(parent.rootView, Gravity.BOTTOM, 0, 0)
    }


}
