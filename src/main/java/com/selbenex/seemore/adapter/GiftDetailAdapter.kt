/*
 * Binds each Gift as a row showing its name, introduction, price and first picture. A tap on the
 * whole row is passed to the onItemClick function given at construction.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.Gift
import com.facebook.drawee.view.SimpleDraweeView

class GiftDetailAdapter(val onItemClick: (item: Gift) -> Unit) :
    BaseAdapter<Gift>(R.layout.item_gift_detail) {

    override fun bindViewHolder(holder: BaseViewHolder, item: Gift) {
        val titleView = holder.getView<TextView>(R.id.giftName)
        val contentView = holder.getView<TextView>(R.id.giftDescription)
        val moneyView = holder.getView<TextView>(R.id.giftPrice)
        val photoView = holder.getView<SimpleDraweeView>(R.id.cover)

        titleView.text = item.souvenirName
        contentView.text = item.introduce
        moneyView.text = item.money.toString()
        // Only the first picture is shown, so pics must hold at least one entry.
        photoView.setImageURI(item.pics[0].link)

        holder.itemView.setOnClickListener {
            onItemClick.invoke(item)
        }
    }

}
