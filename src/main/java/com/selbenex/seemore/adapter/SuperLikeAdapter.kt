/*
 * Binds super-like gift cards: each row shows the gift's picture, name, introduction, price,
 * original price and a receive-method badge whose text and background colour depend on
 * souvenirMethod. The select icon passes the item to onSelectGift. Tapping anywhere else on the
 * row opens GiftDetailBottomSheet with this gift, the whole list and friendId, and this only
 * happens when the adapter's context is an AppCompatActivity.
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
import com.selbenex.seemore.bean.SuperLikeGiftEntity
import com.selbenex.seemore.enums.GiftReceiveMethod
import com.selbenex.seemore.widget.GiftDetailBottomSheet
import com.facebook.drawee.view.SimpleDraweeView

/**
 * @Description: 礼物适配器
 */
class SuperLikeAdapter(val friendId: Long, private val onSelectGift: (gift: SuperLikeGiftEntity) -> Unit) :
    BaseQuickAdapter<SuperLikeGiftEntity, BaseViewHolder>(R.layout.item_super_like) {

    override fun convert(helper: BaseViewHolder?, item: SuperLikeGiftEntity?) {
        if (helper == null || item == null) return
        val giftImage = helper.getView<SimpleDraweeView>(R.id.giftImage)
        val giftName = helper.getView<TextView>(R.id.giftName)
        val giftType = helper.getView<TextView>(R.id.giftType)
        val giftDescription = helper.getView<TextView>(R.id.giftDescription)
        val selectGift = helper.getView<ImageView>(R.id.selectGift)
        val receiveMethod = helper.getView<TextView>(R.id.receiveMethod)
        val originalPrice = helper.getView<TextView>(R.id.originalPrice)
        // Values equal to one of the two GiftReceiveMethod methods get a fixed label and colour,
        // and any other value falls through to substring checks.
        when (item.souvenirMethod) {
            GiftReceiveMethod.EXPRESS.method -> {
                val color = Color.parseColor("#ffb54c")
                receiveMethod.text = "快递配送"
                (receiveMethod.background as? GradientDrawable)?.setColor(
                    color
                )
            }
            GiftReceiveMethod.ELECTRONIC_CODE.method -> {
                val color = Color.parseColor("#ff916a")
                receiveMethod.text = "电子券"
                (receiveMethod.background as? GradientDrawable)?.setColor(
                    color
                )
            }
            else -> {
                // A value containing both TAKE and SEND gets the combined label, one containing
                // only one of them gets that one's label, and anything else gets an empty label.
                val methodType =
                    if (item.souvenirMethod.contains("TAKE") && item.souvenirMethod.contains("SEND"))
                        "自提/派送" else if (item.souvenirMethod.contains("TAKE")) "自提" else if (item.souvenirMethod.contains(
                            "SEND"
                        )
                    ) "派送" else ""
                // Only a non-empty label updates the badge's text and colour.
                if (methodType.isNotEmpty()) {
                    // The as? cast skips recolouring when the layout's background is not a
                    // GradientDrawable.
                    val color = Color.parseColor("#ff5e67")
                    (receiveMethod.background as? GradientDrawable)?.setColor(
                        color
                    )
                    receiveMethod.text = methodType
                }
            }
        }

        // Only the first picture's link is shown, and with no pictures the image is not set here.
        if (!item.pics.isNullOrEmpty()) {
            giftImage.setImageURI(item.pics[0].link)
        }
        giftName.text = item.souvenirName
        giftDescription.text = item.introduce
        giftType.text = item.money.toInt().toString()
        originalPrice.text = mContext.getString(
            R.string.original_price, item.souvenirMoney.toInt().toString()
        )
        selectGift.setOnClickListener {
            onSelectGift.invoke(item)
        }
        helper.itemView.setOnClickListener {
            // The bottom sheet needs supportFragmentManager, so with any other kind of context the
            // tap does nothing.
            if (mContext is AppCompatActivity) {
                val bottomSheet = GiftDetailBottomSheet()
                // Gift.parse(mData) passes the adapter's whole current list along with the tapped
                // gift.
                bottomSheet.setData(Gift(item), Gift.parse(mData), friendId, friendId)
                bottomSheet.show((mContext as AppCompatActivity).supportFragmentManager, "sheet")
            }
        }
    }

}
