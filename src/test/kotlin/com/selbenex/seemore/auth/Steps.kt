package com.selbenex.seemore.auth

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.example.api.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.utils.LimitUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the auth tests share: accounts made on the backend replacement as another device makes them, and what a user sees. */
object Steps {
    fun phone() = "1" + (3..9).random() + (1..9).joinToString("") { (0..9).random().toString() }

    /** Registers [phone] and returns its user id; [complete] fills the profile, [anonymous] the anonymous identity. */
    fun user(phone: String, password: String, complete: Boolean = true, anonymous: Boolean = true): String {
        Host.api("POST", "/v1/verification/get", Host.json("phoneNumber" to phone, "type" to "REGIST"))
        val (answer, token) = Host.api("POST", "/auth/register",
            Host.json("username" to phone, "password" to password, "code" to BackendServer.lastCode(phone)))
        if (complete) Host.api("PUT", "/v1/user/info",
            Host.json("photo" to "/p.png", "nickName" to "小明", "sex" to 1, "birthday" to "01/01/1990"), token)
        if (anonymous) Host.api("PUT", "/v1/user/info/photo", Host.json("defaultNickName" to "匿名", "defaultPhoto" to "/a.png"), token)
        return answer["d"].asString
    }

    /**
     * A new device: no settings and no accounts on the login limit's record. SPUtils holds its SharedPreferences and
     * LimitUtil its record in memory across the tests of one JVM, so each test class starts and ends with this.
     */
    fun newDevice() {
        SPUtils.getInstance().clear(true)
        LimitUtil::class.java.getDeclaredField("records").apply { isAccessible = true }.set(null, ArrayList<Any>())
        // a location request an earlier test left unanswered would hold every later one back
        com.selbenex.seemore.utils.BaiduLocationManager.let { m ->
            m.javaClass.getDeclaredField("onLocation").apply { isAccessible = true }.set(null, false)
            m.useLocation.clear()
        }
        // nor the user and the gather an earlier test's process had loaded (screens read them at their start)
        com.selbenex.seemore.utils.AppUtil.let { u ->
            u.gather = null
            u.javaClass.getDeclaredField("userInfo").apply { isAccessible = true }.set(null, null)
        }
        // earlier tests' screens (of another Application in this JVM) still run their timers and listen on the EventBus:
        // a new device has none, so they are destroyed as the system would
        val bus = org.greenrobot.eventbus.EventBus.getDefault()
        val old = (bus.javaClass.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>).keys
            .filter { s -> ((s as? Activity) ?: (s as? android.support.v4.app.Fragment)?.activity).let { it != null && it.application !== RuntimeEnvironment.getApplication() } }
        old.mapNotNull { (it as? Activity) ?: (it as? android.support.v4.app.Fragment)?.activity }.distinct()
            .forEach { a ->
                a.javaClass.declaredFields.filter { it.type == java.util.Timer::class.java }
                    .forEach { (it.apply { isAccessible = true }.get(a) as java.util.Timer).cancel() }
                runCatching { org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performDestroy") }
            }
        old.filter { bus.isRegistered(it) }.forEach { bus.unregister(it) }
    }

    /** The texts of the toasts shown so far, the latest last. */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.flatMap { words(it.view) }

    fun words(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { words(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The screen [a] started last (not yet launched), by class name. */
    fun next(a: Activity): String? = shadowOf(a).peekNextStartedActivity()?.component?.className

    fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    /** Taps the view showing [text] (a title bar's text item). */
    fun tap(a: Activity, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(a.window.decorView)!!.performClick()
        Host.idle()
    }

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        Host.idle()
    }
}
