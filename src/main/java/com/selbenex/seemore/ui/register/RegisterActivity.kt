/*
 * Runs the phone registration form: it checks the input locally, then asks RegisterPresenter to
 * send a verification code or register. The presenter answers through sendCodeSuccess,
 * registerComplete, or the base view's error and loading methods. initView wires every listener.
 * Field edits and the agreement checkbox recompute whether the register button is enabled. The
 * code and register buttons run checkPhone or checkForm before they call the presenter. A
 * 60-second timer locks the code button after each send, and onDestroy cancels it.
 */
package com.selbenex.seemore.ui.register

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.listener.SimpleTextWatcher
import com.selbenex.seemore.ui.WebActivity
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.utils.CheckUtils
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseMVPTitleActivity<RegisterPresenter>(),
    RegisterContract.RegisterView {

    private var isAgree = false

    // Set by checkPhone, so it holds the number from the last code request or register attempt,
    // and registerComplete stores it.
    private var phone = ""

    // Set only in checkForm, together with password, just before the register call.
    private var verificationCode = ""

    private var password = ""

    override fun getPresenter(): RegisterPresenter {
        return RegisterPresenter(this)
    }

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this, getString(R.string.phone_number_register))
    }

    override fun initView() {
        super.initView()
        needControlInput()

        registerPhoneEditor.setSelect(registerPhoneContainer)

        verificationCodeEditor.setSelect(registerVerificationCodeContainer)

        registerPasswordEditor.setSelect(registerPasswordContainer)

        returnLoginContainer.setOnClickListener {
            onBackPressed()
        }

        // LinkMovementMethod lets the ClickableSpan below receive taps, and the transparent
        // highlight hides the tap background.
        agree.movementMethod = LinkMovementMethod.getInstance()
        agree.highlightColor = Color.TRANSPARENT
        val builder = agree.text
        val spannableAgreement = SpannableString(builder)
        // The clickable range runs from offset 12 up to, but not including, the text's last
        // character, so changing the agreement string means rechecking both ends.
        val start = 12

        spannableAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(
                    this@RegisterActivity,
                    "file:///android_asset/www/privacy.html",
                    "服务协议与隐私政策"
                )
            }

            override fun updateDrawState(textPaint: TextPaint?) {
                textPaint?.color = ContextCompat.getColor(
                    this@RegisterActivity,
                    R.color.link_blue
                )
                textPaint?.isUnderlineText = true
            }
        }, start, builder.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        agree.text = spannableAgreement

        // The toggle's selected state and the field's transformation flip together on each click,
        // so they stay in step only while this click is the sole thing changing them.
        togglePassword.apply {
            setOnClickListener {
                togglePassword.isSelected = !togglePassword.isSelected
                registerPasswordEditor.togglePassword()
            }
        }

        // The button is enabled only with all fields non-empty and the box ticked, but checkForm
        // still checks formats. The presenter's complete callback dismisses the loading shown
        // here.
        registerButton.setOnClickListener {
            if (!checkForm()) return@setOnClickListener
            showLoading()
            mPresenter.register(phone, verificationCode, password)
        }

        /*
         * 1.手机号、验证码、密码不为空
         * 2.勾选同意协议后才可以点击注册
         * 同时满足1,2后  button才可以点击
         */
        registerButton.isEnabled = false

        // This listener and the three text watchers below recompute the button state on every
        // change, starting from the disabled state set above.
        agree.setOnCheckedChangeListener { buttonView, isChecked ->
            isAgree = isChecked
            buttonEnable()
        }

        registerPhoneEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                buttonEnable()
            }
        })

        verificationCodeEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                buttonEnable()
            }
        })

        registerPasswordEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                buttonEnable()
            }
        })

        // Runs only when checkPhone accepts the number, and starts the timer before the request is
        // made.
        getVerificationCode.setOnClickListener {
            if (!checkPhone()) return@setOnClickListener
            countDown.start()
            mPresenter.sendCode(phone)
        }
    }

    // Runs for 60 seconds with one-second ticks. onTick disables the code button and shows whole
    // seconds left: 42600 ms left shows 42. onFinish restores the label and re-enables the button.
    private val countDown = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            getVerificationCode.text = getString(R.string.get_code)
            getVerificationCode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            if (getVerificationCode.isEnabled) getVerificationCode.isEnabled = false
            getVerificationCode.text = getString(R.string.count_down, (millisUntilFinished / 1000).toString())
        }
    }

    private fun buttonEnable() {
        // Checks untrimmed text while checkForm trims, so a field of spaces enables the button yet
        // reaches checkForm as empty.
        registerButton.isEnabled = isAgree && registerPhoneEditor.text.isNotEmpty() && verificationCodeEditor.text.isNotEmpty()
                && registerPasswordEditor.text.isNotEmpty()
    }

    private fun EditText.setSelect(container: ConstraintLayout) {
        this.setOnFocusChangeListener { v, hasFocus ->
            container.isSelected = hasFocus
        }
    }

    // Stores the trimmed number in phone even when it is rejected, and on failure puts the message
    // in errorText.
    private fun checkPhone(): Boolean {
        phone = registerPhoneEditor.text.toString().trim()
        if (!CheckUtils.isMobileNumber(phone)) {
            errorText.text = "手机号码有误，请检查重填"
            return false
        }
        return true
    }

    // Checks phone, code presence, code format, password and agreement in that order, and stops at
    // the first failure with its message in errorText. On success it clears errorText, and the
    // fields hold the trimmed values to send.
    private fun checkForm(): Boolean {
        verificationCode = verificationCodeEditor.text.toString().trim()
        password = registerPasswordEditor.text.toString().trim()

        if (!checkPhone()) return false
        if (verificationCode.isEmpty()) {
            errorText.text = "请输入验证码"
            return false
        } else if (!CheckUtils.verificationCodeRight(verificationCode)) {
            errorText.text = "验证码错误，请检查重填"
            return false
        }

        if (!CheckUtils.passwordRight(password)) {
            errorText.text = "密码应该是6-16位数字或字母"
            return false
        }

        if (!isAgree) {
            errorText.text = "请认真阅读并同意用户协议和隐私条款"
            return false
        }

        errorText.text = ""
        return true
    }

    override fun getLayout(): Int = R.layout.activity_register

    // Compares with the shared PasswordTransformationMethod instance to swap between masked and
    // plain text, then moves the cursor to the end.
    private fun EditText.togglePassword() {
        if (transformationMethod == PasswordTransformationMethod.getInstance()) {
            transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            transformationMethod = PasswordTransformationMethod.getInstance()
        }
        setSelection(text.length)
    }

    override fun sendCodeSuccess() {
        ToastUtils.showShort("验证码将以短信形式发送到您的手机上，请注意查收")
    }

    // Saves the phone and password from the last checkForm under PHONE and PASSWORD, then opens
    // CompleteMaterialActivity and finishes, so back does not return to this form.
    override fun registerComplete() {
        SPUtils.getInstance().put("PHONE", phone)
        SPUtils.getInstance().put("PASSWORD", password)

        CompleteMaterialActivity.start(this)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onTick and onFinish from touching the code button after the activity is
        // gone.
        countDown.cancel()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RegisterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
