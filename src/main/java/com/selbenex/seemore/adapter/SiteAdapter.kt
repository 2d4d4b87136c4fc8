/*
 * Binds the gift rows of one site and applies the same receive-method rules as the search adapter.
 * A badge and a delivery tip are labelled and coloured from the gift's method string, with
 * distance text for pickup or send-out gifts. A row tap opens GiftDetailBottomSheet with this gift
 * and the whole data list. The pay button calls onSelectGift, which does nothing while unset.
 */
package com.selbenex.seemore.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.Gift
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.enums.GiftReceiveMethod
import com.selbenex.seemore.widget.GiftDetailBottomSheet
import com.facebook.drawee.view.SimpleDraweeView

/**
 * friendId and userId are used only when handing the tapped gift to the detail sheet.
 */
class SiteAdapter(val friendId: Long, val userId: Long) :
    BaseAdapter<NewGiftEntity>(R.layout.item_site_gift) {

    /**
     * This is assigned after construction rather than passed in, and while it is null, pay-button
     * taps are ignored.
     */
    var onSelectGift: ((NewGiftEntity) -> Unit)? = null

    override fun bindViewHolder(holder: BaseViewHolder, item: NewGiftEntity) {
        val cover: SimpleDraweeView = holder.getView(R.id.cover)
        val name: TextView = holder.getView(R.id.giftName)
        val sendEgg: TextView = holder.getView(R.id.sendEgg)
        val intro: TextView = holder.getView(R.id.giftDescription)
        val payButton: ImageView = holder.getView(R.id.payButton)
        val method: TextView = holder.getView(R.id.method)
        val delivery: TextView = holder.getView(R.id.delivery)
        // 根据小站礼品配送方式配置显示
        when (item.method) {
            // EXPRESS and ELECTRONIC_CODE match only on the exact method string, and every other
            // value goes to the TAKE/SEND substring checks.
            GiftReceiveMethod.EXPRESS.method -> {
                val color = Color.parseColor("#ffb54c")
                delivery.setBackgroundResource(R.drawable.ic_express_tip)
                method.text = "快递配送"
                // The colour applies only if the badge background is a GradientDrawable, and
                // otherwise the badge keeps its drawable unchanged.
                method.background.let {
                    (it as? GradientDrawable)?.setColor(color)
                }
                delivery.setTextColor(color)
                delivery.text = if (item.isIsCity) "支持对方城市配送" else "不支持对方城市配送"

            }
            GiftReceiveMethod.ELECTRONIC_CODE.method -> {
                val color = Color.parseColor("#ff916a")
                delivery.setBackgroundResource(R.drawable.ic_electronic_tip)
                method.text = "电子券"
                method.background.let {
                    (it as? GradientDrawable)?.setColor(color)
                }
                delivery.setTextColor(color)
                delivery.text = if (item.isIsCity) "支持对方城市使用" else "不支持对方城市使用"
            }
            else -> {
                val text = when {
                    // This combined check must precede the single TAKE and SEND checks, or a value
                    // holding both would get only one label.
                    item.method.contains("TAKE") && item.method.contains("SEND") -> "自提/派送"
                    item.method.contains("TAKE") -> "自提"
                    item.method.contains("SEND") -> "派送"
                    else -> ""
                }
                // With neither substring present, the badge and tip receive no text, colour or
                // icon here.
                if (text.isNotEmpty()) {
                    val color = Color.parseColor("#ff5e67")
                    method.background.let {
                        (it as? GradientDrawable)?.setColor(color)
                    }
                    method.text = text
                    delivery.setTextColor(color)
                    delivery.setBackgroundResource(R.drawable.ic_take_tip)
                    // For example, 2300 gives "2.3公里", 640.7 gives "640.0米" (the floored Double
                    // keeps its ".0"), and 500 or less gives 附近.
                    if (item.distance > 500) {
                        delivery.text =
                                if (item.distance > 1000) "${Math.floor(item.distance) / 1000}公里"
                                else "${Math.floor(item.distance)}米"
                    } else delivery.text = "附近"
                }
            }

        }
        // The first picture's link is used only if pics exists and is not empty, and otherwise the
        // cover is not touched.
        item.pics?.let { if (it.isNotEmpty()) cover.setImageURI(it[0].link) }
        name.text = item.name
        intro.text = item.introduce
        sendEgg.text = item.money.toInt().toString()
        holder.itemView.setOnClickListener {
            // The sheet is shown through the activity's supportFragmentManager, so a context that
            // is not an AppCompatActivity makes the tap a no-op.
            if (mContext is AppCompatActivity) {
                val giftDetailBottomSheet = GiftDetailBottomSheet()
                val gift = Gift(item)
                giftDetailBottomSheet.setData(gift, Gift.CREATOR.parse(mData), friendId, userId)
                giftDetailBottomSheet.show((mContext as AppCompatActivity).supportFragmentManager, "sheet")
            }
        }
        payButton.setOnClickListener {
            onSelectGift?.invoke(item)
        }
    }
}
