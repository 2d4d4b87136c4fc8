/*
 * Screen that resets a password with a phone number and an SMS verification code; it is also
 * opened under a change-password title. Three text watchers keep flags for a valid phone, a
 * non-empty code and a non-empty password, and the confirm button is enabled only while all three
 * hold. A click then validates the whole form again before asking ForgetPasswordPresenter to
 * reset. The get-code button starts a 60-second countdown and requests a code, and the presenter
 * answers through the four success and failure callbacks. The title extra sets both the title bar
 * text and what happens after a successful reset.
 */
package com.selbenex.seemore.ui.forgetpassword

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.listener.SimpleTextWatcher
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.CheckUtils
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseMVPTitleActivity<ForgetPasswordPresenter>(), ForgetPasswordContract.ForgetPasswordView {

    // These flags are written by the text watchers and read only by buttonEnable; they are looser
    // than checkForm, which still rejects a code or password of the wrong format on submit.
    private var phoneRight = false
    private var codeNotNull = false
    private var passwordNotNull = false
    private var title = ""

    // Trimmed values captured by checkPhone and checkForm, then passed to the presenter.
    private var phone = ""
    private var verificationCode = ""
    private var newPassword = ""

    // 60000 ms in total with 1000 ms ticks; for example, with 42300 ms left, integer division
    // shows 42. onFinish restores the label and enables the button again.
    private val countDown = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            getCode.text = getString(R.string.get_code)
            getCode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // The button is disabled from inside onTick, and the check keeps later ticks from
            // setting it again.
            if (getCode.isEnabled) {
                getCode.isEnabled = false
            }
            getCode.text = getString(R.string.count_down, (millisUntilFinished / 1000).toString())
        }
    }

    override fun initView() {
        // This is set before super.initView() because getProvider reads this field.
        title = intent.getStringExtra("title")
        super.initView()
        needControlInput()
        // Each editor's focus highlights its surrounding container through setSelect.
        forgetPasswordPhoneEditor.run {
            setSelect(this, forgetPasswordPhoneContainer)
        }
        verificationCodeEditor.run {
            setSelect(this, forgetPasswordVerificationCodeContainer)
        }
        forgetPasswordNewPasswordEditor.run {
            setSelect(this, forgetPasswordNewPasswordContainer)
        }
        // Flips the toggle's selected state each time it switches the password editor between
        // masked and plain text.
        togglePassword.setOnClickListener {
            it.isSelected = !it.isSelected
            forgetPasswordNewPasswordEditor.run {
                togglePassword(this)
            }
        }
        getCode.setOnClickListener {
            // The countdown and the code request start only for a phone number that passes
            // isMobileNumber; otherwise checkPhone shows the error text.
            if (checkPhone()) {
                countDown.start()
                mPresenter.sendCode(phone)
            }
        }
        confirmButton.setOnClickListener {
            if (checkForm()) {
                mPresenter.resetPassword(phone, verificationCode, newPassword)
            }
        }

        forgetPasswordPhoneEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // afterTextChanged runs after every edit, so the flags and the button state follow
                // the current text.
                phoneRight = CheckUtils.isMobileNumber(s.toString())
                buttonEnable()
            }
        })
        verificationCodeEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                codeNotNull = !(s.isNullOrEmpty())
                buttonEnable()
            }
        })
        forgetPasswordNewPasswordEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                passwordNotNull = !(s.isNullOrEmpty())
                buttonEnable()
            }
        })
    }

    // Mirrors focus into the container's selected state, replacing any earlier focus listener on
    // the editor.
    private fun setSelect(editor: EditText, container: ConstraintLayout) {
        editor.run {
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                container.isSelected = hasFocus
            }
        }
    }

    // Compares against the shared PasswordTransformationMethod instance: masked text becomes
    // plain, and anything else becomes masked; the cursor is then placed after the last character.
    private fun togglePassword(view: EditText) {
        if (view.transformationMethod == PasswordTransformationMethod.getInstance()) {
            view.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            view.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        view.setSelection(view.text.length)
    }

    // Also stores the trimmed phone number, which sendCode and resetPassword then use.
    private fun checkPhone(): Boolean {
        phone = forgetPasswordPhoneEditor.text.toString().trim()
        if (!CheckUtils.isMobileNumber(phone)) {
            errorText.text = "请输入正确的手机号"
            return false
        }
        return true
    }

    // Captures the code and password first, then checks phone, code and password in that order,
    // stopping at the first failure so errorText holds one message; it is cleared when all checks
    // pass.
    private fun checkForm(): Boolean {
        verificationCode = verificationCodeEditor.text.toString().trim()
        newPassword = forgetPasswordNewPasswordEditor.text.toString().trim()

        if (!checkPhone()) {
            return false
        }

        if (!CheckUtils.verificationCodeRight(verificationCode)) {
            errorText.text = "验证码错误，请检查重填"
            return false
        }
        if (!CheckUtils.passwordRight(newPassword)) {
            errorText.text = "密码长度应为6-16位"
            return false
        }
        errorText.text = ""
        return true
    }

    private fun buttonEnable() {
        confirmButton.isEnabled = (phoneRight && codeNotNull && passwordNotNull)
    }

    override fun resetSuccess() {
        // When changing the password of a signed-in user, sign out afterwards
        if (title == getString(R.string.change_password)) {
            AppUtil.logout(this)
        } else {
            finish()
        }
        // The toast is shown after logout or finish has been called.
        ToastUtils.showShort("重置密码成功")
    }

    override fun resetFailure() {
        ToastUtils.showShort("重置密码失败，请稍后重试")
    }

    override fun sendSuccess() {
        ToastUtils.showShort("发送验证码成功")
    }

    override fun sendFailure() {
        ToastUtils.showShort("发送验证码失败，请稍后重试")
    }

    override fun getPresenter(): ForgetPasswordPresenter {
        return ForgetPasswordPresenter(this)
    }

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this, title) { onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks that would otherwise update getCode after the activity is
        // destroyed.
        countDown.cancel()
    }

    override fun getLayout(): Int {
        return R.layout.activity_forget_password
    }

    companion object {
        /**
         * The title decides the bar text and the behaviour in resetSuccess; passing the
         * change_password string makes a successful reset log out.
         */
        fun start(context: Context, title: String) {
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
