/*
 * Shows a full-screen popup offering to resend a message and dims the activity to 0.6 alpha while
 * it is open. Tapping resend calls onResend and then closes the popup, while cancel only closes
 * it. The dismiss listener puts the window alpha back.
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

class ResendMessagePop(private val activity: Activity, private val onResend: () -> Unit) :
    PopupWindow() {
    private val resend: TextView

    init {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.popup_resend_message, null)
        resend = view.findViewById(R.id.resend)
        resend.setOnClickListener {
            // onResend runs before dismiss, so it sees the popup still showing.
            onResend()
            dismiss()
        }
        view.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
        contentView = view
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A nearly transparent backdrop lets the dimmed activity show through.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
        setOnDismissListener {
            activity.window.attributes.let { params ->
                params.alpha = 1f
                activity.window.attributes = params
            }
        }

    }

    /**
     * Can be called again after a dismiss: each call dims the window again, and each dismiss
     * restores it.
     */
    fun show() {
        activity.window.attributes.let {
            it.alpha = 0.6f
            activity.window.attributes = it
        }
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }
}
