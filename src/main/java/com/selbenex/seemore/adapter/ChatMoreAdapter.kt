/*
 * Binds a grid of pairs, where each pair's first value is the label text and its second a drawable
 * resource id drawn above the label.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R

class ChatMoreAdapter : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(R.layout.item_chat_more) {

  var onMoreAction: ((position: Int) -> Unit)? = null

  override fun convert(helper: BaseViewHolder?, item: Pair<String, Int>?) {
    if (helper != null && item != null) {
      // Each cell is set to a quarter of the screen width in pixels, so four cells fit across.
      helper.itemView.layoutParams.apply {
        width = mContext.resources.displayMetrics.widthPixels / 4
      }
      helper.getView<TextView>(R.id.item).apply {
        text = item.first
        setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, item.second), null, null)
      }
      // layoutPosition is read when the tap happens, not when the row is bound, so the callback
      // gets the row's position at click time.
      helper.itemView.setOnClickListener {
        onMoreAction?.invoke(helper.layoutPosition)
      }

    }
  }
}
