/*
 * Connects the Rong IM client to the open chat screen and the friends list. currentFriendId and
 * the attached view identify the open chat: callers set the id and attach the view when a chat
 * opens, and clear both when it closes. History, clearing and inserted incoming messages reach the
 * view only when their target is still the current friend. Send callbacks go to whatever view is
 * attached. onReceived routes each incoming message to that view, to EventBus or to a
 * notification.
 */
package com.selbenex.seemore.utils

import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.GiftMessage
import com.selbenex.seemore.bean.NotificationMessage
import com.selbenex.seemore.bean.SystemMessage
import com.selbenex.seemore.bean.WhisperMessage
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.event.MatchSuccessEvent
import com.selbenex.seemore.event.UpdateFriendsEvent
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.message.QuestionMessage
import com.selbenex.seemore.ui.chat.ChatContract
import com.selbenex.seemore.widget.PushToast
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import org.greenrobot.eventbus.EventBus

/**
 * 聊天消息中心：当前聊天对象、打开的聊天界面、历史、发送与重发、收到消息的分发
 */
object MessageUtil {

    private val PRIVATE = Conversation.ConversationType.PRIVATE

    /**
     * 正在聊天的好友用户id，0 表示没有打开的聊天
     */
    var currentFriendId = 0L
        private set

    /**
     * null while no chat screen is attached; every use goes through ?., so results arriving then
     * are dropped.
     */
    private var view: ChatContract.ChatView? = null

    fun setCurrentChatUserId(friendId: Long) {
        currentFriendId = friendId
    }

    fun cleanChatId() {
        currentFriendId = 0L
    }

    fun attachView(view: ChatContract.ChatView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /**
     * 只有当前打开的正是与 receiverId 的聊天时才执行
     */
    fun isCommunicateWith(receiverId: String, block: () -> Unit) {
        // The id is compared as a decimal string, so 1234 matches "1234".
        if (currentFriendId.toString() == receiverId) block()
    }

    /**
     * 取 lastMessageId 之前的一页消息，-1 为最新一页；按从旧到新交给界面
     */
    fun loadHistory(lastMessageId: Int, targetId: String) {
        RongIMClient.getInstance().getHistoryMessages(PRIVATE, targetId, lastMessageId, 20, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(list: List<Message>?) {
                // The page is dropped if another chat opened meanwhile; a null list is passed on
                // as empty.
                if (targetId == currentFriendId.toString()) view?.loadHistoryMessage((list ?: emptyList()).reversed(), lastMessageId)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
            }
        })
    }

    /**
     * 存入后显示在底部；失败时标为发送失败；重发成功后替换原来失败的那条
     */
    fun sendMessage(message: Message, pushContent: String? = null, isResend: Boolean = false) {
        // Without explicit push text the preview is used, for example "[语音]" for a voice message.
        RongIMClient.getInstance().sendMessage(message, pushContent ?: preview(message.content), null, object : IRongCallback.ISendMessageCallback {
            // Records whether onAttached ran, so onError inserts the row only if it is not already
            // in the list.
            private var attached = false

            override fun onAttached(msg: Message) {
                attached = true
                // A resend does not insert a row, because the failed message is already shown.
                if (!isResend) view?.insertMessageToBottom(msg)
            }

            override fun onSuccess(msg: Message) {
                // Passes the original and the new message so the view can swap the failed row.
                if (isResend) view?.resendMessageSuccess(message, msg, msg.content)
            }

            override fun onError(msg: Message, errorCode: RongIMClient.ErrorCode?) {
                if (!attached && !isResend) view?.insertMessageToBottom(msg)
                view?.sendMessageError(msg)
            }
        })
    }

    /**
     * extra 中写入宽高（如 720x1280），聊天气泡按它定尺寸
     */
    fun sendImage(uri: Uri, width: Int, height: Int, targetId: String) {
        val image = ImageMessage.obtain(uri, uri)
        image.extra = "${width}x$height"
        sendImage(image, targetId)
    }

    /**
     * 重发失败的图片：先移除原来那条
     */
    fun sendImage(image: ImageMessage, targetId: String, messageId: Int) {
        // The old row goes first; the new attempt is appended by onAttached.
        view?.removeImageFromList(messageId)
        sendImage(image, targetId)
    }

    private fun sendImage(image: ImageMessage, targetId: String) {
        RongIMClient.getInstance().sendImageMessage(Message.obtain(targetId, PRIVATE, image), preview(image), null, object : RongIMClient.SendImageMessageCallback() {
            private var attached = false

            override fun onAttached(msg: Message) {
                attached = true
                // Unlike sendMessage, every image is inserted on attach, including resends, whose
                // old row was just removed.
                view?.insertMessageToBottom(msg)
            }

            override fun onSuccess(msg: Message) {
                view?.sendImageSuccess()
            }

            override fun onError(msg: Message, errorCode: RongIMClient.ErrorCode?) {
                if (!attached) view?.insertMessageToBottom(msg)
                view?.sendMessageError(msg)
            }

            override fun onProgress(msg: Message, progress: Int) {
            }
        })
    }

