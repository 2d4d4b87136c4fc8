/*
 * Robolectric tests of the anonymous identity screen. The first test logs in a user made with
 * anonymous = false, checks the shown name against the asset list while changing it, submits, and
 * reads the profile back from the backend replacement. The second test forces the IM connect step
 * with a rejected token.
 */
package com.selbenex.seemore.auth

import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.click
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.auth.Steps.type
import com.selbenex.seemore.ui.anonymousidentity.AnonymousIdentityActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.widget.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: the anonymous identity a login answered 9973 for: a random avatar and name from the assets, submitted. */
@RunWith(RobolectricTestRunner::class)
class AnonymousIdentityTest {

    /**
     * Steps.newDevice runs both before and after each test.
     */
    @Before @After
    fun device() = Steps.newDevice()

    @Test
    fun theRandomIdentityIsSubmittedAndTheMainScreenOpens() {
        val phone = Steps.phone().also { Steps.user(it, "abc123", anonymous = false) }
        val login = Host.launch(LoginActivity::class.java)
        type(login, R.id.loginPhoneEditor, phone)
        type(login, R.id.loginPasswordEditor, "abc123")
        click(login, R.id.loginButton)
        Host.waitUntil("9973") { next(login) == AnonymousIdentityActivity::class.java.name }
        val a = Host.launchNext(login)!!
        // Newlines are dropped before splitting on commas, so names spread over several lines
        // still come out one per entry.
        val names = a.assets.open("name.txt").bufferedReader().readText().replace("\n", "").split(",")
        val name = a.findViewById<TextView>(R.id.nicknameEditor)
        // Each round checks the current name, then asks for another one. The name left after the
        // third change is the one submitted.
        repeat(3) {
            assertTrue(name.text.toString() in names)
            click(a, R.id.changeName)
        }
        click(a, R.id.startButton)
        Host.waitUntil("the main screen") { next(a) == MainActivity::class.java.name }
        // The stored TOKEN authorises the profile read, whose d object must hold the submitted
        // name and an image URL.
        val me = Host.api("GET", "/v1/user/info/detail", token = SPUtils.getInstance().getString("TOKEN")).first["d"].asJsonObject
        assertEquals(name.text.toString(), me["defaultNickName"].asString)
        assertTrue(me["defaultPhoto"].asString.startsWith("http://images.example/"))
        // The same credentials still log in, with c 200, after the identity is set.
        assertEquals(200, Host.api("POST", "/auth/authentication", Host.json("username" to phone, "password" to "abc123")).first["c"].asInt)
    }

    @Test
    fun aTokenTheImRejectsEndsTheUploadAndSaysSo() {
        val a = Host.launch(AnonymousIdentityActivity::class.java)
        a.showUpload()
        Host.idle()
        assertTrue(a.supportFragmentManager.fragments.any { it is LoadingDialog })
        // imConnect is private, so it is called by reflection, with a token the IM rejects, while
        // the loading dialog is showing.
        AnonymousIdentityActivity::class.java.getDeclaredMethod("imConnect", String::class.java)
            .apply { isAccessible = true }.invoke(a, "im.0.rejected")
        Host.waitUntil("the upload view to close") { a.supportFragmentManager.fragments.none { it is LoadingDialog } }
        assertEquals("登录失败，请稍后重试", Steps.toasts().last())
    }
}
