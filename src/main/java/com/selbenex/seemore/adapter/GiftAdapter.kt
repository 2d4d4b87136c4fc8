/*
 * Binds one gift record to each row of a gift list, either received or sent gifts, and either the
 * "NEW" or the "OLD" set chosen at construction. convert builds a coloured summary sentence and
 * marks gifts whose id is in the matching red point list with a small dot. It then fills four
 * label and value text views and the pick-up method area, based on list type, gift status and
 * chosen method. The host sets onSelectMethod to learn when the user taps a row's choose-method
 * button.
 */
package com.selbenex.seemore.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.enums.GiftListType
import com.selbenex.seemore.enums.GiftStatus
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.utils.GlideUtil
import java.text.SimpleDateFormat
import java.util.Locale
import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.show

/**
 * listType sends every row of one adapter down the same branch. giftType is only compared with
 * "NEW" and "OLD"; any other value gives no red dots and skips the OLD relabelling.
 */
class GiftAdapter(private val listType: GiftListType, private val giftType: String) :
    BaseQuickAdapter<GiftEntity, BaseViewHolder>(R.layout.item_gift) {
    /**
     * 领取方式选择回调监听
     */
    var onSelectMethod: ((gift: GiftEntity) -> Unit)? = null

    override fun convert(helper: BaseViewHolder?, item: GiftEntity?) {
        // A null holder or item leaves the row showing whatever was bound to it before.
        if (helper == null || item == null) return

        val contentView = helper.getView<TextView>(R.id.content)
        val orderNoView = helper.getView<TextView>(R.id.orderNo)
        val photoView = helper.getView<ImageView>(R.id.photo)
        val siteNameView = helper.getView<TextView>(R.id.site)

        val text1View = helper.getView<TextView>(R.id.text1)
        val text2View = helper.getView<TextView>(R.id.text2)
        val text3View = helper.getView<TextView>(R.id.text3)
        val text4View = helper.getView<TextView>(R.id.text4)

        val redDesView = helper.getView<TextView>(R.id.redDes)
        val receiveMethodLayout = helper.getView<LinearLayout>(R.id.receiveMethodLayout)
        val receiveMethodView = helper.getView<TextView>(R.id.receiveMethod)
        val receiveDesView = helper.getView<TextView>(R.id.receiveDes)
        val receiveMethodButton = helper.getView<TextView>(R.id.receiveMethodButton)

        //根据对方用户状态显示名字：-1、0 已注销，1 已解除匹配，3 正常显示
        var name = ""//其他状态名字为空
        when (item.nameStatus) {
            -1 -> name = "已注销用户"
            0 -> name = "已注销用户"
            1 -> name = "已解除匹配用户"
            3 -> {
                if (listType == GiftListType.Received) {//收到的礼物名字为送礼人
                    name = item.giverName

                } else {//送出的礼物名字为受礼人
                    name = item.acceptName

                }
            }
        }

        val message :String
        if (listType==GiftListType.Received){//收到的礼物
             // Both forms end with ") ", and that trailing space is the character later replaced
             // by the red dot image.
             message = name+" 于"+ TimeUtils.millis2String(item.createDate)+"赠送的"+item.name+"("+item.money+"心钻"+") "
        }else{
             message = TimeUtils.millis2String(item.createDate)+"赠给 "+name+" 的"+item.name+"("+item.money+"心钻"+") "
        }
        // Colours the first occurrence of name: red for status 3, translucent grey otherwise. With
        // an empty name, indexOf returns 0 and the span has zero length, so nothing is coloured.
        val ss = SpannableString(message)
        //设置颜色
        ss.setSpan(
            ForegroundColorSpan(
                if (item.nameStatus == 3) ContextCompat.getColor(mContext, R.color.red) else Color.parseColor(
                    "#99666666"
                )
            ), message.indexOf(name), message.indexOf(name) + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //新礼物在文字最后标识（图片实际上是小圆点）
        val redPointIds: MutableList<Long> = if (giftType == "NEW" && listType == GiftListType.Received) {
            GiftRedPointUtil.newReceivedIds
        } else if (giftType == "NEW" && listType == GiftListType.Sent) {
            GiftRedPointUtil.newSentIds
        } else if (giftType == "OLD" && listType == GiftListType.Received) {
            GiftRedPointUtil.oldReceivedIds
        } else if (giftType == "OLD" && listType == GiftListType.Sent) {
            GiftRedPointUtil.oldSentIds
        } else {
            mutableListOf()
        }
        // The dot shows only when giftType and listType pick one of the four lists and that list
        // holds this gift's id; every other combination yields an empty list.
        if (!redPointIds.isNullOrEmpty() && redPointIds.contains(item.id)) {
            // The bitmap is 5dp wide and 15dp tall, but the red shape is drawn only in its top 5dp
            // square. With baseline alignment, the dot therefore sits raised near the top of the
            // text line.
            val bitmap = Bitmap.createBitmap(SizeUtils.dp2px(5f), SizeUtils.dp2px(15f), Bitmap.Config.ARGB_4444)
            val drawable = mContext.resources.getDrawable(R.drawable.shape_round_rect_red_5dp)
            drawable.setBounds(0, 0, SizeUtils.dp2px(5f), SizeUtils.dp2px(5f))
            drawable.draw(Canvas(bitmap))
            // Covers only the last character, the trailing space, so the visible words stay
            // intact.
            ss.setSpan(ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BASELINE), message.length - 1, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        contentView.text = ss

        GlideUtil.centerCrop(mContext, item.pic, photoView)
        siteNameView.text = "礼物来源：" + item.siteName
        orderNoView.text = "礼物单号：" + item.orderNo
        // Only SEND, TAKE and SEND2TAKE rows may show the extra description, so a recycled row
        // hides one it showed before.
        redDesView.gone()

        when (listType) {
            GiftListType.Received -> {
                text1View.text = "礼物领取码："
                // Status TAKE means no pick-up method has been chosen yet, so the choose button
                // replaces the chosen-method layout.
                if (item.status != "TAKE") {//不是待选择领取方式状态，就显示已选的领取方式
                    receiveMethodLayout.show()
                    receiveMethodButton.gone()
                } else {
                    receiveMethodLayout.gone()
                    receiveMethodButton.show()
                }
                // desStr fills the value next to "礼物领取码：". It is the pick-up code for the waiter
                // or self-pick methods, a fixed label for electronic code or express, and a prompt
                // when status is TAKE or the method is unknown.
                val desStr: String? = if (item.status == "TAKE") {
                    "请选择领取方式"
                } else {
                    when (item.method) {
                        "SEND", "TAKE", "SEND2TAKE" -> {
                            when (item.method) {
                                "SEND" -> {
                                    receiveMethodView.text = "服务员派送 "
                                    receiveDesView.text = "请在${item.tableNumber}桌号附近等待服务员派送"
                                }
                                "TAKE" -> {
                                    receiveMethodView.text = "等待自提"
                                    receiveDesView.text = "已选择到${item.siteName}场所的私慕礼物兑换处自提（${item.sitemsg}）"
                                }
                                "SEND2TAKE" -> {
                                    receiveMethodView.text = "派送失败转自提"
                                    receiveDesView.text = "服务员没有在您提交的${item.tableNumber}桌号附近找到您，派送失败，请您到${item.siteName}场所的私慕礼物兑换处自提（${item.sitemsg}）"
                                }
                            }
                            //非红包礼物才显示附加描述
                            redDesView.goneOrShow(item.type != "MONEY_GIFT")
                            // The extra text is set even when the view is hidden for MONEY_GIFT,
                            // so showing it later needs no rebind.
                            redDesView.text = item.extra

                            // The branch's last expression, the pick-up code, becomes desStr.
                            item.code
                        }
                        "ELECTRONIC_CODE" -> {
                            receiveMethodView.text = "电子券码"
                            receiveDesView.text = "${item.siteName}商家的礼物" + item.name + "的电子券码为：" + item.code + "，使用时请向商家展示"

                            "电子券码"
                        }
                        "EXPRESS" -> {
                            receiveMethodView.text = "快递配送 "
                            var tips = "收件人：" + item.expressName + "\n"
                            tips += "电话：" + item.expressPhone + "\n"
                            tips += "地址：" + item.expressAddress + "\n"
                            // The remark line appears only once the gift is FINISH; the express
                            // message is always appended last.
                            if (item.status == "FINISH") {
                                tips += "备注：" + item.remark + "\n"
                            }
                            tips += item.expressMsg
                            receiveDesView.text = tips

                            "快递配送"
                        }
                        else -> {
                            "请选择领取方式"
                        }
                    }
                }
                text2View.text = desStr
                text3View.text = "失效时间点："
                // The expiry shown is the creation time plus 48 hours, formatted to the hour.
                text4View.text = getInvalidTime(item.createDate)
                // OLD lists reuse the same views with history labels, overwriting the four texts
                // set just above; the method layout and button keep their state unless one of the
                // cases below hides them.
                if (giftType == "OLD") {

                    text1View.text = "派送方式："
                    val desStr2: String = when (item.method) {
                        "SEND" -> {
                            "服务员派送 "
                        }
                        "TAKE" -> {
                            "自提"
                        }
                        "SEND2TAKE" -> {
                            "派送失败转自提"
                        }
                        "ELECTRONIC_CODE" -> {
                            "电子券码"
                        }
                        "EXPRESS" -> {
                            "快递配送"
                        }
                        else -> {
                            "未选择领取方式"
                        }
                    }

                    text2View.text = desStr2
                    if (item.status == GiftStatus.FINISH.name) {
                        text3View.text = "领取时间："
                        text4View.text = getTime(item.finishDate)
                        // Finished waiter or self-pick gifts hide both method views; finished
                        // electronic code or express gifts keep the layout shown above.
                        when (item.method) {
                            "SEND", "TAKE", "SEND2TAKE" -> {
                                receiveMethodLayout.gone()
                                receiveMethodButton.gone()
                            }
                        }
                    } else if (item.status == GiftStatus.PAST_DUE.name) {
                        receiveMethodLayout.gone()
                        receiveMethodButton.gone()
                    }
                }
            }

            GiftListType.Sent -> {
                //我送出的礼物
                text1View.setTextColor(Color.parseColor("#99666666"))
                text2View.setTextColor(Color.parseColor("#99666666"))
                text3View.setTextColor(Color.parseColor("#99666666"))
                text4View.setTextColor(Color.parseColor("#99666666"))
                // Sent rows never show the method area or its button, so onSelectMethod cannot
                // fire from them.
                receiveMethodLayout.gone()
                receiveMethodButton.gone()

                text1View.text = "派送状态："
                // DELIVERY, RECEIV and DROP_SHIP all read as 派送中; any status not matched here
                // reads as 待接收.
                val statusText = when (item.status) {
                    GiftStatus.DELIVERY.name, GiftStatus.RECEIV.name, GiftStatus.DROP_SHIP.name -> "派送中"//待派送、配送中  为同一个状态
                    GiftStatus.EXTRACT.name -> "待自提"
                    GiftStatus.FINISH.name -> "已领取"
                    GiftStatus.PAST_DUE.name -> "已失效"
                    else -> "待接收"
                }
                text2View.text = statusText
                // Cleared so that the second label and value pair shows nothing on sent rows.
                text3View.text = ""
                text4View.text = ""
            }
            else -> {

            }
        }
        // Rebound on every bind so that a recycled row's button reports the gift it now shows, not
        // the one bound earlier.
        receiveMethodButton.setOnClickListener {
            onSelectMethod?.invoke(item)
        }
    }

    /**
     * 失效时间为创建时间后48小时
     */
    private fun getInvalidTime(createDate: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH时", Locale.CHINA)
        // 86400000 ms is one day, and times two gives 172,800,000 ms, which fits in Int before
        // being added to the Long. Only the hour is kept, so a gift created at 10:45 shows hour 10
        // two days later.
        return format.format(createDate.plus(86400000 * 2))

    }

    private fun getTime(date: Long): String {
        // Formats the finish time to the second in the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return format.format(date)

    }

}
