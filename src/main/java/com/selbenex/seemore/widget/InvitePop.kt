/*
 * Shows a full-screen popup inviting the other party into one of two modes, chosen by the flag
 * passed to show(). show() fills the header image, title, body, confirm color and an optional
 * remaining-count line for that mode, then dims the activity window to 0.6. Any dismissal, whether
 * by cancel, confirm or an outside touch, goes through the dismiss listener, which restores the
 * window alpha to 1.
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
import android.widget.TextView
import com.selbenex.seemore.R
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show

/**
 * onConfirm receives 0 when the flag is true and 1 when it is false.
 */
class InvitePop(private val activity: Activity, private val onConfirm: (type: Int) -> Unit) : PopupWindow() {

    private val headerImage: ImageView
    private val title: TextView
    private val text: TextView
    private val cancelButton: TextView
    private val confirmButton: TextView
    private val remaining: TextView

    init {
        val content = LayoutInflater.from(activity).inflate(R.layout.popup_invite, null)
        headerImage = content.findViewById(R.id.headerImage)
        title = content.findViewById(R.id.title)
        text = content.findViewById(R.id.content)
        cancelButton = content.findViewById(R.id.cancelButton)
        confirmButton = content.findViewById(R.id.confirmButton)
        remaining = content.findViewById(R.id.remaining)

        // Cancel only dismisses. The dismiss listener then undoes the dimming.
        cancelButton.setOnClickListener { dismiss() }

        contentView = content

        isTouchable = true
        isOutsideTouchable = true

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))

        setOnDismissListener {
            // The attributes object is modified and then assigned back, because the window only
            // applies changes through that setter.
            activity.window.attributes.run {
                alpha = 1f
                activity.window.attributes = this
            }
        }
    }

    fun show(decodeOrWhisper: Boolean, remaining: Int = 0) {
        headerImage.setImageResource(if (decodeOrWhisper) R.drawable.ic_decode_header else R.drawable.ic_whisper_header)
        title.text = if (decodeOrWhisper) "开启解密模式" else "开启私语模式"
        text.text = if (decodeOrWhisper) "免费开启解密模式，对方同意后，你们将互相公开资料（注册手机号除外）"
        else "邀请对方开启私语模式，对方同意后，你们将能自由沟通，永久有效。发出私语请求，对方接受将消耗一次免费私语次数，对方拒绝则不消耗。"

        // The listener is replaced on every show() so that it reports the mode of the current
        // showing, not an earlier one.
        confirmButton.setOnClickListener {
            onConfirm(if (decodeOrWhisper) 0 else 1)
            dismiss()
        }
        confirmButton.setTextColor(Color.parseColor(if (decodeOrWhisper) "#b273cb" else "#f9787f"))
        // The parameter shadows the field, hence this.remaining. The default of 0 hides the line,
        // and any non-zero count shows it.
        if (remaining!=0) {
            this.remaining.text = "您本日剩余免费机会次数:${remaining}人次"
            this.remaining.show()
        } else this.remaining.hide()

        activity.window.attributes.run {
            alpha = 0.6f
            activity.window.attributes = this
        }

        // With MATCH_PARENT width and height, the popup covers the whole decor view, centered with
        // no offset.
        showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }

}
