/*
 * Shows a full-screen report dialog where the user picks a reason from a radio group and confirms
 * it. The checked button's label is tracked in reasonString as the selection changes, and confirm
 * hands that label to onConfirm. show() dims the activity window, and the dismiss listener
 * restores full opacity.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.selbenex.seemore.R

class ReportPop(private val activity: Activity, onConfirm: (String) -> Unit) :
    PopupWindow() {
    /**
     * Text of the checked radio button; it stays empty until something is checked, and confirm
     * then passes that empty string.
     */
    private var reasonString = ""

    init {
        reasonString = ""
        LayoutInflater.from(activity)
            .inflate(R.layout.popup_report, null)
            .also {view ->
                val reasonGroup = view.findViewById<RadioGroup>(R.id.reason)
                val closeView = view.findViewById<ImageView>(R.id.close)
                val harassment = view.findViewById<RadioButton>(R.id.harassment)
                val ad = view.findViewById<RadioButton>(R.id.ad)
                val vulgar = view.findViewById<RadioButton>(R.id.vulgar)
                val fraud = view.findViewById<RadioButton>(R.id.fraud)
                // Stores the button's displayed text, not its id, so the reported reason follows
                // the layout's labels.
                reasonGroup.setOnCheckedChangeListener { _, checkedId ->
                    reasonString = reasonGroup.findViewById<RadioButton>(checkedId).text.toString()
                }
                view.findViewById<TextView>(R.id.confirm).setOnClickListener {
                    // The callback runs before dismiss, while the popup is still showing and the
                    // activity is still dimmed.
                    onConfirm(reasonString)
                    dismiss()
                }
                closeView.setOnClickListener {
                    dismiss()
                }
                contentView = view
                isTouchable = true
                isOutsideTouchable = true
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
            }
        // Fires on confirm, close and outside touches alike.
        setOnDismissListener {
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
