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
import com.selbenex.seemore.utils.AppUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Users made on the backend replacement as their own devices make them, and the logged-in main screen. */
object MainKit {
    class User(val phone: String, val id: Long, val token: String)

    fun newPhone() = com.selbenex.seemore.auth.Steps.phone()

    /** Registers, completes the profile and the anonymous identity; [sex] 1 man, 0 woman. */
    fun user(sex: Int, nick: String = "用户" + (100..999).random(), birthday: String = "05/20/1995"): User {
        val phone = newPhone()
        Host.api("POST", "/v1/verification/get", json("phoneNumber" to phone, "type" to "REGIST"))
        val (reg, token) = Host.api("POST", "/auth/register",
            json("username" to phone, "password" to "abc123", "code" to BackendServer.lastCode(phone)))
        put("p/$phone.jpg")
        Host.api("PUT", "/v1/user/info", json("photo" to "/p/$phone.jpg", "nickName" to nick, "birthday" to birthday, "sex" to sex), token)
        Host.api("PUT", "/v1/user/info/photo", json("defaultNickName" to "匿名$nick", "defaultPhoto" to "/a.png"), token)
        return User(phone, reg["d"].asLong, token!!)
    }

    /** Puts the app's device at a spot of its own (the location stand-in's setting) and [others] on the same spot. */
    fun hereWith(vararg others: User) {
        val lat = 20 + Math.random() * 10
        System.setProperty("seemore.latitude", lat.toString())
        System.setProperty("seemore.longitude", "110.0")
        others.forEach { Host.api("PUT", "/v1/user/coordinate", json("latitude" to lat, "longitude" to 110.0), it.token) }
    }

    fun leave() = listOf("latitude", "longitude", "city", "district").forEach { System.clearProperty("seemore.$it") }

    /** The user as the backend replacement's operator console shows it. */
    fun seen(u: User) = Host.api("POST", "/admin/account", json("phone" to u.phone)).first["d"].asJsonObject

    /** Stores a picture on the backend replacement's files, as the upload stand-in does (a stored avatar passes review). */
    fun put(path: String) = (java.net.URL(Host.server.url() + "/files/" + path).openConnection() as java.net.HttpURLConnection).run {
        requestMethod = "PUT"; doOutput = true
        outputStream.use { it.write(ByteArray(64) { 1 }) }
        inputStream.close()
    }

    /** The app started from the launcher with [u]'s stored login: splash, auto-login, main screen with the user loaded;
     *  [before] stores what the device held from earlier (settings). */
    fun main(u: User, before: () -> Unit = {}): MainActivity {
        com.selbenex.seemore.auth.Steps.newDevice()
        Host.server
        Host.grantPermissions()
        SPUtils.getInstance().put("PHONE", u.phone)
        SPUtils.getInstance().put("PASSWORD", "abc123")
        before()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Host.waitUntil("auto-login") { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Host.launchNext(splash) as MainActivity
        Host.waitUntil("user loaded") { AppUtil.getUserInfo()?.id == u.id }
        Host.idle()
        return main
    }

    /** The home page (MatchFriendsFragment) and its two tabs. */
    fun home(a: MainActivity) = a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "MatchFriendsFragment" }
    fun square(a: MainActivity) = tab(a, "SquareFragment")
    fun gather(a: MainActivity) = tab(a, "GatherFragment")
    private fun tab(a: MainActivity, name: String) = home(a).childFragmentManager.fragments.first { it.javaClass.simpleName == name }.view!!

    /** The item of a list (or deck) that shows [text]. */
    fun item(root: View, text: String, list: String = "RecyclerView"): View {
        var v = viewWithText(root, text)!!
        while (v.parent.javaClass.simpleName != list) v = v.parent as View
        return v
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { Host.idle() }

    /** The shown view whose text is [text]. */
    fun viewWithText(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { viewWithText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    fun toasts() = com.selbenex.seemore.auth.Steps.toasts()
}
