/*
 * Robolectric tests of changing the phone number. The main test logs in and confirms the password.
 * It is refused a number that is already registered, sends a code to a fresh number, tries two bad
 * codes, then enters the real one and ends on the login screen; afterwards only the new number
 * logs in. The second test checks an empty entry on a fresh device.
 */
package com.selbenex.seemore.auth

import android.os.Looper
import android.widget.TextView
import app.example.api.BackendServer
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.click
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.auth.Steps.tap
import com.selbenex.seemore.auth.Steps.type
import com.selbenex.seemore.ui.changephonenumber.ChangePhoneNumberActivity
import com.selbenex.seemore.ui.changephonenumber.ConfirmPasswordActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 8: changing the phone number: the password first, then the new number with its code, then logged out. */
@RunWith(RobolectricTestRunner::class)
class ChangePhoneTest {

    @Before @After
    fun device() = Steps.newDevice()

    /**
     * Logs in directly against the backend replacement with password abc123 and returns the
     * answer's c code.
     */
    private fun loginCode(phone: String) =
        Host.api("POST", "/auth/authentication", Host.json("username" to phone, "password" to "abc123")).first["c"].asInt

    @Test
    fun theNumberChangesAfterThePasswordAndTheNewNumbersCode() {
        val phone = Steps.phone().also { Steps.user(it, "abc123") }
        val login = Host.launch(LoginActivity::class.java)
        type(login, R.id.loginPhoneEditor, phone)
        type(login, R.id.loginPasswordEditor, "abc123")
        click(login, R.id.loginButton)
        Host.waitUntil("logged in") { next(login) == MainActivity::class.java.name }

        val confirm = Host.launch(ConfirmPasswordActivity::class.java)
        type(confirm, R.id.passwordEditor, "abc124")
        tap(confirm, "下一步")
        assertEquals("密码错误，请重新输入", Steps.toasts().last())
        // A wrong password also empties the field.
        assertEquals("", confirm.findViewById<TextView>(R.id.passwordEditor).text.toString())
        type(confirm, R.id.passwordEditor, "abc123")
        tap(confirm, "下一步")
        // launchNext gives null when no screen was started, so the cast fails if the right
        // password did not move on.
        val a = Host.launchNext(confirm) as ChangePhoneNumberActivity

        // The number of a second registered user counts as taken.
        type(a, R.id.phoneEditor, Steps.phone().also { Steps.user(it, "abc123") })
        click(a, R.id.sendButton)
        Host.waitUntil("the taken number") { Steps.toasts().lastOrNull() == "该手机号已注册" }
        // Advances the main looper clock by 61 seconds, so delayed main-thread work from the first
        // send runs before the next send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val fresh = Steps.phone()
        type(a, R.id.phoneEditor, fresh)
        click(a, R.id.sendButton)
        Host.waitUntil("the code") { Steps.toasts().lastOrNull() == "验证码将以短信形式发送到您的手机上，请注意查收" }
        // Both bad codes are checked right after the tap, with no wait, so their toasts must come
        // synchronously.
        for ((code, message) in listOf("" to "请输入验证码", "12ab" to "验证码错误，请检查重填")) {
            type(a, R.id.verificationEditor, code)
            tap(a, "保存")
            assertEquals(message, Steps.toasts().last())
        }
        // lastCode reads the code that the replacement issued for fresh.
        type(a, R.id.verificationEditor, BackendServer.lastCode(fresh))
        tap(a, "保存")
        Host.waitUntil("logged out") { next(a) == LoginActivity::class.java.name }
        assertEquals("修改成功", Steps.toasts().last())
        // The new number logs in with 200, and the old one now answers 4001.
        assertEquals(listOf(200, 4001), listOf(loginCode(fresh), loginCode(phone)))
    }

    @Test
    fun anEmptyEntryDoesNotPassWhenNoPasswordIsStored() {
        val confirm = Host.launch(ConfirmPasswordActivity::class.java)
        tap(confirm, "下一步")
        assertEquals("密码错误，请重新输入", Steps.toasts().last())
        assertNull(next(confirm))
    }
}
