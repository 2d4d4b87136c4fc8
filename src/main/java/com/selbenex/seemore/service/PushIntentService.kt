/*
 * Handles push SDK callbacks. When a client ID arrives it binds the stored USER_ID as alias, and
 * it turns transmitted payloads into toasts and events. Payloads are decoded from JSON to
 * FriendEntity and chosen by type. Only MATCH also inserts a local secret text message and posts
 * the updated entity on EventBus, and only SOUVENIR_GIVE posts a ReceivedGiftEvent. The remaining
 * callbacks do nothing.
 */
package com.selbenex.seemore.service

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.event.ReceivedGiftEvent
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GsonUtil
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.widget.PushToast
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

import io.rong.message.TextMessage

import java.nio.charset.Charset

import org.greenrobot.eventbus.EventBus

class PushIntentService : GTIntentService() {

    override fun onReceiveServicePid(context: Context, pid: Int) {
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = $clientid")
        // The alias uses whatever USER_ID is stored when this callback runs.
        PushManager.getInstance().bindAlias(context, SPUtils.getInstance().getString("USER_ID"))
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // A payload is dropped only when notifications are off and the app is in the background,
        // so a foreground app still handles it.
        if (!SPUtils.getInstance().getBoolean("NOTIFICATION", true) && !AppUtils.isAppForeground()) {
            return
        }
        val json = msg.payload.toString(Charset.defaultCharset())
        // An empty payload or a missing type ends here. Malformed JSON is not caught and throws
        // from fromJson.
        val entity = if (json.isEmpty()) null else GsonUtil.gson.fromJson(json, FriendEntity::class.java)
        if (entity?.type == null) return

        // Any other type does nothing.
        when (entity.type) {
            "MATCH" -> {
                val dialogMessage = "你有一个新匹配，${entity.defaultNickName}也喜欢了你"
                PushToast.pushMessage(context, entity, dialogMessage)

                val content = "咱们匹配成功啦！进入假面邂逅（匿名沟通），开启解密可以解除匿名状态。一起通过真心问答来了解彼此吧，进入私语之后可以自由聊天"
                // The callback runs after the insert. It rekeys the entity with the current user's
                // id, or 0 without user info, marks it unread and then posts it.
                MessageUtil.insertIncomeMessage(TextMessage.obtain(content), entity.friendIdStr, isSecret = true) {
                    entity.updateKey(AppUtil.getUserInfo()?.id ?: 0)
                    entity.lastMessage = content
                    entity.isUnread = true
                    EventBus.getDefault().post(entity)
                }
            }
            "SOUVENIR_GIVE" -> {
                val dialogMessage = "你收到一份新礼物，请查看"
                PushToast.pushGift(context, dialogMessage)
                EventBus.getDefault().post(ReceivedGiftEvent())
            }
            "SOUVENIR_PAST_DUE" -> {
                val dialogMessage = "礼物因超过48小时未领取已失效，点击查看"
                PushToast.pushGift(context, dialogMessage)
            }
            "SOUVENIR_PAST_DUE_CONSUMER" -> {
                val dialogMessage = "服务员未找到你，礼物也因超过48小时领取时间而失效，点击查看"
                PushToast.pushGift(context, dialogMessage)
            }
            "SOUVENIR_SEND2TAKE" -> {
                val dialogMessage = "服务员未找到你，礼物领取方式已变更，点击查看"
                PushToast.pushGift(context, dialogMessage)
            }
        }
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
    }
}
