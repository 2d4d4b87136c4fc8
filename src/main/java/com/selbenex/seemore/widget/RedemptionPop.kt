/*
 * Shows a full-screen popup with an account and a name, dimming the activity while it is open.
 * show() lowers the activity window's alpha before displaying the popup. The dismiss listener
 * restores it, so confirm, cancel and outside touches all undo the dimming.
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

class RedemptionPop(
    private val activity: Activity,
    account: String,
    name: String,
    onConfirm: () -> Unit
) : PopupWindow() {

    init {
        LayoutInflater.from(activity)
            .inflate(R.layout.popup_redemption, null)
            .also { view ->
                view.findViewById<TextView>(R.id.account).text = account
                view.findViewById<TextView>(R.id.name).text = name
                view.findViewById<TextView>(R.id.confirm).setOnClickListener {
                    // Dismissed first, so onConfirm runs after the window alpha is back at 1.
                    dismiss()
                    onConfirm()
                }
                view.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
                    dismiss()
                }
                contentView = view
                isTouchable = true
                isOutsideTouchable = true
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                // Nearly transparent, so the activity dimmed by show() stays visible behind the
                // full-screen content.
                setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
            }
        setOnDismissListener {
            // The attributes object is changed and then assigned back to the window, which applies
            // the new alpha.
            activity.window.attributes.let { params ->
                params.alpha = 1f
                activity.window.attributes = params
            }
        }
    }

    fun show() {
        activity.window.attributes.let {
            it.alpha = 0.6f
            activity.window.attributes = it
        }
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }

}
