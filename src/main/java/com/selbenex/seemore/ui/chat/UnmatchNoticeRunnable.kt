/*
 * Closes every popup on the chat screen and then shows a notice with an empty cancel label.
 * Confirming it posts UpdateFriendsEvent on the default EventBus and then finishes the activity.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.widget.ConfirmPop

class UnmatchNoticeRunnable(private val activity: ChatActivity) : Runnable {
    override fun run() {
        //收到取消匹配的消息
        activity.hideAllPopup()
        ConfirmPop(
            activity,
            "提示",
            "对方已解除匹配，重新开启新的聊天吧",
            "确定",
            "",
            {
                org.greenrobot.eventbus.EventBus.getDefault().post(
                    com.selbenex.seemore.event.UpdateFriendsEvent()
                )
                activity.finish()
            }
        ).show(0)
    }
}
