/*
 * Shows each downline member as a masked phone number, along with the integral value and the
 * reward value.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.DownLineEntity
import java.util.regex.Pattern

class DiamondDownLineAdapter : BaseQuickAdapter<DownLineEntity, BaseViewHolder>(R.layout.item_down_line) {
  override fun convert(holder: BaseViewHolder?, item: DownLineEntity?) {
    if (holder != null && item != null) {
      with(holder) {
        val name = getView<TextView>(R.id.name)
        val yesterday = getView<TextView>(R.id.yesterday)
        val reward = getView<TextView>(R.id.reward)
        val phone = item.phone
        // hideAccount is called with phone true, so a phone like 12345678901 shows as 123****8901.
        name.text = "下线名称：${hideAccount(phone, true)}"
        yesterday.text = "昨日增加积分：${item.integral}"
        reward.text = "提成奖励积分：${item.reward}"
      }
    }
  }

  /**
   * Masks the same way as in CodeAdapter: an empty account gives an empty string, and text without
   * a three, four and four digit run is shown unchanged.
   */
  private fun hideAccount(account: String, phone: Boolean = false): String {
    if (account.isEmpty()) return ""
    return if (!phone)
      Pattern.compile("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)")
          .matcher(account)
          .replaceAll("$1****$3$4")
    else
      Pattern.compile("(\\d{3})\\d{4}(\\d{4})")
          .matcher(account)
          .replaceAll("$1****$2")
  }
}
