/*
 * Shows ResendMessagePop for a message and sends that message again from the pop's callback.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.widget.ResendMessagePop

class ResendMessageListener(private val activity: ChatActivity) : (io.rong.imlib.model.Message) -> Unit {
    override fun invoke(message: io.rong.imlib.model.Message) {
        ResendMessagePop(activity) {
            // Image content is resent through sendImage with the friend's string id and the
            // original messageId; any other content goes through sendMessage with isResend set.
            if (message.content is io.rong.message.ImageMessage) {
                com.selbenex.seemore.utils.MessageUtil.sendImage(
                    message.content as io.rong.message.ImageMessage,
                    activity.friendEntity.friendIdStr, message.messageId
                )
            } else {
                com.selbenex.seemore.utils.MessageUtil.sendMessage(
                    message, isResend = true
                )
            }
        }.show()
    }
}
