/*
 * Shows a full-screen confirm/cancel popup centered over an activity and dims that activity's
 * window. show() lowers the window alpha before displaying, and the dismiss listener set in init
 * restores it, so any dismissal undoes the dim.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.selbenex.seemore.R

class ExitGatherPop(private val activity: Activity, onConfirm: () -> Unit) : PopupWindow() {

    init {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_exit_gather, null)
        val cancelButton = contentView.findViewById<TextView>(R.id.cancelButton)
        val confirmButton = contentView.findViewById<TextView>(R.id.confirmButton)
        cancelButton.setOnClickListener {
            dismiss()
        }
        confirmButton.setOnClickListener {
            // The callback runs before dismiss, so the window is still dimmed while it executes.
            onConfirm()
            dismiss()
        }
        setContentView(contentView)
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
        // The alpha is reset to a fixed 1.0, not to whatever value the window had before show().
        setOnDismissListener {
            val lp = activity.window.attributes
            lp.alpha = 1.0f
            activity.window.attributes = lp
        }
    }

    fun show() {
        val lp = activity.window.attributes
        lp.alpha = 0.6f
        activity.window.attributes = lp
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }
}
