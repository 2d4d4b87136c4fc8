/*
 * Tests ForgetPasswordActivity in both of its roles. It is opened from the login screen's link to
 * reset a forgotten password, and opened directly with the change-password title to change one.
 * askCode() and reset() fill the screen's fields and tap, and the SMS code is read back from
 * BackendServer. loginCode() judges each result straight from the backend's authentication answer
 * code, not from a screen. The second test goes through the form's local checks and the server's
 * refusals in order, then makes the successful change.
 */
package com.selbenex.seemore.auth

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.example.api.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.click
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.auth.Steps.type
import com.selbenex.seemore.ui.forgetpassword.ForgetPasswordActivity
import com.selbenex.seemore.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 5: a forgotten password reset from the login screen, and the same screen changing it from the settings. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @Before @After
    fun device() = Steps.newDevice()

    /**
     * Returns the c field of the authentication answer. The tests expect 200 for a working
     * password and 4001 for a refused one.
     */
    private fun loginCode(phone: String, password: String) =
        Host.api("POST", "/auth/authentication", Host.json("username" to phone, "password" to password)).first["c"].asInt

    private fun askCode(a: ForgetPasswordActivity, phone: String) {
        type(a, R.id.forgetPasswordPhoneEditor, phone)
        click(a, R.id.getCode)
    }

    private fun reset(a: ForgetPasswordActivity, code: String, password: String) {
        type(a, R.id.verificationCodeEditor, code)
        type(a, R.id.forgetPasswordNewPasswordEditor, password)
        click(a, R.id.confirmButton)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheSmsCode() {
        // also() keeps the phone as the value while the account is registered on the backend as a
        // side effect.
        val phone = Steps.phone().also { Steps.user(it, "abc123") }
        val login = Host.launch(LoginActivity::class.java)
        click(login, R.id.forgetPassword)
        val a = Host.launchNext(login) as ForgetPasswordActivity
        assertTrue(Host.texts(a.window.decorView).contains("忘记密码"))
        askCode(a, phone)
        // The toast is the only sign that the code was sent. lastOrNull() lets the wait run safely
        // before any toast exists.
        Host.waitUntil("the code") { Steps.toasts().lastOrNull() == "发送验证码成功" }
        reset(a, BackendServer.lastCode(phone), "new4567")
        // The screen finishes itself after a successful reset, so isFinishing is the signal to
        // wait on.
        Host.waitUntil("the reset") { a.isFinishing }
        assertEquals("重置密码成功", Steps.toasts().last())
        // Both logins go into one list, so a single assertion shows the new password works and the
        // old one now gets 4001.
        assertEquals(listOf(200, 4001), listOf(loginCode(phone, "new4567"), loginCode(phone, "abc123")))
    }

    @Test
    fun changingThePasswordLogsOutAndEachFaultIsTold() {
        val phone = Steps.phone().also { Steps.user(it, "abc123") }
        SPUtils.getInstance().put("PHONE", phone)
        SPUtils.getInstance().put("PASSWORD", "abc123")
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start and resume. The title extra is what
        // gives the screen its change-password form.
        val a = Robolectric.buildActivity(ForgetPasswordActivity::class.java,
            Intent(app, ForgetPasswordActivity::class.java).putExtra("title", app.getString(R.string.change_password))).setup().get()
        val error = a.findViewById<TextView>(R.id.errorText)
        // A three-digit phone is refused by the screen itself. The error text is therefore set
        // synchronously, and no wait is needed.
        askCode(a, "123")
        assertEquals("请输入正确的手机号", error.text.toString())
        // A fresh random number has no account. The test waits for the final failure toast, then
        // checks that the unregistered-number toast also appeared.
        askCode(a, Steps.phone())
        Host.waitUntil("the unknown number") { Steps.toasts().lastOrNull() == "发送验证码失败，请稍后重试" }
        assertTrue(Steps.toasts().contains("该手机号未注册"))
        // Advances the main looper's clock by 61 seconds before the next code request, so any
        // timer the earlier request started has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        askCode(a, phone)
        Host.waitUntil("the code") { Steps.toasts().lastOrNull() == "发送验证码成功" }
        // A two-character code fails the local check, as does the three-letter password below.
        // Each error shows in errorText at once.
        reset(a, "12", "new4567")
        assertEquals("验证码错误，请检查重填", error.text.toString())
        reset(a, "123456", "new")
        assertEquals("密码长度应为6-16位", error.text.toString())
        val code = BackendServer.lastCode(phone)
        // Picks a well-formed code that differs from the real one, so only the server can refuse
        // it. For example, if the sent code is 123456, the test uses 654321.
        reset(a, if (code == "123456") "654321" else "123456", "new4567")
        Host.waitUntil("the wrong code") { Steps.toasts().lastOrNull() == "重置密码失败，请稍后重试" }
        reset(a, code, "new4567")
        // A successful change logs out: LoginActivity is started, and the stored PHONE reads back
        // empty.
        Host.waitUntil("the logout") { next(a) == LoginActivity::class.java.name }
        assertEquals("", SPUtils.getInstance().getString("PHONE"))
        assertEquals(200, loginCode(phone, "new4567"))
    }
}
