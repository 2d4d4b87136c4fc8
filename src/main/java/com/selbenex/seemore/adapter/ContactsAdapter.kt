/*
 * Binds each friend row with an avatar, nickname, badges, the last message or the match date, and
 * an unread marker. A tap clears the unread flag and passes the friend to onChat, while a long
 * press passes the nickname view and the friend to onLongPress. Rows are bound through convert,
 * which the base adapter calls for each visible item.
 */
package com.selbenex.seemore.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.event.UnreadEvent
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.Expression
import com.selbenex.seemore.utils.GlideUtil
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.hideOrShow
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ContactsAdapter(private val onChat: (friend: FriendEntity) -> Unit) :
  BaseQuickAdapter<FriendEntity, BaseViewHolder>(R.layout.item_contacts) {

  /**
   * Month and day only, used when the friend has no last message.
   */
  private val format = SimpleDateFormat("MM-dd", Locale.CHINA)

  var onLongPress: ((View, FriendEntity) -> Unit)? = null

  override fun convert(helper: BaseViewHolder?, item: FriendEntity?) {
    if (helper != null && item != null) {
      val head: ImageView = helper.getView(R.id.avatar)
      val nickName: TextView = helper.getView(R.id.nickName)
      val message: TextView = helper.getView(R.id.message)
      val iconUnread: ImageView = helper.getView(R.id.iconUnread)
      val showWithGift: ImageView = helper.getView(R.id.showWithGift)
      val whisper: ImageView = helper.getView(R.id.whisper)
      val gather: ImageView = helper.getView(R.id.gather)

      // Friends whose consumerStatus is WAIT or DEFEATED have their photo passed through BlurUtil
      // before loading; any other status shows the photo as it is.
      val photo = if (item.consumerStatus == "WAIT" || item.consumerStatus == "DEFEATED") {
        BlurUtil.upCloudBlur(item.photo)
      } else item.photo

      GlideUtil.circleCrop(mContext, photo, head)
      nickName.text = item.nickName

      whisper.goneOrShow(!item.whisperSuccess())
      // The gather badge shows only when AppUtil holds a current gathering whose id equals this
      // friend's gatheringId.
      gather.goneOrShow(!(AppUtil.gather != null && AppUtil.gather?.id == item.gatheringId))
      showWithGift.hideOrShow(!item.isSuper)
      helper.itemView.setOnClickListener {
        // Clearing the flag on the item itself keeps the marker hidden when this row is bound
        // again.
        item.isUnread = false
        iconUnread.hide()
        onChat(item)
      }

      if (item.lastMessage.isNullOrBlank()) {
        message.text = "配对于${format.format(Date(item.createDate))}"
      } else
        message.text = Expression.replaceExpression(mContext, item.lastMessage, SizeUtils.dp2px(11f))
      iconUnread.hideOrShow(!item.isUnread)
      // The event is posted on every bind of an unread row, so scrolling the same row back into
      // view posts it again.
      if (item.isUnread) {
        EventBus.getDefault().post(UnreadEvent(true))
      }
      helper.itemView.setOnLongClickListener {
        onLongPress?.invoke(nickName, item)

        true
      }
    }
  }
}
