/*
 * Drives the two logout paths through Robolectric screens, against the backend behind Host. main()
 * registers an account through Steps, logs it in on LoginActivity and launches the MainActivity
 * that the login started. Each test then ends the session its own way and passes that same
 * activity to loggedOut(). loggedOut() checks three marks of a logout: LoginActivity is the next
 * started screen, the stored PASSWORD is empty, and the IM client has no current user.
 */
package com.selbenex.seemore.auth

import android.app.Activity
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.click
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.auth.Steps.type
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import io.rong.imlib.IMServer
import io.rong.imlib.RongIMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 9: logging out from the settings page, and being kicked off when the account connects elsewhere. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Before @After
    fun device() = Steps.newDevice()

    /** Logs a fresh account in on the login screen and opens the main screen it starts; returns it and the user id. */
    private fun main(): Pair<Activity, String> {
        val phone = Steps.phone()
        val id = Steps.user(phone, "abc123")
        val login = Host.launch(LoginActivity::class.java)
        type(login, R.id.loginPhoneEditor, phone)
        type(login, R.id.loginPasswordEditor, "abc123")
        click(login, R.id.loginButton)
        // next() only peeks at the intent the login screen fired. Waiting for it first matters,
        // because launchNext may return null before then and the !! would throw.
        Host.waitUntil("the main screen") { next(login) == MainActivity::class.java.name }
        return Host.launchNext(login)!! to id
    }

    private fun loggedOut(a: Activity) {
        Host.waitUntil("the login screen") { next(a) == LoginActivity::class.java.name }
        // Both a removed key and an emptied key read back as an empty string here, since getString
        // is called without a default.
        assertEquals("", SPUtils.getInstance().getString("PASSWORD"))
        assertNull(RongIMClient.getInstance().currentUserId)
    }

    @Test
    fun logoutFromTheSettingsReturnsToTheLoginScreen() {
        // GUIDE is set to false first. The final check reads it with a default of true, so it
        // passes only if the logout left this key alone.
        SPUtils.getInstance().put("GUIDE", false)
        val (a, _) = main()
        click(a, R.id.logoutButton)
        loggedOut(a)
        assertEquals("the guide stays seen", false, SPUtils.getInstance().getBoolean("GUIDE", true))
    }

    @Test
    fun aLoginElsewhereKicksOffWithAPopup() {
        val (a, id) = main()
        // The fake IM server reports the account connected on another device. That ends this
        // session without any tap from the user.
        IMServer.connectElsewhere(id)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The warning is a PopupWindow, so the test finds it through the application shadow's
        // latest popup and waits until it is showing.
        Host.waitUntil("the popup") { app.latestPopupWindow?.isShowing == true }
        val popup = app.latestPopupWindow.contentView
        assertTrue(Steps.words(popup).contains("您的账号已在别处登录，请注意账号密码安全"))
        // The logout only completes once the popup is confirmed, so loggedOut() is checked after
        // this click.
        popup.findViewById<android.view.View>(R.id.confirmButton).performClick()
        loggedOut(a)
    }
}
