/*
 * Shows a list of tags or industries, with a tick and bold, selected text for chosen entries.
 * chooseType sets the tap behaviour: multiple toggles one entry in place, while single clears
 * every entry, stores the tapped industry in chosen and redraws the list. Results are read back
 * through getIndustriesResult or getTagResult.
 */
package com.selbenex.seemore.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.ChosenEntity
import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.TagEntity
import org.normerix.fropreject.util.hideOrShow

/**
 * 行业 标签列表
 */
class ChooseListAdapter : BaseQuickAdapter<ChosenEntity, BaseViewHolder>(R.layout.item_choose_list) {

  var chosen: IndustryEntity? = null

  /**
   * Stays -1 until set, and any value other than single or multiple makes taps do nothing.
   */
  var chooseType: Int = -1


  override fun convert(helper: BaseViewHolder?, item: ChosenEntity?) {
    if (helper != null && item != null) {
      val text: TextView = helper.getView(R.id.text)
      val tick: ImageView = helper.getView(R.id.iconTick)

      // The starting look comes from item.chosen; the multiple branch repeats these three lines to
      // update the row without rebinding it.
      tick.hideOrShow(!item.chosen)
      text.isSelected = item.chosen
      text.paint.isFakeBoldText = item.chosen

      if (item is TagEntity) {
        text.text = item.name
      } else if (item is IndustryEntity) {
        text.text = item.name
      }

      helper.itemView.setOnClickListener {

        when (chooseType) {
          multiple -> {
            item.chosen = !item.chosen
            tick.hideOrShow(!item.chosen)
            text.isSelected = item.chosen
            text.paint.isFakeBoldText = item.chosen
          }
          single -> {
            mData.forEach { it.chosen = false }
            chosen = (item as IndustryEntity)
            item.chosen = true
            notifyDataSetChanged()
          }
        }
      }
    }
  }

  fun getIndustriesResult(): IndustryEntity? {
    return chosen
  }

  /**
   * Collects only the chosen TagEntity items, in list order, and returns an empty list when none
   * are chosen.
   */
  fun getTagResult(): ArrayList<TagEntity> {
    val arrayList = ArrayList<TagEntity>()
    mData.filter { it.chosen }.forEach {
      if (it is TagEntity) arrayList.add(it)
    }
    return arrayList
  }

  companion object {
    const val single = 0
    const val multiple = 1
  }
}
