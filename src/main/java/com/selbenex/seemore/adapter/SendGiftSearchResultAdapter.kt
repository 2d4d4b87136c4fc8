/*
 * Binds a mixed search-result list in which each row is either a site or a gift, and both kinds
 * share one row layout. Site rows fill only the cover, name and intro, and a tap opens
 * SiteActivity for that site. Gift rows reveal the price, pay button, store name, receive-method
 * badge, delivery tip, into-store link and distance views, then fill them according to the gift's
 * receive method. The pay button passes the gift to the onSelectGift lambda given at construction,
 * and a row tap opens a GiftDetailBottomSheet. friendId and userId are passed unchanged to every
 * screen opened from these rows.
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
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.enums.GiftReceiveMethod
import com.selbenex.seemore.inter.SendGiftResult
import com.selbenex.seemore.ui.SiteActivity
import com.selbenex.seemore.widget.GiftDetailBottomSheet
import com.facebook.drawee.view.SimpleDraweeView

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show

class SendGiftSearchResultAdapter(
    val friendId: Long,
    val userId: Long,
    private val onSelectGift: (NewGiftEntity) -> Unit
) : BaseAdapter<SendGiftResult>(R.layout.item_send_gift) {

    override fun bindViewHolder(holder: BaseViewHolder, item: SendGiftResult) {
        val cover: SimpleDraweeView = holder.getView(R.id.photo)
        val name: TextView = holder.getView(R.id.name)
        val intro: TextView = holder.getView(R.id.introduce)
        val sendEgg: TextView = holder.getView(R.id.price)
        val payButton: ImageView = holder.getView(R.id.jumpImage)
        val storeName: TextView = holder.getView(R.id.storeName)
        val method: TextView = holder.getView(R.id.receiveMethod)
        val delivery: TextView = holder.getView(R.id.receiveTip)
        val intoStore: TextView = holder.getView(R.id.intoStore)
        val distance: TextView = holder.getView(R.id.text)
        // Rows are recycled between the two item kinds, so each branch sets the visibility of all
        // seven gift-only views itself rather than relying on the layout's defaults.
        if (item is SiteEntity) {
            cover.setImageURI(item.pic)
            name.text = item.name
            intro.text = item.introduce
            holder.itemView.setOnClickListener {
                SiteActivity.start(mContext, friendId, userId, item.id)
            }
            sendEgg.hide()
            payButton.hide()
            storeName.hide()
            method.gone()
            delivery.hide()
            intoStore.hide()
            distance.hide()
        } else if (item is NewGiftEntity) {
            sendEgg.show()
            payButton.show()
            storeName.show()
            method.show()
            delivery.show()
            intoStore.show()
            distance.show()
            // item.method is compared for equality with the method strings of EXPRESS and
            // ELECTRONIC_CODE first, and any other value falls through to the substring checks in
            // the else branch.
            when (item.method) {
                GiftReceiveMethod.EXPRESS.method -> {
                    val color = Color.parseColor("#ffb54c")
                    delivery.setBackgroundResource(R.drawable.ic_express_tip)
                    method.text = "快递配送"
                    // The badge colour is applied only when the badge background is a
                    // GradientDrawable, and any other drawable is left untinted without error.
                    method.background.let {
                        (it as? GradientDrawable)?.setColor(color)
                    }
                    delivery.setTextColor(color)
                    // isIsCity only chooses between the supported and not-supported wording, while
                    // the colour and icon stay those of express delivery.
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
                    // A value containing both TAKE and SEND must hit the combined label, so that
                    // condition has to stay ahead of the single-substring checks.
                    val text = when {
                        item.method.contains("TAKE") && item.method.contains("SEND") -> "自提/派送"
                        item.method.contains("TAKE") -> "自提"
                        item.method.contains("SEND") -> "派送"
                        else -> ""
                    }
                    // When neither substring is present, text is empty and this branch sets no
                    // badge text, colour, tip icon or tip text.
                    if (text.isNotEmpty()) {
                        val color = Color.parseColor("#ff5e67")
                        method.background.let {
                            (it as? GradientDrawable)?.setColor(color)
                        }
                        method.text = text
                        delivery.setTextColor(color)
                        delivery.setBackgroundResource(R.drawable.ic_take_tip)
                        // For example, 1500 gives "1.5公里" (floored, then divided by 1000), 800.4
                        // gives "800.0米" because Math.floor returns a Double, and anything at or
                        // below 500 shows 附近.
                        if (item.distance > 500) {
                            delivery.text =
                                    if (item.distance > 1000) "${Math.floor(item.distance) / 1000}公里"
                                    else "${Math.floor(item.distance)}米"
                        } else delivery.text = "附近"
                    }
                }

            }
            // The cover changes only when pics is non-null and non-empty, and only the first
            // entry's link is used.
            item.pics?.let { if (it.isNotEmpty()) cover.setImageURI(it[0].link) }
            name.text = item.name
            intro.text = item.introduce
            sendEgg.text = item.money.toInt().toString()
            storeName.text = item.siteName
            payButton.setOnClickListener {
                onSelectGift.invoke(item)
            }
            intoStore.setOnClickListener {
                SiteActivity.start(mContext, friendId, userId, item.siteId)
            }
            // The sheet needs an AppCompatActivity's supportFragmentManager, so taps do nothing in
            // any other context. It receives this gift plus Gift.CREATOR.parse applied to the
            // whole mData list.
            holder.itemView.setOnClickListener {
                if (mContext is AppCompatActivity) {
                    val giftDetailBottomSheet = GiftDetailBottomSheet()
                    val gift = Gift(item)
                    giftDetailBottomSheet.setData(gift, Gift.CREATOR.parse(mData), friendId, userId)
                    giftDetailBottomSheet.show((mContext as AppCompatActivity).supportFragmentManager, "sheet")
                }
            }
        }
    }
}
