package com.selbenex.seemore.main

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** Job 11: the personal information page: the profile from the server, album add and delete, avatar change, the status check. */
@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    private fun stored(url: String) = URL(Host.server.url() + "/files" + url.removePrefix("http://images.example")).readBytes()

    @Test
    fun albumAndAvatarUploadsReachTheServerAndTheStatusCheckAnswers() {
        val u = MainKit.user(1, nick = "小明")
        val a = MainKit.main(u)
        val page = Pages.menu(a, R.id.mask)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the page's reload is delayed
        Host.waitUntil("the profile") { page.findViewById<TextView>(R.id.username).text.toString() == "小明" }

        val album = page.findViewById<RecyclerView>(R.id.photoAlbum)
        Host.waitUntil("the add cell") { album.childCount == 1 }
        album.getChildAt(0).performClick()
        Pages.pick(a, ByteArray(32) { 7 })
        Host.waitUntil("album photo on the server") { Pages.me()["albums"].asJsonArray.size() == 1 }
        assertTrue(stored(Pages.me()["albums"].asJsonArray[0].asJsonObject["pic"].asString).all { it == 7.toByte() })
        Host.waitUntil("photo and add cell") { album.childCount == 2 }

        page.findViewById<View>(R.id.userAvatar).performClick()
        Pages.pick(a, ByteArray(32) { 9 })
        Host.waitUntil("new avatar on the server") { stored(Pages.me()["photo"].asString).all { it == 9.toByte() } }

        album.getChildAt(0).findViewById<View>(R.id.deleteImage).performClick()
        Host.waitUntil("album photo deleted") { Pages.me()["albums"].asJsonArray.size() == 0 }
        assertEquals(1, album.adapter!!.itemCount)

        // the status check: a reviewed profile opens the menu; a photo not yet reviewed shows the waiting notice
        page.findViewById<View>(R.id.menuImage).performClick()
        Host.waitUntil("left menu") { a.findViewById<View>(R.id.left_menu_frame).isShown }
        MainKit.click(a, R.id.mask)
        Host.api("PUT", "/v1/user/info/detail", json("photo" to "/unreviewed.jpg"), SPUtils.getInstance().getString("TOKEN"))
        page.findViewById<View>(R.id.menuImage).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Host.waitUntil("waiting notice") {
            app.latestPopupWindow?.isShowing == true && Host.texts(app.latestPopupWindow.contentView).any { it.contains("等待平台人工审核") }
        }
    }
}
