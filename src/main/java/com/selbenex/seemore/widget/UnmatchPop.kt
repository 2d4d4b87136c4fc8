/*
 * Shows a full-window popup where the user picks an unmatch reason and confirms it. When
 * hasWhisper is true, the harassment and false-information choices are hidden. Confirming passes
 * the checked button id and its label to onConfirm, then dismisses the popup. show() dims the
 * activity window, and the dismiss listener undoes that however the popup closes.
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

import org.normerix.fropreject.util.goneOrShow

class UnmatchPop(
    private val activity: Activity,
    hasWhisper: Boolean,
    onConfirm: (Int, String) -> Unit,
) : PopupWindow() {
    /**
     * This holds the label of the most recently checked button. It stays empty if nothing was
     * checked, and in that case the checked id passed to onConfirm is -1.
     */
    private var reasonString: String = ""

    init {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_unmatch, null)
        val tvConfirm = contentView.findViewById<TextView>(R.id.tvConfirm)
        val reason = contentView.findViewById<RadioGroup>(R.id.reason)
        val close = contentView.findViewById<ImageView>(R.id.close)
        val harassment = contentView.findViewById<RadioButton>(R.id.harassment)
        val falseInformation = contentView.findViewById<RadioButton>(R.id.falseInformation)
        harassment.goneOrShow(!hasWhisper)
        falseInformation.goneOrShow(!hasWhisper)

        reason.setOnCheckedChangeListener { _, checkedId ->
            reasonString = reason.findViewById<RadioButton>(checkedId).text.toString()
        }

        tvConfirm.setOnClickListener {
            // The callback runs before dismiss(), so it sees the popup still showing.
            onConfirm.invoke(reason.checkedRadioButtonId, reasonString)
            dismiss()
        }
        close.setOnClickListener {
            dismiss()
        }

        setContentView(contentView)
        isTouchable = true
        isOutsideTouchable = true
        // The popup covers the whole window.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
        // Restore the activity's brightness dimmed by show()
        setOnDismissListener {
            val attr = activity.window.attributes
            attr.alpha = 1f
            activity.window.attributes = attr
        }
    }

    fun show() {
        val attr = activity.window.attributes
        // Changing the window alpha fades the whole activity behind the popup.
        attr.alpha = 0.6f
        activity.window.attributes = attr
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }

}
