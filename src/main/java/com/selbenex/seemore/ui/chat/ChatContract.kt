/*
 * Declares the contract between the chat screen and its presenter. The presenter takes actions
 * such as loading friend info, unmatching and paying for a whisper. Outcomes return to the screen
 * through the ChatView callbacks.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.ChatAdvanced
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

interface ChatContract {

    interface ChatView : BaseView {
        fun loadHistoryMessage(historyMessageList: List<Message>, lastMessageId: Int)

        /**
         * message defaults to null, so callers may invoke this with no argument.
         */
        fun insertMessageToBottom(message: Message? = null)

        fun advanced(advance: ChatAdvanced)

        fun loadQuestion()

        fun onReceiveMessage(message: Message)

        fun openWhisper(message: Message)

        fun receiveUnmatchMessage()

        fun removeImageFromList(messageId: Int)

        fun sendImageSuccess()

        fun sendMessageError(errorMessage: Message)

        fun startWhisper(payType: String, diamond: Double)

        fun resendMessageSuccess(
            failedMessage: Message,
            successMessage: Message,
            content: MessageContent
        )

        fun whisperSuccess()

        fun friendInfo(userEntity: UserEntity)

        fun friendInfoFailed()

        fun cleanHistory()

        fun getWhisperType()

        fun unmatchSuccess()

    }

    interface Presenter : BasePresenter {

        fun detachView()

        fun loadFriendInfo(id: Long)

        /**
         * ChatProviderClickListener forwards the type and reason chosen in UnmatchPop here
         * unchanged as id and reason.
         */
        fun unmatch(friendEntity: FriendEntity, id: Int, reason: String)

        /**
         * Takes a ChatActivity rather than a ChatView, so any implementation is bound to that
         * concrete screen.
         */
        fun whisper(activity: ChatActivity, payType: String, friendEntity: FriendEntity)

        fun whisperPayType(friendId: Long)

    }
}
