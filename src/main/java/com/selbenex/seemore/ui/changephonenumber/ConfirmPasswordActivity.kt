/*
 * Password gate before changing the phone number: the title bar's next-step item compares the
 * typed password with the string stored in SPUtils under "PASSWORD". On a match it opens
 * ChangePhoneNumberActivity; otherwise it clears the field and shows a toast.
 */
package com.selbenex.seemore.ui.changephonenumber

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleRightItemFactory
import kotlinx.android.synthetic.main.activity_confirm_password.*

class ConfirmPasswordActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ConfirmPasswordActivity::class.java))
        }
    }

    override fun initView() {
        super.initView()
    }

    private fun onNext() {
        // The typed text is trimmed before comparison, and the stored value is compared as stored.
        if (passwordEditor.text.isNotBlank() && passwordEditor.text.toString().trim() ==
                SPUtils.getInstance().getString("PASSWORD")) {
            // This activity does not finish itself, so pressing back from the next screen returns
            // here.
            ChangePhoneNumberActivity.start(this)
        } else {
            // Clearing the editor forces a full re-entry after each mismatch.
            passwordEditor.setText("")
            ToastUtils.showShort("密码错误，请重新输入")
        }
    }

    override fun getLayout(): Int = R.layout.activity_confirm_password

    override fun getProvider(): BaseTitleViewProvider =
            UniversalTitleProvider(this, "修改手机号码") { finish() }.apply {
                setRightItem(UniversalTitleRightItemFactory.createTextItem(this@ConfirmPasswordActivity, R.string.next_step) { onNext() })
            }
}
