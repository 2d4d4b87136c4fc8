/*
 * Binds each points-history entry's date, description and amount into a three-field row exactly as
 * received, with no formatting.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.PointsDetailsEntity

class PointsDetailsAdapter : BaseQuickAdapter<PointsDetailsEntity, BaseViewHolder>(R.layout.item_points_details) {
    override fun convert(holder: BaseViewHolder?, item: PointsDetailsEntity?) {
        // A null holder or item leaves the row unbound, the same guard the other adapters use.
        if (holder == null || item == null) return
        val time = holder.getView<TextView>(R.id.time)
        val content = holder.getView<TextView>(R.id.content)
        val point = holder.getView<TextView>(R.id.point)
        time.text = item.createDate
        content.text = item.content
        point.text = item.num
    }
}
