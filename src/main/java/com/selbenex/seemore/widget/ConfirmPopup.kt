/*
 * Shows a centered message popup with a scrollable body, a close icon and a confirm button,
 * animating in on show and out on button taps. One instance can be reused: the three-argument show
 * rebinds the title, message and callback, then calls the plain show, which dims the activity
 * window and starts the entry animation. The dismiss listener restores full window opacity whether
 * the popup closes through the animation or an outside tap.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.selbenex.seemore.R
import org.normerix.fropreject.util.goneOrShow

class ConfirmPopup(
    private val activity: Activity,
    title: String = "",
    message: String = "",
    private var onConfirm: (()->Unit)? = null

) : PopupWindow() {

    private val view = LayoutInflater.from(activity).inflate(R.layout.popup_web, null)
    private val tvTitle = view.findViewById<TextView>(R.id.title)
    private val tvMessage = view.findViewById<TextView>(R.id.message)
    private val closeButton = view.findViewById<ImageView>(R.id.closeButton)
    private val confirmButton = view.findViewById<TextView>(R.id.confirmButton)

    init {
        tvTitle.text = title
        tvMessage.text = message
        tvMessage.movementMethod = ScrollingMovementMethod.getInstance()
        closeButton.setOnClickListener { dismissAnimated() }
        // The close icon's visibility depends on whether the title equals this fixed literal. The
        // same check is repeated when show rebinds the title.
        closeButton.goneOrShow(title != "收到礼物")
        // onConfirm runs right away, while the exit animation is still playing.
        confirmButton.setOnClickListener { dismissAnimated();onConfirm?.invoke() }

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
     * Plays the exit animation on the content and calls dismiss only when it ends. An outside tap
     * bypasses this and dismisses at once without animating.
     */
    private fun dismissAnimated() {
        val animation = AnimationUtils.loadAnimation(activity, R.anim.popup_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                dismiss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        contentView.startAnimation(animation)
    }

    fun show() {
        val window = activity.window
        val params = window.attributes
        params.alpha = 0.6f
        window.attributes = params
        // The entry animation is started before showAtLocation attaches the content to the window.
        val animation = AnimationUtils.loadAnimation(activity, R.anim.popup_in)
        contentView.startAnimation(animation)
        showAtLocation(window.decorView.rootView, Gravity.CENTER, 0, 0)
    }

    fun show(title: String, message: String, onConfirm: (()->Unit)?) {
        tvTitle.text = title
        tvMessage.text = message
        this.onConfirm = onConfirm
        closeButton.goneOrShow(title != "收到礼物")
        show()
    }
}
