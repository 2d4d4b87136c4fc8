/*
 * A full-screen popup asks the user to accept one of two invitation kinds and reports the choice
 * to onResult as a code. show picks the texts and wires both buttons for the chosen kind, dims the
 * activity window to 0.6 alpha, then centres the popup. The dismiss listener set in init restores
 * alpha 1 however the popup closes.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.selbenex.seemore.R

class AcceptPopup(private val activity: Activity, private val onResult: (Int) -> Unit) : PopupWindow() {
    private val title: TextView
    private val message: TextView
    private val confirmButton: TextView
    private val cancelButton: TextView

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_accept, null)
        title = view.findViewById(R.id.title)
        message = view.findViewById(R.id.message)
        confirmButton = view.findViewById(R.id.confirmButton)
        cancelButton = view.findViewById(R.id.cancelButton)
        // The close icon only dismisses, so onResult is not called in that case.
        view.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        contentView = view
        isTouchable = true
        isOutsideTouchable = true
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
        setOnDismissListener {
            val lp = activity.window.attributes
            lp.alpha = 1f
            activity.window!!.setAttributes(lp)
        }
    }

    /**
     * With true, confirm sends 0 and cancel sends 1; with false, confirm sends 2 and cancel sends
     * 3. Listeners are replaced on each call, so a reused popup reports codes for the latest flag.
     */
    fun show(decodeOrWhisper: Boolean) {
        confirmButton.setOnClickListener {
            onResult(if (decodeOrWhisper) 0 else 2)
            dismiss()
        }
        cancelButton.setOnClickListener {
            onResult(if (decodeOrWhisper) 1 else 3)
            dismiss()
        }
        title.text = if (decodeOrWhisper) "开启解密模式" else "开启私语模式"
        message.text = if (decodeOrWhisper) "对方正在邀请您开启解密模式，接受后你们将能互看资料（注册手机号除外）" else "对方正在邀请您开启私语模式，接受后你们将能够自由沟通，永久有效"
        val lp = activity.window.attributes
        lp.alpha = 0.6f
        activity.window!!.setAttributes(lp)
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }
}
