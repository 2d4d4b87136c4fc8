/*
 * Shows a popup when a match succeeds, with the other user's avatar and the current user's avatar.
 * It picks the message text, the avatar borders and the visibility of the super-like icon by
 * checking whether either user appears as `consumerA` or `consumerB` in the message's `extra2`.
 * The chat button dismisses the popup and posts a `ToChatEvent` for the matched user. Nothing is
 * shown when no current user info is available.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.event.ToChatEvent
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GlideUtil

import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show
import org.greenrobot.eventbus.EventBus

/**
 * 匹配成功
 */
class MatchingPopup(val activity: Activity) : BasePopup(activity) {

    private val avatar1: ImageView
    private val avatar2: ImageView
    private val superLike: ImageView
    private val matchMessage: TextView
    private val chat: TextView

    init {
        val view = activity.layoutInflater.inflate(R.layout.pupup_matching, null, false)
        avatar1 = view.findViewById(R.id.avatar1)
        avatar2 = view.findViewById(R.id.avatar2)
        superLike = view.findViewById(R.id.superLike)
        matchMessage = view.findViewById(R.id.matchMessage)
        chat = view.findViewById(R.id.chat)
        contentView = view
        // The continue button only dismisses the popup.
        view.findViewById<TextView>(R.id.continueSwipe).setOnClickListener {
            dismiss()
        }
    }

    fun show(userEntity: UserEntity, message: MatchingMessage) {
        val userInfo = AppUtil.userInfo
        if (userInfo != null) {
            // This branch runs if either user took part in the super like. Otherwise both users
            // simply liked each other.
            if (isSendGift(userEntity.id, message) || isSendGift(userInfo.id, message)) {
                // If the other user is a consumer, the text says you accepted their super like.
                // Otherwise it says they accepted yours. For example, with consumerA 5, other user
                // 5 and current user 9, the first text is used, `avatar1` gets the highlight
                // border, `avatar2` stays white and `superLike` is shown.
                matchMessage.text = if (isSendGift(userEntity.id, message)) "你接受了 ${userEntity.nickName}的“超级喜欢”\n匹配成功，并已可以私语"
                else "${userEntity.nickName} 接受了你的“超级喜欢”\n匹配成功，并已可以私语"
                GlideUtil.circleCropWithBorder(activity,
                        userEntity.photo,
                        avatar1,
                        2,
                        if (isSendGift(userEntity.id, message)) Color.parseColor("#b364cd") else Color.WHITE)
                GlideUtil.circleCropWithBorder(activity,
                        userInfo.photo,
                        avatar2,
                        2,
                        if (isSendGift(userInfo.id, message)) Color.parseColor("#b364cd") else Color.WHITE)
                superLike.show()
            } else {
                matchMessage.text = "你与 ${userEntity.nickName}互相喜欢了对方\n匹配成功"
                GlideUtil.circleCropWithBorder(activity,
                        userEntity.photo,
                        avatar1,
                        2,
                        Color.WHITE)
                GlideUtil.circleCropWithBorder(activity,
                        userInfo.photo,
                        avatar2,
                        2,
                        Color.WHITE)
                superLike.hide()
            }
            // Set again on every `show`, so the click opens a chat with the user passed in the
            // latest call.
            chat.setOnClickListener {
                dismiss()
                EventBus.getDefault().post(ToChatEvent(userId = userEntity.id))
            }
            activity.window.attributes = activity.window.attributes.also {
                // Dims the activity window behind the popup to alpha 0.2.
                it.alpha = 0.2f
            }
            this.showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Matches `id` against either consumer field, so the order of `consumerA` and `consumerB` does
     * not matter.
     */
    private fun isSendGift(id: Long, message: MatchingMessage): Boolean =
            (id == message.extra2.consumerA) || (id == message.extra2.consumerB)

}
