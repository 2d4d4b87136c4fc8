/*
 * Shows a small popup menu with two tappable areas, each reporting a style id (0 or 1) through
 * onClick and then closing the popup. The callback is read at tap time, so it can be set any time
 * before a tap.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.selbenex.seemore.R
import com.selbenex.seemore.utils.DisplayUtil

class MenuPopup(context: Context) : PopupWindow(context) {
    /**
     * When null, a tap only dismisses the popup.
     */
    var onClick: ((styleId: Int) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.menu_popup, null)
        contentView = view
        val rangeContent = view.findViewById<FrameLayout>(R.id.rangeContent)

        // Tapping rangeContent reports style id 0.
        rangeContent.setOnClickListener {
            onClick?.invoke(0)
            dismiss()
        }
        val regionContent = view.findViewById<FrameLayout>(R.id.regionContent)
        // Tapping regionContent reports style id 1.
        regionContent.setOnClickListener {
            onClick?.invoke(1)
            dismiss()
        }

        //设置弹出窗体外部可点击
        this.isOutsideTouchable = true
        // The width is fixed to DisplayUtil.dip2px's result for 135, and the height follows the
        // inflated content.
        this.width = DisplayUtil.dip2px(context, 135f)
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent background means only the layout's own drawing is visible.
        val dw = ColorDrawable(Color.TRANSPARENT)
        this.setBackgroundDrawable(dw)

    }
}
