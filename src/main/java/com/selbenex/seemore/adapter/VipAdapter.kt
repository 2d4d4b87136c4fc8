/*
 * Lists VIP plans as single-choice rows, each showing the plan name, total price and per-day
 * price. The checked plan gets a selected state and a diamond icon. Selection lives in each item's
 * isChecked flag: a tap sets the flags and rebinds, and binding the checked row reports it through
 * onItemClick.
 */
package com.selbenex.seemore.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.VIPItemEntity
import java.text.DecimalFormat

/**
 * @Description:心钻会员列表适配器
 */
class VipAdapter : BaseQuickAdapter<VIPItemEntity, BaseViewHolder>(R.layout.item_vip) {

    var onItemClick: ((vip: VIPItemEntity) -> Unit)? = null

    /**
     * The pattern prints at most two decimals and drops trailing zeros, so 30.0 shows as 30 and
     * 1.666 as 1.67.
     */
    var format = DecimalFormat("0.##")

    override fun convert(helper: BaseViewHolder?, item: VIPItemEntity?) {
        if (helper == null || item == null) return
        val duration = helper.getView<TextView>(R.id.duration)
        val price = helper.getView<TextView>(R.id.price)
        val pricePerDay = helper.getView<TextView>(R.id.pricePerDay)
        duration.text = item.name
        price.text = "${format.format(item.money)}心钻"
        pricePerDay.text = "≈${format.format(item.price)}心钻/天"
        helper.itemView.isSelected = item.isChecked
        val start =
            ContextCompat.getDrawable(mContext, R.drawable.ic_diamond)
        price.setCompoundDrawablesWithIntrinsicBounds(if (item.isChecked) start else null, null, null, null)
        // Fires on every bind of the checked row, including the rebind that follows a tap.
        if (item.isChecked) {
            onItemClick?.invoke(item)
        }
        helper.itemView.setOnClickListener {
            // Flags are matched by id, so every item sharing the tapped id ends up checked and all
            // others unchecked.
            for (vip in mData) {
                vip.isChecked = vip.id == item.id
            }
            notifyDataSetChanged()
        }
    }
}
