/*
 * Shows a full-width sheet of chat actions at the bottom of an activity and reports which row was
 * tapped. The constructor inflates the layout, wires the rows and sizes the popup to its content.
 * show() dims the activity window and anchors the popup to the bottom. The dismiss listener
 * restores full opacity however the popup closes.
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

class ChatMorePop(
    private val activity: Activity,
    private val onClick: (id: Int) -> Unit
) : PopupWindow() {

    private val view = LayoutInflater.from(activity).inflate(R.layout.popup_chat_more, null)
    private val viewProfile = view.findViewById<TextView>(R.id.viewProfile)
    private val clearChatHistory = view.findViewById<TextView>(R.id.clearChatHistory)
    private val unmatch = view.findViewById<TextView>(R.id.unmatch)
    private val report = view.findViewById<TextView>(R.id.report)

    /**
     * Each action row dismisses first, so the popup is already closed when the caller reacts, and
     * then passes its own view id to onClick. Callers tell the actions apart by comparing that id
     * against the R.id values.
     */
    init {
        viewProfile.setOnClickListener {
            dismiss()
            onClick(it.id)
        }
        clearChatHistory.setOnClickListener {
            dismiss()
            onClick(it.id)
        }
        unmatch.setOnClickListener {
            dismiss()
            onClick(it.id)
        }
        report.setOnClickListener {
            dismiss()
            onClick(it.id)
        }
        // Cancel only dismisses and never calls onClick.
        view.findViewById<TextView>(R.id.cancelButton).setOnClickListener { dismiss() }

        // Measuring with zero (unspecified) specs gives the content's natural height, which
        // becomes the popup height so the sheet is exactly as tall as its rows.
        view.measure(0, 0)
        val measuredHeight = view.measuredHeight

        contentView = view
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = measuredHeight
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))

        setOnDismissListener {
            val window = activity.window
            val params = window.attributes
            params.alpha = 1f
            window.attributes = params
        }
    }

    fun show() {
        val window = activity.window
        val params = window.attributes
        params.alpha = 0.6f
        window.attributes = params
        showAtLocation(window.decorView.rootView, Gravity.BOTTOM, 0, 0)
    }
}
