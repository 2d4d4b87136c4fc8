/*
 * Base for quick adapters that skips binding when the holder or item is null, so subclasses
 * implement bindViewHolder with non-null arguments only.
 */
package com.selbenex.seemore.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseAdapter<T>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

  override fun convert(helper: BaseViewHolder?, item: T?) {
    if (helper != null && item != null) bindViewHolder(helper, item)
  }

  abstract fun bindViewHolder(holder: BaseViewHolder, item: T)

}
