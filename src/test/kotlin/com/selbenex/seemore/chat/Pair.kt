package com.selbenex.seemore.chat

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.example.api.BackendServer
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.model.repository.FriendRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.utils.AppUtil
import io.rong.imlib.IMServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

/** Two users of the backend replacement who liked each other; [me] is logged in on the app. */
class Pair(before: Pair.() -> Unit = {}) {
    class User(val id: Long, val phone: String, val token: String?)

    val me = user("阿泽", 1)
    val friend = user("小美", 0)
    lateinit var login: Activity
    /** The main screen's start that the login made (the tests launch it where a job needs what it runs). */
    lateinit var home: android.content.Intent

    init {
        Steps.newDevice() // the login limit's record and SPUtils' cache outlive a test in this JVM
        like(me, friend)
        like(friend, me)
        before()
        Host.grantPermissions()
        login = Host.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.loginPhoneEditor).setText(me.phone)
        login.findViewById<EditText>(R.id.loginPasswordEditor).setText(PW)
        login.findViewById<View>(R.id.loginButton).performClick()
        Host.waitUntil("login") { shadowOf(login).nextStartedActivity?.also { home = it } != null }
        // what MainActivity does first: the user's own info (MainPresenter.getUserInfo)
        UserRepository.getUserInfo().subscribe({ AppUtil.setUserInfo(it) }, {})
        Host.waitUntil("user info") { AppUtil.getUserId() == me.id }
    }

    /** The friend as the contacts list has it (POST /v1/friend/list). */
    fun entity(): FriendEntity {
        var list: List<FriendEntity>? = null
        FriendRepository.friendsList().subscribe({ list = it }, {})
        Host.waitUntil("friend list") { list != null }
        return list!!.first { it.friendId == friend.id }
    }

    /** Opens the chat as the contacts list does (ChatActivity.start), and waits for its history. */
    fun chat(): ChatActivity {
        ChatActivity.start(login, entity())
        val chat = Host.launchNext(login) as ChatActivity
        Host.idle()
        return chat
    }

    /** The texts the IM stand-in holds in [owner]'s conversation with [target], oldest first. */
    fun stored(owner: User, target: User): List<String> {
        val f = IMServer::class.java.getDeclaredField("STORES").apply { isAccessible = true }
        val conv = (f.get(null) as Map<*, *>)[owner.id.toString()]?.let { (it as Map<*, *>)[target.id.toString()] } ?: return emptyList()
        val recs = conv.javaClass.getDeclaredField("recs").apply { isAccessible = true }.get(conv) as List<*>
        return recs.map { r -> String(r!!.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(r) as ByteArray) }
    }

    companion object {
        const val PW = "abc12345"
        private val rnd = Random()

        fun user(nick: String, sex: Int): User {
            val phone = "1" + (3 + rnd.nextInt(7)) + String.format("%09d", rnd.nextInt(1_000_000_000))
            Host.api("POST", "/v1/verification/get", json("phoneNumber" to phone, "type" to "REGIST"))
            val (reg, token) = Host.api("POST", "/auth/register", json("username" to phone, "password" to PW, "code" to BackendServer.lastCode(phone)))
            (URL(Host.server.url() + "/files/p/$phone.jpg").openConnection() as HttpURLConnection).run {
                requestMethod = "PUT"; doOutput = true; outputStream.use { it.write(byteArrayOf(1, 2, 3)) }; responseCode
            }
            Host.api("PUT", "/v1/user/info", json("photo" to "/p/$phone.jpg", "nickName" to nick, "birthday" to "05/20/1995", "sex" to sex), token)
            Host.api("PUT", "/v1/user/info/photo", json("defaultNickName" to "匿名$nick", "defaultPhoto" to "/p/$phone.jpg"), token)
            return User(reg["d"].asString.toLong(), phone, token)
        }

        /** The relation id (FriendEntity.id) between [a] and [b], as [a]'s device lists it. */
        fun relation(a: User, b: User): Long = Host.api("POST", "/v1/friend/list", json(), a.token).first["d"].asJsonArray
            .map { it.asJsonObject }.first { it["friendId"].asLong == b.id }["id"].asLong

        /** The popup window the screen showed last, as the user sees it. */
        fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

        fun like(a: User, b: User) = Host.api("POST", "/v1/matching/like", json("id" to b.id), a.token)

        /** The text of the latest toast (utilcode's custom-view toast). */
        fun toast(): String? = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.lastOrNull()?.view?.let { Steps.words(it).firstOrNull() }

        /** The view showing [text] under [root], shown or not yet laid out. */
        fun find(root: View, text: String): View? = when {
            root is TextView && root.text.toString() == text -> root
            root is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
            else -> null
        }

        fun click(a: Activity, id: Int) = tap(a.findViewById(id))

        /** A user's tap; the app drops taps within 500 ms of the last one (TimeUtil.isFastDoubleClick). */
        fun tap(v: View) { Thread.sleep(550); v.performClick(); Host.idle() }

        fun shows(a: Activity, text: String) = Host.texts(a.window.decorView).any { it.contains(text) }

        fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)
    }
}
