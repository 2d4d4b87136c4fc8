/*
 * Renders each gift the current user has sent as a list row. The row holds one styled sentence
 * made of the send time, recipient, gift name and price, plus the gift picture, venue and a
 * pickup-status label. The sentence string is built first, and then the recipient and suffix are
 * located inside it to be colored, so the span ranges depend on how that string is laid out.
 */
package com.selbenex.seemore.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.enums.GiftStatus
import com.selbenex.seemore.utils.GlideUtil
import java.text.SimpleDateFormat
import java.util.Locale
import org.normerix.fropreject.util.gone

class ISentGiftAdapter : BaseQuickAdapter<GiftEntity, BaseViewHolder>(R.layout.item_gift) {
    override fun convert(holder: BaseViewHolder?, item: GiftEntity?) {
        if (holder == null || item == null) return
        val content = holder.getView<TextView>(R.id.content)
        val pic = holder.getView<ImageView>(R.id.photo)
        val site = holder.getView<TextView>(R.id.site)
        val text1 = holder.getView<TextView>(R.id.text1)
        val text2 = holder.getView<TextView>(R.id.text2)
        val receiveMethodLayout = holder.getView<LinearLayout>(R.id.receiveMethodLayout)
        val receiveMethodButton = holder.getView<TextView>(R.id.receiveMethodButton)
        // nameStatus picks the recipient label: fixed labels for -1, 0 and 1, the default name for
        // 2, the chosen name for 3, and an empty string for anything else.
        val name = when (item.nameStatus) {
            -1 -> "已注销用户"
            0 -> "已注销用户"
            1 -> "已解除匹配用户"
            2 -> item.acceptDefaultName
            3 -> item.acceptName
            else -> ""
        }
        SpannableString(name).setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only for status 3 is the default name appended in parentheses after the chosen name,
        // e.g. chosen "Ann" with default "A1" gives "Ann(A1)".
        val suffix = if (item.nameStatus == 3) "(${item.acceptDefaultName})" else ""
        val time = TimeUtils.millis2String(item.createDate)
        val strings = "${time} 赠送 ${name}${suffix}${item.name}(${item.money}心钻)"
        SpannableString(strings).apply {
            // The name is found by a case-insensitive search from the start of the sentence, so
            // the first match gets the span. Status 3 colors it red and every other status uses
            // the fixed grey.
            val index = strings.indexOf(name, 0, true)
            setSpan(ForegroundColorSpan(if (item.nameStatus == 3) ContextCompat.getColor(mContext, R.color.red) else Color.parseColor("#99666666")), index, index + name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (suffix.isNotEmpty()) {
                // The suffix, brackets included, always gets the grey color.
                val index2 = strings.indexOf(suffix, 0, true)
                setSpan(ForegroundColorSpan(Color.parseColor("#99666666")), index2, index2 + suffix.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }.apply {
            content.text = this
        }
        GlideUtil.centerCrop(mContext, item.pic, pic)
        site.text = "礼物场所：${item.siteName}"
        text1.text = "领取状态："
        // Status strings are matched against GiftStatus constant names, and an unrecognised status
        // leaves the label empty.
        text2.text = when (item.status) {
            GiftStatus.TAKE.name -> "待接收"
            GiftStatus.EXTRACT.name -> "待自提"
            GiftStatus.RECEIV.name -> "待接单"
            GiftStatus.DELIVERY.name -> "派送中"
            GiftStatus.FINISH.name -> "已领取"
            GiftStatus.PAST_DUE.name -> "已失效"
            else -> ""
        }
        // These views are hidden on every bind, so rows never show the receive-method controls.
        receiveMethodLayout.gone()
        receiveMethodButton.gone()
    }

    private fun getInvalidTime(createDate: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH时", Locale.CHINA)
        val endTime = createDate + 48 * 60 * 60 * 1000
        return sdf.format(endTime)
    }
}
