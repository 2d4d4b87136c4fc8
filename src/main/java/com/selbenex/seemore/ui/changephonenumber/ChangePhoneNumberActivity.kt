/*
 * Screen for changing the account's phone number: the user types a new number, asks for an SMS
 * verification code, enters it, and saves from the title bar. A text watcher keeps the send button
 * enabled only when the number passes CheckUtils.isMobileNumber and no countdown is running.
 * Sending starts a 60-second CountDownTimer before calling AuthRepository. Saving validates both
 * fields and calls UserRepository.changePhone, then logs out on success. The phone and
 * verificationCode fields are filled by checkPhone and checkForm right before each network call,
 * and both subscriptions are bound until the activity is destroyed.
 */
package com.selbenex.seemore.ui.changephonenumber

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.listener.SimpleTextWatcher
import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.CheckUtils
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleRightItemFactory
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_change_phone_number.*

class ChangePhoneNumberActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePhoneNumberActivity::class.java))
        }
    }

    // Trimmed number, written only by checkPhone; callers must run checkPhone before reading it.
    private var phone: String = ""
    private var verificationCode: String = ""

    private var countDownTimer: CountDownTimer? = null
    // True from the first tick until onFinish, and while true buttonEnable keeps the send button
    // disabled whatever is typed.
    private var counting: Boolean = false

    override fun initView() {
        super.initView()
        needControlInput()

        phoneEditor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    buttonEnable()
                }
            }
        })

        sendButton.setOnClickListener {
            sendVerificationCode()
        }
    }

    // Recomputes the send button state, for example while counting it stays off even for a valid
    // number, and afterwards it follows isMobileNumber on the editor text.
    private fun buttonEnable() {
        val enable = if (counting) {
            false
        } else {
            CheckUtils.isMobileNumber(phoneEditor.text.toString())
        }
        sendButton.isEnabled = enable
    }

    private fun sendVerificationCode() {
        if (!checkPhone()) {
            return
        }
        // The countdown starts before the request, so the button is disabled at once and the timer
        // runs its full minute even if the request errors.
        countDown()
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so
        // next and error are not called after that.
        AuthRepository.getVerificationCode(phone, "PHONE")
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<String>() {
                override fun next(data: String?) {
                    ToastUtils.showShort("验证码将以短信形式发送到您的手机上，请注意查收")
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    private fun checkPhone(): Boolean {
        phone = phoneEditor.text.toString().trim()
        if (!CheckUtils.isMobileNumber(phone)) {
            ToastUtils.showShort("手机号码有误，请检查重填")
            return false
        }
        return true
    }

    private fun countDown() {
        sendButton.isEnabled = false
        sendButton.text = "验证码已发送"
        // The timer is built once and reused, and later sends call start on the same instance.
        if (countDownTimer == null) {
            // Total 60 000 ms with a tick every 1000 ms.
            countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
                override fun onFinish() {
                    counting = false
                    buttonEnable()
                    sendButton.text = "获取验证码"
                    countDownText.text = ""
                }

                override fun onTick(millisUntilFinished: Long) {
                    // counting is set here rather than in countDown, and CountDownTimer delivers
                    // its first tick right after start.
                    counting = true
                    // Whole seconds, truncated, for example 59 500 ms shows 59.
                    val text = "" + (millisUntilFinished / 1000) + "秒后可重新发送"
                    countDownText.text = text
                }
            }
        }
        countDownTimer?.start()
    }

    // Runs from the title bar's save item.
    private fun onSave() {
        if (!checkForm()) {
            return
        }

        UserRepository.changePhone(phone, verificationCode)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(data: Any?) {
                    ToastUtils.showShort("修改成功")
                    // After a successful change, AppUtil.logout ends the session.
                    AppUtil.logout(this@ChangePhoneNumberActivity)
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    private fun checkForm(): Boolean {
        // checkPhone re-reads the editor, so the saved number is whatever is typed now, not
        // necessarily the one the code was sent to.
        verificationCode = verificationEditor.text.toString().trim()
        if (!checkPhone()) {
            return false
        }
        if (verificationCode.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return false
        }
        // Format check runs only after the empty check, so an empty field gets its own message.
        if (!CheckUtils.verificationCodeRight(verificationCode)) {
            ToastUtils.showShort("验证码错误，请检查重填")
            return false
        }
        return true
    }

    override fun getLayout(): Int = R.layout.activity_change_phone_number

    // Back finishes the screen, and the right text item triggers onSave.
    override fun getProvider(): BaseTitleViewProvider =
        UniversalTitleProvider(this, "修改手机号码") { finish() }.apply {
            setRightItem(UniversalTitleRightItemFactory.createTextItem(this@ChangePhoneNumberActivity, R.string.save) { onSave() })
        }
}
