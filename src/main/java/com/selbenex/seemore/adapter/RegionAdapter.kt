/*
 * Binds RegionEntity rows into item_region views, showing each name and handing the tapped entry
 * to the onRegionChosen callback.
 */
package com.selbenex.seemore.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.RegionEntity
import org.normerix.fropreject.util.hideOrShow

class RegionAdapter : BaseQuickAdapter<RegionEntity, BaseViewHolder>(R.layout.item_region) {

    /**
     * While null, row clicks are ignored.
     */
    var onRegionChosen: ((region: RegionEntity) -> Unit)? = null

    override fun convert(helper: BaseViewHolder?, item: RegionEntity?) {
        if (helper == null || item == null) return
        val nameText = helper.getView<TextView>(R.id.text)
        val jumpImage = helper.getView<ImageView>(R.id.jumpImage)

        nameText.text = item.name
        // The jump-arrow flag is true for PROVINCE entries and for the entry whose id is -1.
        jumpImage.hideOrShow(item.type == "PROVINCE" || item.id == -1)

        helper.itemView.setOnClickListener {
            onRegionChosen?.invoke(item)
        }
    }
}
