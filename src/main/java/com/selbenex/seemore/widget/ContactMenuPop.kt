/*
 * Shows a two-item popup menu above an anchor view and reports the tapped item to the callback as
 * index 0 or 1. The init block inflates and sizes the content once, and show() reuses the stored
 * height to place it.
 */
package com.selbenex.seemore.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.selbenex.seemore.R

class ContactMenuPop(private val rootView: View, private val action: (selectedIndex: Int) -> Unit) : PopupWindow() {

    private val measuredHeight: Int

    init {
        val contentView = LayoutInflater.from(rootView.context).inflate(R.layout.popup_contact_menu, null)
        val cleanHistory = contentView.findViewById<TextView>(R.id.cleanHistory)
        val unmatch = contentView.findViewById<TextView>(R.id.unmatch)
        cleanHistory.setOnClickListener {
            dismiss()
            action(0)
        }
        unmatch.setOnClickListener {
            dismiss()
            action(1)
        }
        // Zero specs are UNSPECIFIED, so the content reports its natural size, which then becomes
        // the popup's width and height.
        contentView.measure(0, 0)
        measuredHeight = contentView.measuredHeight
        val measuredWidth = contentView.measuredWidth
        setContentView(contentView)
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        width = measuredWidth
        height = measuredHeight
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
    }

    fun show() {
        // The offset is measured from below the anchor: a 120 px anchor with a 200 px popup gives
        // yoff -320, so the popup's bottom meets the anchor's top.
        showAsDropDown(rootView, 0, -(measuredHeight + rootView.height), Gravity.TOP)
    }
}
