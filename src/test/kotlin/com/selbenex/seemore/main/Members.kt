package com.selbenex.seemore.main

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.example.api.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Test helpers of the VIP, partner, push and update tests: accounts made as a user's own device makes them. */
object Members {
    fun phone() = com.selbenex.seemore.auth.Steps.phone()

    /** Registers [phone] with its SMS code, completes the profile with an uploaded photo and an anonymous identity;
     *  a partner (svip) when [svip], through the operator console. Returns the token. */
    fun account(phone: String, svip: Boolean = false): String {
        Host.api("POST", "/v1/verification/get", json("phoneNumber" to phone, "type" to "REGIST"))
        val token = Host.api("POST", "/auth/register", json("username" to phone, "password" to "pass1234", "code" to BackendServer.lastCode(phone))).second!!
        val c = URL(Host.server.url() + "/files/p/$phone.png").openConnection() as HttpURLConnection
        c.requestMethod = "PUT"; c.doOutput = true
        c.outputStream.use { it.write(byteArrayOf(1, 2, 3)) }; c.inputStream.close()
        Host.api("PUT", "/v1/user/info", json("photo" to "/p/$phone.png", "nickName" to "N$phone", "birthday" to "01/02/1995", "sex" to 1), token)
        Host.api("PUT", "/v1/user/info/photo", json("defaultNickName" to "A$phone", "defaultPhoto" to "x"), token)
        if (svip) Host.api("POST", "/admin/account", json("phone" to phone, "svip" to true))
        return token
    }

    /** The app started from the launcher with the login the app stored: SplashActivity logs in and opens MainActivity. */
    fun loggedIn(phone: String): MainActivity {
        com.selbenex.seemore.auth.Steps.newDevice()
        Host.server
        Host.grantPermissions()
        SPUtils.getInstance().put("PHONE", phone)
        SPUtils.getInstance().put("PASSWORD", "pass1234")
        SPUtils.getInstance().put("USER_ID", backend(phone)["id"].asString)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Host.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Host.launchNext(splash) as MainActivity
        Host.waitUntil("user info") { com.selbenex.seemore.utils.AppUtil.getUserInfo()?.phone == phone }
        return main
    }

    fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); Host.idle() }

    /** Lets the main looper's delayed work run for a second in 10 ms steps, a few tasks a step: ultra-ptr's
     *  ScrollChecker re-posts itself until its Scroller's time passes, which Robolectric's clock only does here. */
    fun later() {
        val looper = shadowOf(android.os.Looper.getMainLooper())
        repeat(100) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10))
            repeat(20) { if (!looper.isIdle) looper.runOneTask() }
        }
    }

    /** As [Host.waitUntil], but runs the looper by [later] (never [Host.idle], which spins on a running ScrollChecker). */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            later(); Thread.sleep(20)
        }
    }

    /** The screen [from] starts next, launched once it was started. */
    fun next(from: Activity): Activity {
        later(); later() // a list's closing header scroll ends before the new screen's setup idles the looper
        until("next screen") { shadowOf(from).peekNextStartedActivity() != null }
        return Host.launchNext(from)!!.also { later() }
    }

    fun shows(a: Activity, vararg texts: String) = until("${texts.joinToString()} on ${a.javaClass.simpleName}") { Host.texts(a.window.decorView).containsAll(texts.toList()) }

    fun type(a: Activity, id: Int, text: String) { a.findViewById<TextView>(id).text = text; Host.idle() }

    fun toasts() = com.selbenex.seemore.auth.Steps.toasts()

    /** Every text under [v], shown or not (a toast's view is never attached). */
    fun all(v: View) = com.selbenex.seemore.auth.Steps.words(v)

    /** The user as the operator console shows it. */
    fun backend(phone: String) = Host.api("POST", "/admin/account", json("phone" to phone)).first.getAsJsonObject("d")

    private fun <T> Any.f(n: String) = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this) as T

    /** The open (unpaid) order of [phone] on the backend replacement: its number and amount, or null. */
    fun openOrder(phone: String): Pair<String, Double>? {
        val id = backend(phone)["id"].asLong
        val st = Host.server.f<Any>("st")
        return st.f<Map<*, *>>("orders").values.firstOrNull { it!!.f<Long>("userId") == id && !it.f<Boolean>("paid") }
            ?.let { it.f<String>("no") to it.f<Double>("amount") }
    }

    /** The payment provider's paid notice for order [no], as Alipay sends it once the user paid. */
    fun paid(no: String) = Host.api("POST", "/alipay/notify", json("out_trade_no" to no, "trade_status" to "TRADE_SUCCESS"))

    fun popup(): android.widget.PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    inline fun <reified T : android.support.v4.app.Fragment> page(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is T }.view!!
}