    fun cleanHistory(targetId: String) {
        RongIMClient.getInstance().clearMessages(PRIVATE, targetId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {
                // Only the screen for this target is cleared; the store is cleared in any case.
                if (targetId == currentFriendId.toString()) view?.cleanHistory()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
            }
        })
    }

    /**
     * 通知好友列表刷新这个好友
     */
    fun updateAtList(friendEntity: FriendEntity) {
        // RightContactsFragment.updateFriend receives the entity and stores and re-sorts that row.
        EventBus.getDefault().post(friendEntity)
    }

    /**
     * Text-like content gives its text, or "" when that text is null; media gives a bracketed
     * label; null or other types give "".
     */
    fun preview(content: MessageContent?): String = when (content) {
        is TextMessage -> content.content ?: ""
        is WhisperMessage -> content.content ?: ""
        is MatchingMessage -> content.content ?: ""
        is NotificationMessage -> content.content ?: ""
        is SystemMessage -> content.content ?: ""
        is VoiceMessage -> "[语音]"
        is ImageMessage -> "[图片]"
        is GiftMessage -> "[礼物]"
        else -> ""
    }

    /**
     * 在本地插入一条对方发来的消息；isSecret 时记为已读，不计入未读数
     */
    fun insertIncomeMessage(content: MessageContent, targetId: String, isSecret: Boolean = false, callback: () -> Unit) {
        // targetId is used as both the conversation and the sender, since the message comes from
        // the friend.
        RongIMClient.getInstance().insertIncomingMessage(PRIVATE, targetId, targetId, Message.ReceivedStatus(if (isSecret) 1 else 0), content, object : RongIMClient.ResultCallback<Message>() {
            override fun onSuccess(message: Message?) {
                if (message != null && targetId == currentFriendId.toString()) view?.onReceiveMessage(message)
                // callback runs whether or not the insert succeeds.
                callback()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                callback()
            }
        })
    }

    /**
     * IM 收到消息：匹配消息发 MatchSuccessEvent；当前聊天对象的消息交给聊天界面，其余的弹出通知
     */
    fun onReceived(message: Message, left: Int): Boolean {
        val content = message.content
        // Read once, so every branch below uses the same view.
        val chat = view
        // Order matters. Match messages are handled first, even inside the open chat. Messages for
        // the open chat go to the screen. A DELETE_FRIEND from anyone else reloads the friends
        // list. Question messages from others are dropped, and the rest become notifications.
        when {
            content is MatchingMessage -> EventBus.getDefault().post(MatchSuccessEvent(content))
            chat != null && message.targetId == currentFriendId.toString() -> when {
                content is SystemMessage && content.tipType == "DELETE_FRIEND" -> chat.receiveUnmatchMessage()
                content is WhisperMessage -> chat.openWhisper(message)
                content is QuestionMessage -> {
                    chat.onReceiveMessage(message)
                    chat.loadQuestion()
                }
                else -> chat.onReceiveMessage(message)
            }
            content is SystemMessage && content.tipType == "DELETE_FRIEND" -> EventBus.getDefault().post(UpdateFriendsEvent())
            content !is QuestionMessage -> notify(message)
        }
        // Returns false in every case.
        return false
    }

    private fun notify(message: Message) {
        // The sender is looked up among the current user's friends stored in Room by
        // RightContactsFragment.
        val friend = SeeMoreDatabase.getFriendDao(Utils.getApp()).findAll(AppUtil.getUserId()).firstOrNull { it.friendIdStr == message.targetId }
        // as PushIntentService: with 新消息通知 off, nothing is posted while the app is in the background
        val allowed = SPUtils.getInstance().getBoolean("NOTIFICATION", true) || AppUtils.isAppForeground()
        // A sender missing from the stored friends only gets a bare notification, and only when
        // allowed.
        if (friend == null) {
            if (allowed) NotificationUtils.notification(Utils.getApp(), preview(message.content))
            return
        }
        friend.lastMessage = preview(message.content)
        friend.lastTime = message.sentTime
        friend.isUnread = true
        // Posting the friend updates its row and the unread dot through
        // RightContactsFragment.updateFriend.
        EventBus.getDefault().post(friend)
        // In the foreground an in-app PushToast is always shown; in the background a system
        // notification is shown only when allowed.
        if (AppUtils.isAppForeground()) PushToast.pushMessage(friend, message)
        else if (allowed) NotificationUtils.notification(Utils.getApp(), preview(message.content), friend)
    }
}
