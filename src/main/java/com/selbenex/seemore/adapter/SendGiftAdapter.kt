/*
 * Binds NewGiftEntity rows into item_send_gift views. It styles a receive-method badge and tip
 * from the gift's method string, choosing between express, electronic code, or a take/send pickup
 * mix. The arrow icon hands the gift to onSelectGift, the store label opens SiteActivity for the
 * gift's site, and tapping the row opens a GiftDetailBottomSheet. friendId and userId are only
 * passed through to those two screens.
 */
package com.selbenex.seemore.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.Gift
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.enums.GiftReceiveMethod
import com.selbenex.seemore.ui.SiteActivity
import com.selbenex.seemore.widget.GiftDetailBottomSheet
import com.facebook.drawee.view.SimpleDraweeView

class SendGiftAdapter(val friendId: Long,
                      val userId: Long,
                      private val onSelectGift: (gift: NewGiftEntity) -> Unit) : BaseQuickAdapter<NewGiftEntity, BaseViewHolder>(R.layout.item_send_gift) {
    /**
     * Called for each bound row; a null holder or item leaves the row unbound.
     */
    override fun convert(holder: BaseViewHolder?, item: NewGiftEntity?) {
        if (holder == null || item == null) return
        val photo = holder.getView<SimpleDraweeView>(R.id.photo)
        val nameText = holder.getView<TextView>(R.id.name)
        val priceText = holder.getView<TextView>(R.id.price)
        val introduceText = holder.getView<TextView>(R.id.introduce)
        val jumpImage = holder.getView<ImageView>(R.id.jumpImage)
        val storeNameText = holder.getView<TextView>(R.id.storeName)
        val intoStoreText = holder.getView<TextView>(R.id.intoStore)
        val receiveMethodText = holder.getView<TextView>(R.id.receiveMethod)
        val receiveTipText = holder.getView<TextView>(R.id.receiveTip)

        when {
            item.method == GiftReceiveMethod.EXPRESS.method -> {
                val express = Color.parseColor("#ffb54c")
                receiveTipText.setBackgroundResource(R.drawable.ic_express_tip)
                receiveMethodText.text = "快递配送"
                (receiveMethodText.background as? GradientDrawable)?.apply {
                    setColor(express)
                }
                receiveTipText.setTextColor(express)
                receiveTipText.text = if (item.isIsCity) "支持对方城市配送" else "不支持对方城市配送"
            }

            item.method == GiftReceiveMethod.ELECTRONIC_CODE.method -> {
                val elc = Color.parseColor("#ff916a")
                receiveTipText.setBackgroundResource(R.drawable.ic_electronic_tip)
                receiveMethodText.text = "电子券"
                (receiveMethodText.background as? GradientDrawable)?.apply {
                    setColor(elc)
                }
                receiveTipText.setTextColor(elc)
                receiveTipText.text = if (item.isIsCity) "支持对方城市使用" else "不支持对方城市使用"
            }

            else -> {
                val method = item.method
                // Substring checks let a combined method string match both words; e.g. a method
                // containing TAKE and SEND gets the combined label, and one with neither yields an
                // empty label and no styling.
                val pickMethod = if (method.contains("TAKE") && method.contains("SEND")) "自提/派送"
                else if (method.contains("TAKE")) "自提"
                else if (method.contains("SEND")) "派送"
                else ""

                if (pickMethod.isNotEmpty()) {
                    val red = Color.parseColor("#ff5e67")
                    (receiveMethodText.background as? GradientDrawable)?.apply {
                        setColor(red)
                    }
                    receiveMethodText.text = pickMethod

                    receiveTipText.setTextColor(red)
                    receiveTipText.setBackgroundResource(R.drawable.ic_take_tip)

                    val distance = item.distance
                    // Tip text by distance: up to 500 shows a fixed nearby label. For example,
                    // 700.6 floors to 700.0 and gets the short unit, while 1234.7 floors to
                    // 1234.0, which divided by 1000 gives 1.234 with the long unit.
                    receiveTipText.text = if (distance > 500) {
                        when {
                            distance > 1000 -> "${Math.floor(item.distance) / 1000}公里"
                            else -> "${Math.floor(item.distance)}米"
                        }
                    } else "附近"
                }
            }
        }

        val pics = item.pics
        // Only the first picture's link is shown; with no pictures the image is not set.
        if (!pics.isNullOrEmpty()) {
            photo.setImageURI(item.pics[0].link)
        }
        nameText.text = item.name
        introduceText.text = item.introduce
        // toInt drops any fractional part, so 19.9 displays as 19.
        priceText.text = item.money.toInt().toString()
        storeNameText.text = item.siteName

        jumpImage.setOnClickListener {
            onSelectGift.invoke(item)
        }

        intoStoreText.setOnClickListener {
            SiteActivity.start(mContext, friendId, userId, item.siteId)
        }

        holder.itemView.setOnClickListener {
            // The sheet needs an AppCompatActivity's fragment manager, so any other context
            // ignores the tap. It receives the tapped gift plus the whole mData list converted
            // through Gift.parse.
            if (mContext is AppCompatActivity) {
                GiftDetailBottomSheet().apply {
                    setData(Gift(item), Gift.parse(mData), friendId, userId)
                }.show((mContext as AppCompatActivity).supportFragmentManager, "sheet")
            }
        }
    }
}
