/*
 * Shows a two-option gender dropdown under an anchor view, marks the current choice, and passes 0
 * (female) or 1 (male) to onSelect before closing.
 */
package com.selbenex.seemore.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R

class GatherGenderPop(private val view: View, current: Int = 0, onSelect: (Int) -> Unit) : PopupWindow() {

    init {
        val contentView = LayoutInflater.from(view.context).inflate(R.layout.popup_gather_gender, null)
        val female = contentView.findViewById<TextView>(R.id.female)
        val male = contentView.findViewById<TextView>(R.id.male)
        female.setOnClickListener {
            onSelect(0)
            dismiss()
        }
        male.setOnClickListener {
            onSelect(1)
            dismiss()
        }
        // Only 0 and 1 select an option. Any other current value leaves both options unselected.
        female.isSelected = current == 0
        male.isSelected = current == 1
        setContentView(contentView)
        isTouchable = true
        isOutsideTouchable = true
        // This uses the anchor's measured width, which is 0 if the anchor has not been measured
        // yet.
        width = view.measuredWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
    }

    fun show() {
        // The popup sits 3 dp below the anchor's bottom edge, converted to pixels for the device
        // density.
        showAsDropDown(view, 0, SizeUtils.dp2px(3F))
    }
}
