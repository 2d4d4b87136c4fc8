/*
 * Shows each short message's content in a plain row and reports the tapped message through the
 * optional onShortMessage callback.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.ShortMessageEntity

class ShortMessageAdapter : BaseQuickAdapter<ShortMessageEntity, BaseViewHolder>(R.layout.item_short_message) {

    var onShortMessage: ((ShortMessageEntity) -> Unit)? = null

    override fun convert(holder: BaseViewHolder?, item: ShortMessageEntity?) {
        // Both parameters are nullable in this override, and a null holder or item leaves the row
        // unbound.
        if (holder != null && item != null) {
            val content: TextView = holder.getView(R.id.content)
            content.text = item.content
            holder.itemView.setOnClickListener {
                onShortMessage?.invoke(item)
            }
        }
    }
}
