package com.selbenex.seemore.main

import android.view.View
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.ui.chat.ChatActivity
import io.rong.imlib.IMServer
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 18: the contacts drawer lists friends with unread marks; a tap opens the chat. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    @Test
    fun newMessageMarksTheFriendUnreadAndTheRowOpensTheChat() {
        val her = MainKit.user(0, nick = "小丽")
        val me = MainKit.user(1)
        Host.api("POST", "/v1/matching/like", json("id" to me.id), her.token)
        Host.api("POST", "/v1/matching/like", json("id" to her.id), me.token)
        val a = MainKit.main(me)
        val drawer = a.findViewById<View>(R.id.right_contacts_frame)
        IMServer.send(her.id.toString(), me.id.toString(), "RC:TxtMsg", TextMessage.obtain("今晚见").encode())
        a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "MatchFriendsFragment" }.view!!
            .findViewById<View>(R.id.titleLeftImage).performClick()
        Host.waitUntil("menu with the unread dot") { a.findViewById<View>(R.id.unread).isShown }
        MainKit.click(a, R.id.viewMessge)
        Host.waitUntil("drawer with her message") { drawer.isShown && MainKit.viewWithText(drawer, "今晚见") != null }
        var row = MainKit.viewWithText(drawer, "小丽")!!
        while (row.parent.javaClass.simpleName != "RecyclerView") row = row.parent as View
        assertTrue(row.findViewById<View>(R.id.iconUnread).visibility == View.VISIBLE)
        row.performClick()
        Host.idle()
        assertFalse(row.findViewById<View>(R.id.iconUnread).visibility == View.VISIBLE)
        assertTrue(a.findViewById<View>(R.id.unread).visibility != View.VISIBLE)
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(her.id, chat.getParcelableExtra<FriendEntity>("entity")!!.friendId)
    }
}
