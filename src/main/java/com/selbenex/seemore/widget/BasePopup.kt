/*
 * Base full-screen popup that dims the host activity while showing: show sets window alpha to 0.6
 * and centres the popup, and the dismiss override sets alpha back to 1 before closing. Subclasses
 * are left to set the content view.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.PopupWindow

abstract class BasePopup(private val activity: Activity): PopupWindow() {
    init {
        isTouchable = true
        isOutsideTouchable = true
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
    }

    /**
     * Alpha is restored before super.dismiss, so every call that goes through dismiss undims the
     * window.
     */
    override fun dismiss() {
        val lp = activity.window.attributes
        lp.alpha = 1f
        activity.window!!.setAttributes(lp)
        super.dismiss()
    }

    open fun show() {
        val lp = activity.window.attributes
        lp.alpha = 0.6f
        activity.window!!.setAttributes(lp)
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }
}
