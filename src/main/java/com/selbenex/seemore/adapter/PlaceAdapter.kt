/*
 * Lists venues with a single-selection checkbox. The selected row is tracked in lastItem, with -1
 * meaning none. Each new selection is reported through onItemClick, and cancel clears the
 * selection.
 */
package com.selbenex.seemore.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.SiteEntity
import com.facebook.drawee.view.SimpleDraweeView

class PlaceAdapter(private val isJoin: Boolean) :
        BaseQuickAdapter<SiteEntity, BaseViewHolder>(R.layout.item_place) {

    private var lastItem = -1

    var onItemClick: ((SiteEntity) -> Unit)? = null

    override fun convert(holder: BaseViewHolder?, item: SiteEntity?) {
        if (holder == null || item == null) return
        val photo = holder.getView<SimpleDraweeView>(R.id.photo)
        val name = holder.getView<TextView>(R.id.name)
        val checkbox = holder.getView<ImageView>(R.id.checkbox)
        // The first checked item that is bound while no selection is recorded becomes the
        // selection.
        if (lastItem == -1 && item.isChecked) lastItem = holder.layoutPosition
        photo.setImageURI(item.pic)
        name.text = item.name
        checkbox.isSelected = item.isChecked
        holder.itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing.
            if (holder.layoutPosition == lastItem) return@setOnClickListener
            item.isChecked = true
            if (lastItem != -1) mData[lastItem].isChecked = false
            onItemClick?.invoke(item)
            lastItem = holder.layoutPosition
            // A full refresh redraws both the old and the new checkbox.
            notifyDataSetChanged()
        }
    }

    fun cancel() {
        if (lastItem == -1) return
        // Unchecks the selected item and resets to no selection; when nothing is selected, it
        // returns without changes.
        data[lastItem].isChecked = false
        lastItem = -1
        notifyDataSetChanged()
    }
}
