/*
 * Shows each pair's drawable resource as an image cell and, on tap, passes the pair's string to
 * the optional onExpression callback; nothing is sent when no callback is set.
 */
package com.selbenex.seemore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R

class ExpressionAdapter : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(R.layout.item_espression) {
    var onExpression: ((String) -> Unit)? = null
    override fun convert(helper: BaseViewHolder, item: Pair<String, Int>) {
        helper.getView<ImageView>(R.id.image_expression)?.setImageResource(item.second)
        // Minimum width is one eighth of the screen width in pixels, so a 1080 px wide screen
        // gives each cell at least 135 px.
        helper.getView<ImageView>(R.id.image_expression).setMinimumWidth(mContext.resources.displayMetrics.widthPixels/8)
        helper.itemView.setOnClickListener {
            onExpression?.invoke(item.first)
        }
    }
}
