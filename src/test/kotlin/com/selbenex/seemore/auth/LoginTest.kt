/*
 * Robolectric tests of the login screen: the first-run guide, a correct login reaching the main
 * screen and the IM, field checks and a wrong password, and a location request that cannot start.
 * They also cover the three-account daily limit per device and unfinished accounts sent to the
 * completion or anonymous identity screen. Every login goes through the helper that types into
 * both fields and clicks.
 */
package com.selbenex.seemore.auth

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.bean.LimitEntity
import com.selbenex.seemore.ui.anonymousidentity.AnonymousIdentityActivity
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.LimitUtil
import com.selbenex.seemore.widget.LoadingDialog
import io.rong.imlib.RongIMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 3: logging in on the login screen, its field checks and the answers that lead elsewhere. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before @After
    fun device() = Steps.newDevice()

    /**
     * Reading Host.server first starts the backend replacement and sets the seemore.server
     * property before the activity launches.
     */
    private fun screen(): LoginActivity {
        Host.server
        return Host.launch(LoginActivity::class.java)
    }

    private fun login(a: LoginActivity, phone: String, password: String) {
        Steps.type(a, R.id.loginPhoneEditor, phone)
        Steps.type(a, R.id.loginPasswordEditor, password)
        Steps.click(a, R.id.loginButton)
    }

    @Test
    fun theGuideShowsOnTheFirstRunUntilItsLastPageIsClosed() {
        val a = screen()
        val pager = a.window.decorView.findViewById<ViewPager>(R.id.guidePager)
        // The guide has two pages. On the second page, exactly one guideButton among the pager's
        // children is visible, and single fails otherwise.
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        Host.idle()
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.guideButton) }
            .single { it.visibility == View.VISIBLE }.performClick()
        Host.idle()
        assertNull(a.window.decorView.findViewById<View>(R.id.guidePager))
        // A second launch on the same device no longer shows the guide.
        assertNull("seen once", screen().window.decorView.findViewById<View>(R.id.guidePager))
    }

    @Test
    fun theRightPasswordOpensTheMainScreenWithTheImConnected() {
        val phone = Steps.phone()
        val id = Steps.user(phone, "abc123")
        val a = screen()
        login(a, phone, "abc123")
        Host.waitUntil("the main screen") { next(a) == MainActivity::class.java.name }
        // The IM client's user is the id that Steps.user returned, and the phone and password are
        // kept in SPUtils.
        assertEquals(id, RongIMClient.getInstance().currentUserId)
        assertEquals(phone, SPUtils.getInstance().getString("PHONE"))
        assertEquals("abc123", SPUtils.getInstance().getString("PASSWORD"))
    }

    @Test
    fun fieldChecksAndAWrongPasswordSayWhatIsWrong() {
        val phone = Steps.phone().also { Steps.user(it, "abc123") }
        val a = screen()
        val button = a.findViewById<TextView>(R.id.loginButton)
        Steps.type(a, R.id.loginPhoneEditor, phone)
        // The button stays disabled until a password is typed.
        assertFalse("the button waits for a password", button.isEnabled)
        // Each case is a phone, a password and the expected toast, read right after the click. The
        // cases are blank fields, a refused 11-digit number, and a 3-character and a 17-character
        // password, both outside 6 to 16.
        for ((p, pw, message) in listOf(
            Triple("  ", "abc123", "请输入手机号码"),
            Triple("12345678901", "abc123", "手机号码有误，请检查重填"),
            Triple(phone, "   ", "请输入密码"),
            Triple(phone, "abc", "密码为6-16位字母数字"),
            Triple(phone, "abc12345678901234", "密码为6-16位字母数字"))) {
            login(a, p, pw)
            assertEquals(message, Steps.toasts().last())
        }
        login(a, phone, "abc124")
        // Only the wrong password needs a wait, since its message comes from the backend's answer.
        Host.waitUntil("the 4001 message") { Steps.toasts().last() == "账号或密码错误，请检查重试" }
        assertNull(next(a))
    }

    @Test
    fun aLocationRequestThatCannotStartEndsTheLoading() {
        val a = screen()
        val client = BaiduLocationManager.locationClient
        // Sets the shared location client's private started flag to false, so the login's location
        // request cannot start. The finally block restores it for later tests.
        val started = client.javaClass.getDeclaredField("started").apply { isAccessible = true }
        started.set(client, false)
        try {
            login(a, Steps.phone(), "abc123")
            // The failure toast and the closed loading dialog are both checked with no wait.
            assertEquals("登录失败，请稍后重试", Steps.toasts().last())
            assertTrue(a.supportFragmentManager.fragments.none { it is LoadingDialog })
        } finally {
            started.set(client, true)
        }
    }

    @Test
    fun aDeviceLogsInAtMostThreeAccountsADay() {
        val phones = (1..4).map { Steps.phone().also { p -> Steps.user(p, "abc123") } }
        for (p in phones.take(3)) {
            val a = screen()
            login(a, p, "abc123")
            // Reads the started activity with shadowOf directly, which also takes it off the
            // queue.
            Host.waitUntil("logged in") { shadowOf(a).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        }
        val a = screen()
        login(a, phones[3], "abc123")
        // The fourth account is refused on this device, and no screen opens.
        assertEquals("该设备24小时内登录的账号已达上限", Steps.toasts().last())
        assertNull(next(a))
        // An account already in the device's record still logs in on the same device.
        login(a, phones[0], "abc123")
        Host.waitUntil("a recorded account") { next(a) == MainActivity::class.java.name }
    }

    /** The login is stored as a finished one's is: for the next start, the password checks and the device's record. */
    private fun stored(phone: String) {
        assertEquals(listOf(phone, "abc123"), listOf(SPUtils.getInstance().getString("PHONE"), SPUtils.getInstance().getString("PASSWORD")))
        // records is a private static field of LimitUtil, so it is read by reflection with a null
        // receiver.
        val records = LimitUtil::class.java.getDeclaredField("records").apply { isAccessible = true }.get(null) as List<*>
        assertTrue(records.any { (it as LimitEntity).account == phone })
    }

    @Test
    fun unfinishedAccountsGoOnToTheirScreens() {
        // complete = false leads to CompleteMaterialActivity and anonymous = false to
        // AnonymousIdentityActivity. Both still store the credentials and the device record.
        val bare = Steps.phone().also { Steps.user(it, "abc123", complete = false) }
        val a = screen()
        login(a, bare, "abc123")
        Host.waitUntil("9974") { next(a) == CompleteMaterialActivity::class.java.name }
        stored(bare)
        val named = Steps.phone().also { Steps.user(it, "abc123", anonymous = false) }
        val b = screen()
        login(b, named, "abc123")
        Host.waitUntil("9973") { next(b) == AnonymousIdentityActivity::class.java.name }
        stored(named)
    }
}
