/*
 * Shows consumption records, one row per record, each with a formatted timestamp and a title.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.ConsumptionRecordEntity

class DiamondAccountAdapter : BaseQuickAdapter<ConsumptionRecordEntity, BaseViewHolder>(R.layout.item_diamond_account) {
  override fun convert(holder: BaseViewHolder?, item: ConsumptionRecordEntity?) {
    if (holder != null && item != null) {
      with(holder) {
        val time = getView<TextView>(R.id.time)
        val content = getView<TextView>(R.id.content)

        // item.time is read as epoch milliseconds and formatted by TimeUtils using its default
        // pattern.
        time.text = TimeUtils.millis2String(item.time)
        content.text = item.title
      }
    }
  }
}
