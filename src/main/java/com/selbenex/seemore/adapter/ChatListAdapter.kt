/*
 * Renders a one-to-one chat as a list of IM messages, picking a bubble layout from each message's
 * content class and its send or receive direction. The type delegate set up in init maps a message
 * to a ChatType ordinal, and convert binds that layout: a timestamp, the sender's avatar and name,
 * then text, voice, gift, image or notification content. Incoming rows take their avatar and
 * nickname from friendEntity, and outgoing rows take them from the current user's info. The
 * animator field is shared by every voice row, so only one voice animation runs at a time. Gift
 * taps fetch the gift, open a popup, and then post the chosen method back through GiftRepository.
 */
package com.selbenex.seemore.adapter

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.bean.GiftMessage
import com.selbenex.seemore.bean.NotificationMessage
import com.selbenex.seemore.bean.WhisperMessage
import com.selbenex.seemore.enums.ChatType
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.PhotoViewActivity
import com.selbenex.seemore.ui.base.BaseView
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.Expression
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.MediaManager
import com.selbenex.seemore.utils.TimeUtil
import com.selbenex.seemore.widget.ChangeMethodPop

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import java.util.regex.Pattern

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.hideOrShow
import org.normerix.fropreject.util.show

class ChatListAdapter(friendEntity: FriendEntity) :
    BaseQuickAdapter<Message, BaseViewHolder>(mutableListOf<Message>()) {

    /**
     * Read by setFrom on every bind, so assigning a new entity changes only rows bound after that;
     * rows already on screen keep the old avatar until they are rebound.
     */
    var friendEntity: FriendEntity = friendEntity

    /**
     * Called when the peer's avatar is tapped in any incoming row; while it is null the tap does
     * nothing.
     */
    var onPhotoClick: (() -> Unit)? = null

    /**
     * Called with the tapped message when the error icon on an outgoing row is clicked; setTo
     * attaches this listener on every outgoing bind.
     */
    var onResend: ((Message) -> Unit)? = null

    /**
     * Animation view of the voice bubble now playing, or null. playOrStopVoice compares a tapped
     * view against it to decide between stopping playback and switching to another clip.
     */
    private var animator: View? = null

    init {
        multiTypeDelegate = object : MultiTypeDelegate<Message>() {
            // Checks are tried in order, and the first match wins. A notification matches in
            // either direction, and any content not listed falls through to TextFrom.
            override fun getItemType(message: Message): Int {
                //不是本人消息
                if ((message.content is TextMessage || message.content is WhisperMessage || message.content is MatchingMessage)
                    && message.messageDirection == Message.MessageDirection.RECEIVE
                ) {
                    return ChatType.TextFrom.ordinal
                }
                //是本人消息
                if ((message.content is TextMessage || message.content is WhisperMessage || message.content is MatchingMessage)
                    && message.messageDirection == Message.MessageDirection.SEND
                ) return ChatType.TextTo.ordinal

                //不是本人语音消息
                if (message.content is VoiceMessage && message.messageDirection == Message.MessageDirection.RECEIVE)
                    return ChatType.VoiceFrom.ordinal

                //是本人语音消息
                if (message.content is VoiceMessage && message.messageDirection == Message.MessageDirection.SEND)
                    return ChatType.VoiceTo.ordinal

                //不是本人礼物消息
                if (message.content is GiftMessage && message.messageDirection == Message.MessageDirection.RECEIVE)
                    return ChatType.GiftFrom.ordinal

                //是本人礼物消息
                if (message.content is GiftMessage && message.messageDirection == Message.MessageDirection.SEND)
                    return ChatType.GiftTo.ordinal

                //不是本人的图片信息
                if (message.content is ImageMessage && message.messageDirection == Message.MessageDirection.RECEIVE)
                    return ChatType.ImageFrom.ordinal

                //是本人的图片信息
                if (message.content is ImageMessage && message.messageDirection == Message.MessageDirection.SEND)
                    return ChatType.ImageTo.ordinal

                //通知消息
                if (message.content is NotificationMessage) return ChatType.Notification.ordinal
                // Fallback for unmatched content; the TextFrom bind sets text only for the three
                // text message classes.
                return ChatType.TextFrom.ordinal
            }
        }
        // Each ordinal returned above needs a layout here, and each layout must hold the view ids
        // that convert and its helpers look up for that type.
        multiTypeDelegate.registerItemType(ChatType.TextFrom.ordinal, R.layout.item_chat_text_from)
            .registerItemType(ChatType.TextTo.ordinal, R.layout.item_chat_text_to)
            .registerItemType(ChatType.VoiceFrom.ordinal, R.layout.item_chat_voice_from)
            .registerItemType(ChatType.VoiceTo.ordinal, R.layout.item_chat_voice_to)
            .registerItemType(ChatType.GiftFrom.ordinal, R.layout.item_chat_gift_from)
            .registerItemType(ChatType.GiftTo.ordinal, R.layout.item_chat_gift_to)
            .registerItemType(ChatType.ImageFrom.ordinal, R.layout.item_chat_image_from)
            .registerItemType(ChatType.ImageTo.ordinal, R.layout.item_chat_image_to)
            .registerItemType(ChatType.Notification.ordinal, R.layout.item_chat_notification)
    }

    override fun convert(holder: BaseViewHolder, item: Message) {
        //设置时间
        if (holder.itemViewType != ChatType.Notification.ordinal) {
            val time = holder.getView<TextView>(R.id.time)
            // The first row compares against 0, so its gap is the whole sentTime and its time is
            // shown; later rows compare with the row above, including notification rows.
            val lastTime = if (holder.layoutPosition == 0) 0L
            else data[holder.layoutPosition - 1].sentTime
            setTimeStamp(time, item.sentTime, lastTime)
        }

        when (holder.itemViewType) {
            ChatType.TextFrom.ordinal -> {
                //对方消息
                val contentView = holder.getView<TextView>(R.id.content)
                setFrom(holder)
                if (item.content is TextMessage) {
                    contentView.text = Expression.replaceExpression(
                        mContext,
                        (item.content as? TextMessage)?.content
                    )
                } else if (item.content is WhisperMessage) {
                    contentView.text = Expression.replaceExpression(
                        mContext,
                        (item.content as? WhisperMessage)?.content
                    )
                } else if (item.content is MatchingMessage) {
                    contentView.text = Expression.replaceExpression(
                        mContext,
                        (item.content as? MatchingMessage)?.content
                    )
                }
                // Runs after the text is set, so the measurement reflects this message's text and
                // not the text of a recycled row.
                setContentMaxWidth(holder)
            }
            ChatType.TextTo.ordinal -> {
                //本人消息
                val contentView = holder.getView<TextView>(R.id.content)
                setTo(holder, item)
                if (item.content is TextMessage) {
                    contentView.text = Expression.replaceExpression(
                        mContext,
                        (item.content as? TextMessage)?.content
                    )
                } else if (item.content is WhisperMessage) {
                    contentView.text = Expression.replaceExpression(
                        mContext,
                        (item.content as? WhisperMessage)?.content
                    )
                } else if (item.content is MatchingMessage) {
                    contentView.text = Expression.replaceExpression(
                        mContext,
                        (item.content as? MatchingMessage)?.content
                    )
                }
                setContentMaxWidth(holder)
            }
            ChatType.VoiceFrom.ordinal -> {
                //对方语音
                setFrom(holder)
                // The cast cannot fail here, because getItemType gives VoiceFrom only to
                // VoiceMessage content.
                val content = item.content as VoiceMessage
                val contentLayout = holder.getView<View>(R.id.contentLayout)
                val duration = holder.getView<TextView>(R.id.voiceDuration)
                val animatorView = holder.getView<ImageView>(R.id.animatorView)
                // Duration is shown as the raw number followed by a ″ mark, for example 7 becomes
                // "7″".
                duration.text = content.duration.toString() + "″"
                val unread = holder.getView<View>(R.id.unread)
                // The unread dot's visibility follows the message's listened flag, so a recycled
                // row shows the state of its new message.
                unread.hideOrShow(item.receivedStatus.isListened)
                // A tap hides the dot, marks the message as listened in memory, and stores a new
                // received status for this message id through the IM client, all before playback
                // starts.
                contentLayout.setOnClickListener {
                    unread.hide()
                    item.receivedStatus.setListened()
                    RongIMClient.getInstance().setMessageReceivedStatus(
                        item.messageId,
                        Message.ReceivedStatus(2)
                    )
                    playOrStopVoice(animatorView, content)
                }
            }
            ChatType.VoiceTo.ordinal -> {
                //本人语音
                setTo(holder, item)
                val content = item.content as VoiceMessage
                val contentLayout = holder.getView<View>(R.id.contentLayout)
                val duration = holder.getView<TextView>(R.id.voiceDuration)
                val animatorView = holder.getView<ImageView>(R.id.animatorView)
                duration.text = content.duration.toString() + "″"
                // Outgoing voice has no unread dot, so a tap only toggles playback.
                contentLayout.setOnClickListener {
                    playOrStopVoice(animatorView, content)
                }
            }
            ChatType.Notification.ordinal -> {
                val message = holder.getView<TextView>(R.id.message)
                message.text = (item.content as NotificationMessage).content
            }
            ChatType.GiftFrom.ordinal -> {
                // Gift bubbles are set to the full chat width, while text bubbles are sized to
                // their content.
                maxContent(holder)
                setFrom(holder)
                val message = holder.getView<TextView>(R.id.message)
                message.text = "对方送了一份礼物给您，请进入礼物箱查收"
                // The whole row is clickable; false marks this gift as one received from the peer.
                holder.itemView.setOnClickListener { loadGift((item.content as GiftMessage).souvenirPlanId, false) }
            }
            ChatType.GiftTo.ordinal -> {
                maxContent(holder)
                setTo(holder, item)
                val message = holder.getView<TextView>(R.id.message)
                message.text = "您送了一份礼物给对方"
                // True tells the popup that the current user sent this gift.
                holder.itemView.setOnClickListener { loadGift((item.content as GiftMessage).souvenirPlanId, true) }
            }
            ChatType.ImageFrom.ordinal -> {
                setFrom(holder)
                val imageView = holder.getView<ImageView>(R.id.image)
                val contentLayout = holder.getView<CardView>(R.id.contentLayout)
                // Incoming images always load from the remote uri.
                setImage(contentLayout, item.content as ImageMessage)
                GlideUtil.loadImage(
                    mContext,
                    (item.content as ImageMessage).remoteUri,
                    imageView
                )
            }
            ChatType.ImageTo.ordinal -> {
                setTo(holder, item)
                val imageView = holder.getView<ImageView>(R.id.image)
                val contentLayout = holder.getView<CardView>(R.id.contentLayout)
                setImage(contentLayout, item.content as ImageMessage)
                // Until the message reaches SENT, the bubble shows the local file, or the
                // thumbnail when there is no local uri; after that it uses the remote uri.
                val uri: Uri? = if (item.sentStatus != Message.SentStatus.SENT) {
                    if ((item.content as ImageMessage).localUri == null)
                        (item.content as ImageMessage).thumUri
                    else (item.content as ImageMessage).localUri
                } else {
                    (item.content as ImageMessage).remoteUri
                }
                GlideUtil.loadImage(mContext, uri, imageView)
            }
        }
    }

    /**
     * Tapping the playing bubble again stops the sound and clears animator. Tapping another bubble
     * stops the old animation, starts the new one, and plays the new clip.
     */
    private fun playOrStopVoice(animatorView: ImageView, content: VoiceMessage) {
        // Resets the previous bubble's animation before either branch runs, so it never keeps
        // animating after a switch.
        if (animator != null) {
            stopPlayVoiceAnimate()
        }
        if (animator == animatorView) {
            MediaManager.stop()
            animator = null
        } else {
            animator = animatorView
            (animator?.background as AnimationDrawable).start()
            // Plays from the path of the content uri. On completion the animation is reset and
            // animator is cleared, so the next tap on that bubble starts playback again.
            MediaManager.playSound(content.uri.path, MediaPlayer.OnCompletionListener {
                stopPlayVoiceAnimate()
                animator = null
            })
        }
    }

    /**
     * Stops the frame animation and selects frame 0, which puts the bubble back to its still
     * image.
     */
    private fun stopPlayVoiceAnimate() {
        (animator?.background as AnimationDrawable).stop()
        (animator?.background as AnimationDrawable).selectDrawable(0)
    }

    /**
     * Sizes the image bubble from the first two positive integers found in the message extra,
     * keeping the aspect ratio. The longer side is 135dp. For example, extra "720x1280" gives
     * first=720 and last=1280, so width = 720/1280 * base (about 0.56 * base) and height = base.
     * With no extra or no numbers both values are 0, and the bubble is a square.
     */
    private fun setImage(content: CardView, item: ImageMessage) {
        val extra = item.extra ?: ""
        // Matches digit runs that start with 1 to 9, so in "0720" the match is "720".
        val p = Pattern.compile("[1-9]\\d*")
        val m = p.matcher(extra)
        val first: Int
        first = if (m.find()) {
            val start = m.start()
            val end = m.end()
            val s = extra.substring(start, end)
            s.toInt()
        } else {
            0
        }
        // The second find continues after the first match, so it yields the next number in the
        // extra.
        val last: Int = if (m.find()) {
            val start = m.start()
            val end = m.end()
            val s = extra.substring(start, end)
            s.toInt()
        } else {
            0
        }
        val base = SizeUtils.dp2px(135f)
        when {
            // Both zero, for an empty or number-free extra, also lands here.
            first == last -> {
                content.layoutParams.width = base
                content.layoutParams.height = base
            }
            first > last -> {
                content.layoutParams.width = base
                // Landscape case: extra "1280x720" gives width = base and height = 720/1280 *
                // base, about 0.56 * base.
                content.layoutParams.height = (last.toDouble() / first * base).toInt()
            }
            first < last -> {
                content.layoutParams.width = (first.toDouble() / last * base).toInt()
                content.layoutParams.height = base
            }
        }
        // The layout params were changed in place, so a new layout pass is requested to apply
        // them.
        content.requestLayout()
        // Opens the full-size viewer with the remote uri, or with the local uri while there is no
        // remote one.
        content.setOnClickListener {
            PhotoViewActivity.start(
                mContext,
                if (item.remoteUri == null) item.localUri else item.remoteUri
            )
        }
    }

    private fun maxContent(holder: BaseViewHolder) {
        val message = holder.getView<View>(R.id.contentLayout)
        // Writes the width and requests layout only when the width differs, which skips a layout
        // pass on rows already at the maximum width.
        if (message.layoutParams.width != AppUtil.chatContentMaxWidth) {
            message.layoutParams.width = AppUtil.chatContentMaxWidth
            message.requestLayout()
        }
    }

    private fun setTo(holder: BaseViewHolder, item: Message) {
        val photo = holder.getView<ImageView>(R.id.photo)
        val nickname = holder.getView<TextView>(R.id.nickname)
        val error = holder.getView<ImageView>(R.id.error)
        // The error icon's visibility depends on whether this message's send status is FAILED.
        error.goneOrShow(item.sentStatus != Message.SentStatus.FAILED)
        error.setOnClickListener {
            onResend?.invoke(item)
        }
        // Outgoing rows always show the logged-in user's photo and nickname; null user info is
        // passed on to the loaders as null.
        GlideUtil.circleCrop(mContext, AppUtil.getUserInfo()?.photo, photo)
        nickname.text = AppUtil.getUserInfo()?.nickName
    }

    private fun setFrom(holder: BaseViewHolder) {
        val photo = holder.getView<ImageView>(R.id.photo)
        val nickname = holder.getView<TextView>(R.id.nickname)
        photo.setOnClickListener { onPhotoClick?.invoke() }
        // When consumerStatus is "WAIT" or "DEFEATED" the avatar URL goes through
        // BlurUtil.upCloudBlur; otherwise the photo URL is used as it is.
        val url = if (friendEntity.consumerStatus == "WAIT" ||
            friendEntity.consumerStatus == "DEFEATED"
        )
            BlurUtil.upCloudBlur(friendEntity.photo)
        else friendEntity.photo
        GlideUtil.circleCrop(mContext, url, photo)
        nickname.text = friendEntity.nickName
    }

    private fun setContentMaxWidth(holder: BaseViewHolder) {
        val message = holder.getView<View>(R.id.contentLayout)
        // Measuring with UNSPECIFIED specs gives the bubble's natural one-line width, whatever
        // width a recycled row set before.
        message.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Clamps the natural width to the chat maximum. For example, 900px measured against a
        // 700px maximum gives 700, so long text wraps, while 300px stays 300.
        if (message.measuredWidth > AppUtil.chatContentMaxWidth)
            message.layoutParams.width = AppUtil.chatContentMaxWidth
        else message.layoutParams.width = message.measuredWidth
        message.requestLayout()
    }

    private fun setTimeStamp(view: TextView, thisTime: Long, lastTime: Long) {
        // The threshold is 180000 ms, or three minutes. A gap of 200000 ms shows the time, and a
        // gap of 120000 ms or exactly 180000 ms hides it.
        if (thisTime - lastTime > 60 * 3 * 1000) {
            view.text = TimeUtil.getNewChatTime(thisTime)
            view.show()
        } else view.gone()
    }

    /**
     * 获取礼物
     */
    private fun loadGift(id: Long, isTo: Boolean) {
        // On success a ChangeMethodPop opens with the gift. Its callback gets the chosen method
        // and seat, and an empty method sends nothing.
        GiftRepository.giftInfo(id).subscribe(object : MySubscriber<GiftEntity>() {
            override fun next(data: GiftEntity?) {
                // A null gift body ends the call with no popup.
                data ?: return
                // The popup needs an Activity, so with any other context the fetched gift is not
                // shown.
                if (mContext is Activity) {
                    ChangeMethodPop(mContext as Activity, data, { method, seat ->
                        if (method.isNotEmpty()) {
                            // The seat from the popup is passed on as receive's tabName.
                            receive(id, method, seat)
                        }
                    }, isTo).show()
                }
            }

            // Errors are shown only when the context implements BaseView; otherwise they are
            // dropped.
            override fun error(error: Throwable) {
                (mContext as? BaseView)?.showError(error)
            }

        })
    }

    /**
     * 礼物拒领
     */
    private fun receive(id: Long, method: String, tabName: String = "") {
        // A successful response body is ignored, so the row does not change after receive, and
        // only failures reach the user through showError.
        GiftRepository.receive(id, method, tabName).subscribe(object : MySubscriber<Any>() {
            override fun next(data: Any?) {}
            override fun error(error: Throwable) {
                (mContext as? BaseView)?.showError(error)
            }
        })
    }
}
