/*
 * Lists activation codes: an unused code gets a copy button that puts the code on the clipboard
 * and shows a toast, while a used code disables the button and shows the user's masked phone.
 */
package com.selbenex.seemore.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.CodeEntity
import java.util.regex.Pattern

class CodeAdapter : BaseQuickAdapter<CodeEntity, BaseViewHolder>(R.layout.item_code) {
  override fun convert(holder: BaseViewHolder?, item: CodeEntity?) {
    if (holder != null && item != null) {
      with(holder) {
        val code = getView<TextView>(R.id.code)
        val copyButton = getView<TextView>(R.id.copyButton)
        val user = getView<TextView>(R.id.user)
        copyButton.setOnClickListener {
          (mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {

            setPrimaryClip(ClipData.newPlainText(item.code, item.code))
            ToastUtils.showShort("钻石伙伴激活码复制成功")

          }
        }

        code.text = "激活码：${item.code}"

        if (item.isUsed) {
          copyButton.text = "已使用"
          val phone = item.phone
          user.text = "使用者（我的下线）：${hideAccount(phone, true)}"
        } else {
          copyButton.text = "复制"
          user.text = "暂未使用"
        }
        // The copy listener is set on every row, and disabling the button is what stops used codes
        // from being copied.
        copyButton.isEnabled = !item.isUsed
      }
    }
  }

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
