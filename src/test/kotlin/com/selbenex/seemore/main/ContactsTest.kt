/*
 * Checks how a friend with an unread message appears in the contacts drawer and on the messages
 * screen. matchedWithAMessage makes the two users like each other, opens the main screen for me,
 * then has the IM server deliver her text while the screen is up. The first test opens the drawer
 * from the menu and taps her row. The second opens the messages screen from the title and long
 * presses her row, first to clear history, then to unmatch. It checks both lists, the menu's
 * unread dot, the IM store and the server's friend list.
 */
package com.selbenex.seemore.main

import android.view.View
import android.widget.RadioButton
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.message.MessageActivity
import io.rong.imlib.IMServer
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 18: the contacts drawer and the messages screen list friends with unread marks; tap chats, long press clears or unmatches. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets fresh users.
     */
    private val her = MainKit.user(0, nick = "小丽")
    private val me = MainKit.user(1)

    /** She and I like each other, she writes, and I start the app. */
    private fun matchedWithAMessage() = run {
        Host.api("POST", "/v1/matching/like", json("id" to me.id), her.token)
        Host.api("POST", "/v1/matching/like", json("id" to her.id), me.token)
        val a = MainKit.main(me)
        // Sender and receiver are user ids as strings; the message type names a text message.
        IMServer.send(her.id.toString(), me.id.toString(), "RC:TxtMsg", TextMessage.obtain("今晚见").encode())
        a
    }

    /**
     * A friend's row is found by her nick.
     */
    private fun row(list: View) = MainKit.item(list, "小丽")

    @Test
    fun newMessageMarksTheFriendUnreadAndTheRowOpensTheChat() {
        val a = matchedWithAMessage()
        val drawer = a.findViewById<View>(R.id.right_contacts_frame)
        // The left title image opens the menu, whose unread dot should show because of her
        // message.
        MainKit.home(a).view!!.findViewById<View>(R.id.titleLeftImage).performClick()
        Host.waitUntil("menu with the unread dot") { a.findViewById<View>(R.id.unread).isShown }
        MainKit.click(a, R.id.viewMessge)
        Host.waitUntil("drawer with her message") { drawer.isShown && MainKit.viewWithText(drawer, "今晚见") != null }
        val row = row(drawer)
        assertTrue(row.findViewById<View>(R.id.iconUnread).visibility == View.VISIBLE)
        row.performClick()
        Host.idle()
        // Tapping the row marks her read at once, so the row's mark and the menu dot are gone
        // right after the tap.
        assertFalse(row.findViewById<View>(R.id.iconUnread).visibility == View.VISIBLE)
        assertTrue(a.findViewById<View>(R.id.unread).visibility != View.VISIBLE)
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat gets her as a FriendEntity extra under entity.
        assertEquals(her.id, chat.getParcelableExtra<FriendEntity>("entity")!!.friendId)
    }

    @Test
    fun messagesScreenFromTheTitleClearsHistoryAndUnmatches() {
        val a = matchedWithAMessage()
        MainKit.home(a).view!!.findViewById<View>(R.id.titleRightImage).performClick()
        val m = Host.launchNext(a) as MessageActivity
        val list = m.findViewById<View>(R.id.messageContainer)
        Host.waitUntil("her unread message") { MainKit.viewWithText(list, "今晚见") != null }
        assertEquals(View.VISIBLE, row(list).findViewById<View>(R.id.iconUnread).visibility)
        // The main screen's menu dot is still lit while the messages screen is on top.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.unread).visibility)
        val pop = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView }
        // long press, clear the history: the row and the IM store lose her message
        row(list).performLongClick()
        pop().findViewById<View>(R.id.cleanHistory).performClick()
        pop().findViewById<View>(R.id.confirmButton).performClick()
        Host.waitUntil("history cleared") { MainKit.viewWithText(list, "今晚见") == null }
        // she shows as read in both lists, and the left menu's new-message dot goes
        val drawer = a.findViewById<View>(R.id.right_contacts_frame).findViewById<android.support.v7.widget.RecyclerView>(R.id.contactsRecycler)
        // friends reads the drawer adapter's data, so it checks the model rather than the views.
        val friends = { (drawer.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { it as FriendEntity } }
        assertNotEquals(View.VISIBLE, row(list).findViewById<View>(R.id.iconUnread).visibility)
        assertTrue(friends().none { it.isUnread })
        assertNotEquals(View.VISIBLE, a.findViewById<View>(R.id.unread).visibility)
        var left: List<Message>? = null
        // Asks the IM client for up to 9 stored messages of the private chat with her; an error
        // leaves left null, so the wait times out.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, her.id.toString(), -1, 9,
            object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(t: List<Message>) { left = t }
                override fun onError(e: RongIMClient.ErrorCode) {}
            })
        Host.waitUntil("history read") { left != null }
        assertTrue(left!!.isEmpty())
        // long press, unmatch with a reason: she leaves the list and the server's friends
        row(list).performLongClick()
        pop().findViewById<View>(R.id.unmatch).performClick()
        // A reason is picked before confirming.
        pop().findViewById<RadioButton>(R.id.ignoreMe).isChecked = true
        pop().findViewById<View>(R.id.tvConfirm).performClick()
        Host.waitUntil("empty list") { MainKit.viewWithText(list, "还没有配对的好友喔~") != null }
        // the main screen's drawer reloads too: its answer is waited for, so none lands on the next test's device
        Host.waitUntil("the drawer emptied") { friends().isEmpty() }
        // Her friend list on the server no longer holds my id.
        assertTrue(Host.api("POST", "/v1/friend/list", json(), her.token).first["d"].asJsonArray.none { it.asJsonObject["friendId"].asLong == me.id })
    }
}
