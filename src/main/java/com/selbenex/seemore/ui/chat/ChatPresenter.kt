/*
 * Runs the chat screen's network actions and reports each result to a nullable view: the whisper
 * pay-type query, starting a whisper, WeChat payment, unmatching and loading the friend's profile.
 * Each method subscribes a MySubscriber to a repository observable, and its next and error
 * callbacks reach the view only through mView?. Once detachView clears the view, late replies are
 * dropped. whisperPayType hands a payType and a diamond count to the view's startWhisper. whisper
 * then branches on the pay type: it adjusts cached user counters, hands payment info to
 * PayUtil.aliPay, or fetches WeChat parameters through weChatPay.
 */
package com.selbenex.seemore.ui.chat

import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.SystemMessage
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.event.UpdateFriendsEvent
import com.selbenex.seemore.model.repository.FriendRepository
import com.selbenex.seemore.model.repository.PayRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.utils.PayUtil
import com.google.gson.JsonObject
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus

/**
 * whisperPayType reads the friendEntity property, while whisper and unmatch take a parameter of
 * the same name that shadows it inside those methods.
 */
class ChatPresenter(
    private var mView: ChatContract.ChatView?,
    var friendEntity: FriendEntity
) : ChatContract.Presenter {

    override fun whisper(
        activity: ChatActivity,
        payType: String,
        friendEntity: FriendEntity
    ) {
        // Only the four pay types in the when are handled; any other value succeeds silently with
        // no view callback.
        FriendRepository.whisper(friendEntity.id, payType).subscribe(object : MySubscriber<Any>() {
            override fun next(data: Any?) {
                when (payType) {
                    "FREE", "DIAMONDS" -> {
                        // The cached whisper count is decremented only when it is not 0, so 3
                        // becomes 2 and 0 stays 0; the change is made on the object
                        // AppUtil.getUserInfo returns.
                        if (payType == "FREE") {
                            val userInfo = AppUtil.getUserInfo()
                            if (userInfo != null && userInfo.whisper != 0) {
                                userInfo.whisper -= 1
                            }
                        }
                        if (payType == "DIAMONDS") {
                            val userInfo = AppUtil.getUserInfo()
                            // Diamonds drop by one only when at least one is held, so 1 becomes 0
                            // and 0 never goes negative here.
                            if (userInfo != null && userInfo.diamond >= 1) {
                                userInfo.diamond -= 1
                            }
                        }
                        var receiverId = friendEntity.friendId.toString()
                        // whisperSuccess is not called directly but handed as a callback to
                        // MessageUtil.isCommunicateWith with the friend's id.
                        MessageUtil.isCommunicateWith(receiverId) {
                            mView?.whisperSuccess()
                        }
                        return
                    }
                    "ALIPAY" -> {
                        // With a null reply, ALIPAY does nothing and never reports success.
                        if (data != null) {
                            // A numeric reply is truncated to a whole-number string, so 12345.0
                            // becomes "12345"; a String passes through unchanged and anything else
                            // becomes empty.
                            val info = when {
                                data is Double -> data.toLong().toString()
                                data is String -> data
                                else -> ""
                            }
                            PayUtil.aliPay(activity, info) {
                                mView?.whisperSuccess()
                            }
                        }
                    }
                    "WECHART" -> {
                        // Unlike ALIPAY there is no null check here: a null reply becomes an empty
                        // order number and weChatPay is still called.
                        val orderNumber = when {
                            data is Double -> data.toLong().toString()
                            data is String -> data
                            else -> ""
                        }
                        weChatPay(
                            activity,
                            orderNumber
                        )
                    }
                }
            }

            override fun error(error: Throwable) {
                mView?.showError(error)
            }

        })
    }

    /**
     * On a non-null reply, sets payForWhisper on the activity before handing the parameters to
     * PayUtil.wxPay; failure shows a toast rather than going through the view's showError.
     */
    internal fun weChatPay(activity: ChatActivity?, orderNo: String) {
        PayRepository.weChatPay(orderNo).subscribe(object : MySubscriber<JsonObject>() {
            override fun next(data: JsonObject?) {
                data?.let {
                    activity?.payForWhisper = true
                    PayUtil.wxPay(activity, it)
                }
            }

            override fun error(error: Throwable) {
                ToastUtils.showLong("支付失败")
            }

        })
    }

    /**
     * id is the view id of the chosen reason, where -1 means nothing was chosen: a toast is shown
     * and no request is made.
     */
    override fun unmatch(
        friendEntity: FriendEntity,
        id: Int,
        reason: String
    ) {
        // Maps the chosen reason button to the server-side unmatch type
        val type = when (id) {
            -1 -> {
                ToastUtils.showShort("请选择解除匹配的理由")
                return
            }
            R.id.falseInformation -> "OTHER_WHISPER_FALSE_INFORMATION"
            R.id.harassment -> "OTHER_WHISPER_HARASS"
            // The same reason maps to one of two types, depending on whether
            // friendEntity.whisperSuccess() is true.
            R.id.ignoreMe -> if (friendEntity.whisperSuccess()) {
                "OTHER_WHISPER_NO_TALK"
            } else {
                "OTHER_ICEBREAKING_NO_TALK"
            }
            else -> ""
        }
        FriendRepository.unmatch(
            friendEntity.id,
            reason,
            type
        ).subscribe(object : MySubscriber<Any>() {
            // On success, sends a DELETE_FRIEND system message into the friend's private
            // conversation and posts UpdateFriendsEvent, then routes unmatchSuccess through
            // isCommunicateWith.
            override fun next(data: Any?) {
                MessageUtil.sendMessage(
                    Message.obtain(
                        friendEntity.friendIdStr,
                        Conversation.ConversationType.PRIVATE,
                        SystemMessage.obtain("DELETE_FRIEND")
                    )
                )
                EventBus.getDefault().post(UpdateFriendsEvent())
                var receiverId = friendEntity.friendId.toString()
                MessageUtil.isCommunicateWith(receiverId) {
                    mView?.unmatchSuccess()
                }

            }

            override fun error(error: Throwable) {
                mView?.showError(error)
            }

        })
    }

    override fun whisperPayType(friendId: Long) {
        FriendRepository.whisperType(friendId)
            .subscribe(object : MySubscriber<JsonObject>() {
                override fun next(data: JsonObject?) {
                    data?.let {
                        // The diamond field is read as a Double and passed to the view unchanged.
                        val payType = it["payType"].asString
                        val diamonds = it["diamond"].asDouble
                        var receiverId = friendEntity.friendId.toString()
                        MessageUtil.isCommunicateWith(receiverId) {
                            mView?.startWhisper(payType, diamonds)
                        }
                    }
                }

                override fun error(error: Throwable) {
                    mView?.showError(error)
                }

            })
    }

    override fun detachView() {
        mView = null
    }

    /**
     * A null reply produces no callback, and a failure calls friendInfoFailed instead of
     * showError.
     */
    override fun loadFriendInfo(id: Long) {
        UserRepository.getUserInfo(id).subscribe(object : MySubscriber<UserEntity>() {
            override fun next(data: UserEntity?) {
                data?.let {
                    mView?.friendInfo(it)
                }

            }

            override fun error(error: Throwable) {
                mView?.friendInfoFailed()
            }

        })
    }
}
