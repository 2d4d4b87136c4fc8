/*
 * Starts SplashActivity as the launcher would and checks which screen it opens for each stored
 * account. The backend behind Host answers the automatic login. route() clears settings, stores a
 * phone and password if given, builds the splash and waits for the first started intent, whose
 * class each test compares. Other tests cover the IM connection after auto-login, the splash
 * dropping its own download receiver, a token the IM refuses, and an update dialog and a notice
 * that must each be dismissed before the splash moves on.
 */
package com.selbenex.seemore.auth

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.DownLoadReceiver
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.ui.anonymousidentity.AnonymousIdentityActivity
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.ui.splash.SplashActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.widget.CheckUpdateDialog
import io.rong.imlib.RongIMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 1: the start-up from the launcher, with the stored account (or none) choosing the next screen. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Before @After
    fun device() = Steps.newDevice()

    /**
     * Touches Host.server and grants permissions before the splash is built. setup() then takes
     * the splash through create, start and resume.
     */
    private fun splash(): Activity {
        Host.server
        Host.grantPermissions()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /** Starts the app with [phone]/[password] stored (none when null) and returns the screen it opens. */
    private fun route(phone: String?, password: String?): String? {
        // Cleared again despite newDevice(), because one test calls route several times with
        // different accounts.
        SPUtils.getInstance().clear(true)
        // With a null phone nothing is stored, which is the no-account case.
        phone?.let { SPUtils.getInstance().put("PHONE", it); SPUtils.getInstance().put("PASSWORD", password) }
        val s = splash()
        var started: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in started as soon as one
        // appears. The lambda's last expression decides when the wait ends.
        Host.waitUntil("the start-up to open a screen") { started = shadowOf(s).nextStartedActivity; started != null }
        return started!!.component!!.className
    }

    @Test
    fun autoLoginWithTheStoredAccountOpensTheMainScreenWithTheImConnected() {
        val phone = Steps.phone()
        val id = Steps.user(phone, "abc123")
        assertEquals(MainActivity::class.java.name, route(phone, "abc123"))
        // Auto-login connects the IM as the user id the backend gave at registration, and stores
        // that id under USER_ID.
        assertEquals(id, RongIMClient.getInstance().currentUserId)
        assertEquals(id, SPUtils.getInstance().getString("USER_ID"))
    }

    @Test
    fun theSplashUnregistersItsDownloadReceiverOnceTheMainScreenIsOpen() {
        val phone = Steps.phone().also { Steps.user(it, "abc123") }
        SPUtils.getInstance().put("PHONE", phone)
        SPUtils.getInstance().put("PASSWORD", "abc123")
        Host.server
        Host.grantPermissions()
        // the manifest's receiver stays; the splash's own one goes with it
        fun receivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.count { it.broadcastReceiver is DownLoadReceiver }
        // Taken before the splash exists, so this counts the receivers that were there without it.
        val manifest = receivers()
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
        Host.waitUntil("the main screen") { next(c.get()) == MainActivity::class.java.name }
        // The main screen is launched as in a real start, before the splash is paused, stopped and
        // destroyed.
        Host.launchNext(c.get())
        c.pause().stop().destroy()
        // Equal counts mean the splash, once destroyed, left no DownLoadReceiver of its own
        // registered.
        assertEquals(manifest, receivers())
    }

    @Test
    fun aTokenTheImRejectsEndsTheLoginAsAFailure() {
        var success: Boolean? = null
        // The fake IM server refuses this token. The callback's first argument is the success
        // flag; the other two are ignored.
        AppUtil.imConnect("im.0.rejected") { ok, _, _ -> success = ok }
        // success stays null until the callback runs, so the wait ends at whichever result arrives
        // first.
        Host.waitUntil("the login's result") { success != null }
        assertEquals(false, success)
    }

    @Test
    fun eachLoginResultHasItsRoute() {
        // The message before each expected screen names the case: no account, then the answer
        // codes 4001, 9974 and 9973.
        assertEquals("no stored account", LoginActivity::class.java.name, route(null, null))
        val done = Steps.phone().also { Steps.user(it, "abc123") }
        // A real account with the wrong password gives 4001, which leads back to the login screen.
        assertEquals("4001", LoginActivity::class.java.name, route(done, "wrong99"))
        val bare = Steps.phone().also { Steps.user(it, "abc123", complete = false) }
        assertEquals("9974", CompleteMaterialActivity::class.java.name, route(bare, "abc123"))
        val named = Steps.phone().also { Steps.user(it, "abc123", anonymous = false) }
        // anonymous = false leaves the anonymous identity unset, which gives 9973.
        assertEquals("9973", AnonymousIdentityActivity::class.java.name, route(named, "abc123"))
    }

    @Test
    fun aNewerVersionAsksFirstAndTheNoticeWaitsForItsConfirm() {
        Host.server
        // The current version and notice are saved first. The finally block restores them for
        // later tests, even when an assertion fails.
        val version = Host.api("GET", "/v1/versions/info?phoneSys=ANDROID").first["d"].asJsonObject
        val notice = Host.api("POST", "/auth/notice").first["d"].asJsonObject
        try {
            // Version 12 is posted with compulsory false, so the splash offers an update the user
            // can put off.
            Host.api("POST", "/admin/version?phoneSys=ANDROID", Host.json("versionNo" to 12, "versionName" to "1.2.0",
                "content" to "新的聚点", "compulsory" to false, "link" to "http://images.example/apk/new.apk"))
            Host.api("POST", "/admin/notice", Host.json("noticeShow" to true, "notice" to "今晚维护"))
            val s = splash() as SplashActivity
            var dialog: CheckUpdateDialog? = null
            Host.waitUntil("the update dialog") {
                // The dialog is found by its uploadDialog tag. The wait ends only once its view
                // exists, not when the fragment merely appears.
                dialog = s.supportFragmentManager.findFragmentByTag("uploadDialog") as CheckUpdateDialog?
                dialog?.view != null
            }
            assertTrue(Host.texts(dialog!!.view!!).containsAll(listOf("V1.2.0", "新的聚点")))
            // While the dialog is up, the splash starts nothing.
            assertNull(next(s))
            // Putting the update off lets the notice popup appear next.
            dialog!!.view!!.findViewById<android.view.View>(R.id.delayButton).performClick()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            Host.waitUntil("the notice") { app.latestPopupWindow?.isShowing == true }
            val popup = app.latestPopupWindow
            assertTrue(Steps.words(popup.contentView).contains("今晚维护"))
            // Gives the splash a second in which a screen start would show. The assertion after it
            // confirms that none came while the notice is unconfirmed.
            Host.settles(1000) { next(s) != null }
            assertNull(next(s))
            popup.contentView.findViewById<android.view.View>(R.id.confirmButton).performClick()
            Host.waitUntil("the login screen") { next(s) == LoginActivity::class.java.name }
        } finally {
            // Posting the saved answers back restores the server's version and notice.
            Host.api("POST", "/admin/version?phoneSys=ANDROID", version)
            Host.api("POST", "/admin/notice", notice)
        }
    }
}
