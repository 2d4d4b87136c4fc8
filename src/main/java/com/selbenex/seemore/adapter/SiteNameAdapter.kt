/*
 * Renders site names as a single-choice list whose selection is a remembered row position, not a
 * flag on each SiteEntity. A tap stores the new position and rebinds all rows, and binding that
 * row then passes its SiteEntity to the callback.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.SiteEntity

/**
 * @Description: 站点名称列表适配器
 */
class SiteNameAdapter(private var onSiteSelected: (site: SiteEntity) -> Unit) :
    BaseQuickAdapter<SiteEntity, BaseViewHolder>(R.layout.item_site_name) {

    /**
     * Starts at 0, so the first row is selected and reported when first bound.
     */
    private var lastPosition: Int = 0

    override fun convert(helper: BaseViewHolder?, item: SiteEntity?) {
        if (helper == null || item == null) return
        val textView = helper.getView<TextView>(R.id.name)
        textView.text = item.name
        val selected = helper.layoutPosition == lastPosition
        textView.isSelected = selected
        // Fires on every bind of the selected row, not only after a tap.
        if (selected) {
            onSiteSelected.invoke(item)
        }
        helper.itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing.
            if (helper.layoutPosition == lastPosition) return@setOnClickListener
            lastPosition = helper.layoutPosition
            notifyDataSetChanged()
        }
    }
}
