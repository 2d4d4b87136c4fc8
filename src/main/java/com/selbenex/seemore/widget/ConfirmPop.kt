/*
 * Shows a centered confirmation popup over a dimmed activity, with a title, message and button
 * labels supplied by the caller. The constructor binds the texts and callbacks and makes the popup
 * fill the window. show() picks one- or two-button mode, lowers the activity window's alpha and
 * displays the popup. The dismiss listener restores the alpha on any close, including an outside
 * tap.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.selbenex.seemore.R
import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow

class ConfirmPop(
    private val activity: Activity,
    titleText: String,
    contentText: String,
    confirmText: String,
    cancel: String,
    onConfirm: () -> Unit,
    onCancel: (()->Unit)? = null
) : PopupWindow() {

    private val view = LayoutInflater.from(activity).inflate(R.layout.popup_confirm, null)
    private val title = view.findViewById<TextView>(R.id.title)
    private val text = view.findViewById<TextView>(R.id.content)
    private val cancelButton = view.findViewById<TextView>(R.id.cancelButton)
    private val separate = view.findViewById<View>(R.id.buttonSeparate)
    private val confirmButton = view.findViewById<TextView>(R.id.confirmButton)

    init {
        title.text = titleText
        text.text = contentText
        cancelButton.text = cancel
        confirmButton.text = confirmText
        // Both buttons dismiss before invoking their callback. onCancel may be null, in which case
        // cancel only closes the popup.
        cancelButton.setOnClickListener { dismiss();onCancel?.invoke()}
        confirmButton.setOnClickListener { dismiss();onConfirm() }

        contentView = view
        isTouchable = true
        isOutsideTouchable = true
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))

        setOnDismissListener {
            val window = activity.window
            val params = window.attributes
            params.alpha = 1f
            window.attributes = params
        }
    }

    /**
     * oneButton selects the layout: -1 keeps both buttons, 0 hides cancel and 1 hides confirm. Any
     * other value sets the separator as in single-button mode but hides neither button.
     */
    fun show(oneButton: Int = -1) {
        separate.goneOrShow(oneButton != -1)
        if (oneButton == 0) cancelButton.gone() else if (oneButton == 1) confirmButton.gone()
        val window = activity.window
        val params = window.attributes
        params.alpha = 0.6f
        window.attributes = params
        showAtLocation(window.decorView.rootView, Gravity.CENTER, 0, 0)
    }
}
