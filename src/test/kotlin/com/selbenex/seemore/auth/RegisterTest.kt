/*
 * Tests RegisterActivity, reached through the login screen's register link. screen() opens it via
 * LoginActivity, and askCode() types a phone and asks for an SMS code. The code is read from
 * BackendServer, so the full sign-up can reach CompleteMaterialActivity. The second test checks
 * several things in turn: the form's local errors, that registering stays off until the agreement
 * is ticked, the server's answers for a code never sent and for a taken number, and that the
 * agreement's link opens the privacy page.
 */
package com.selbenex.seemore.auth

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.TextView
import app.example.api.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.click
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.auth.Steps.type
import com.selbenex.seemore.ui.WebActivity
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 4: registering from the login screen's link, the form's checks and the agreement. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @Before @After
    fun device() = Steps.newDevice()

    private fun screen(): RegisterActivity {
        // Host.server is read and discarded before any screen launches, so whatever its access
        // sets up is done first.
        Host.server
        val login = Host.launch(LoginActivity::class.java)
        click(login, R.id.gotoRegister)
        return Host.launchNext(login) as RegisterActivity
    }

    private fun askCode(a: RegisterActivity, phone: String) {
        type(a, R.id.registerPhoneEditor, phone)
        click(a, R.id.getVerificationCode)
    }

    @Test
    fun registeringWithTheSmsCodeGoesOnToCompleteTheProfile() {
        val phone = Steps.phone()
        val a = screen()
        askCode(a, phone)
        // This toast is the screen's sign that the request succeeded. The code itself is then read
        // from the backend.
        Host.waitUntil("the code message") { Steps.toasts().lastOrNull() == "验证码将以短信形式发送到您的手机上，请注意查收" }
        type(a, R.id.verificationCodeEditor, BackendServer.lastCode(phone))
        type(a, R.id.registerPasswordEditor, "pass1234")
        // Without this tick the register button stays disabled, as the second test checks.
        a.findViewById<CheckBox>(R.id.agree).isChecked = true
        click(a, R.id.registerButton)
        Host.waitUntil("the profile screen") { next(a) == CompleteMaterialActivity::class.java.name }
        assertEquals(phone, SPUtils.getInstance().getString("PHONE"))
        assertEquals("pass1234", SPUtils.getInstance().getString("PASSWORD"))
        val (answer, _) = Host.api("POST", "/auth/authentication", Host.json("username" to phone, "password" to "pass1234"))
        // A fresh login answering 9974 shows the account was created with its profile still to
        // fill.
        assertEquals("the account exists, its profile still open", 9974, answer["c"].asInt)
    }

    @Test
    fun theFormChecksTheAgreementAndTheServersAnswers() {
        val a = screen()
        val error = a.findViewById<TextView>(R.id.errorText)
        // Four digits is too short for a phone, so the screen refuses before sending any request.
        askCode(a, "1234")
        assertEquals("手机号码有误，请检查重填", error.text.toString())
        val phone = Steps.phone()
        type(a, R.id.registerPhoneEditor, phone)
        type(a, R.id.registerPasswordEditor, "pass1234")
        type(a, R.id.verificationCodeEditor, "1234")
        // Every field is filled at this point, so only the unticked agreement keeps the button
        // disabled.
        assertFalse("no register before agreeing", a.findViewById<TextView>(R.id.registerButton).isEnabled)
        a.findViewById<CheckBox>(R.id.agree).isChecked = true
        // Each case breaks one field: a blank code, a code with a letter, or a four-character
        // password. Each one gets its own error from the screen.
        for ((code, password, message) in listOf(Triple(" ", "pass1234", "请输入验证码"),
            Triple("12a4", "pass1234", "验证码错误，请检查重填"), Triple("1234", "pass", "密码应该是6-16位数字或字母"))) {
            type(a, R.id.verificationCodeEditor, code)
            type(a, R.id.registerPasswordEditor, password)
            click(a, R.id.registerButton)
            assertEquals(message, error.text.toString())
        }
        // The code field still holds 1234 from the last case. No code was ever requested for this
        // number, so only the server can refuse it.
        type(a, R.id.registerPasswordEditor, "pass1234")
        click(a, R.id.registerButton)
        Host.waitUntil("the server's refusal of a code never sent") { Steps.toasts().lastOrNull() == "验证码已失效，请重新获取" }
        // The refusal starts no screen.
        assertNull(next(a))
        // A number already registered through Steps makes the code request fail with the
        // taken-number toast.
        askCode(a, Steps.phone().also { Steps.user(it, "abc123") })
        Host.waitUntil("the taken number") { Steps.toasts().lastOrNull() == "该手机号已注册" }
        // The agreement text must hold exactly one ClickableSpan; single() throws if it holds none
        // or several.
        val agree = a.findViewById<TextView>(R.id.agree)
        (agree.text as Spanned).getSpans(0, agree.text.length, ClickableSpan::class.java).single().onClick(agree)
        // The link's activity is not run. Its intent is checked for WebActivity and the bundled
        // privacy page instead.
        val page = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("file:///android_asset/www/privacy.html", page.getStringExtra("url"))
    }
}
