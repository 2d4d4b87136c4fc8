/*
 * Drives the chat's title menu under Robolectric against the backend and IM server that Pair sets
 * up: report, view profile, clear history and unmatch, plus the friend unmatching while the chat
 * is open. Each test builds a fresh Pair, so the two users, their mutual like and my login are new
 * every time, and it opens the chat through Pair.chat. Menu actions go through menu(), which opens
 * the title popup and then taps an item inside it. Results are read from toasts, the latest popup
 * window, started activities, the IM store through stored, and the backend's friend list.
 */
package com.selbenex.seemore.chat

import android.support.v7.widget.RecyclerView
import android.widget.RadioButton
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.SystemMessage
import com.selbenex.seemore.chat.Pair.Companion.click
import com.selbenex.seemore.chat.Pair.Companion.find
import com.selbenex.seemore.chat.Pair.Companion.popup
import com.selbenex.seemore.chat.Pair.Companion.relation
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.toast
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.matchinformation.MatchInformationActivity
import io.rong.imlib.IMServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 22: the chat's title menu, and being unmatched while the chat is open. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuTest {

    /**
     * Clicks the title's more button, then looks the item up in popup(), the latest popup window,
     * so the lookup must come after the click. Each tap waits 550 ms first, so the app's
     * fast-double-click check does not drop the item tap that follows the click.
     */
    private fun menu(chat: ChatActivity, item: Int) {
        click(chat, R.id.titleMore)
        tap(popup().findViewById(item))
    }

    @Test
    fun reportTheFriend() {
        val p = Pair()
        val chat = p.chat()
        menu(chat, R.id.report)
        popup().findViewById<RadioButton>(R.id.harassment).isChecked = true
        tap(popup().findViewById(R.id.confirm))
        // Polls because the report reaches the backend asynchronously, and the success toast only
        // appears after the reply.
        Host.waitUntil("report answered") { toast() == "举报成功" }
    }

    /** Profile, clear history, back; unmatch needs a reason, then tells the friend and closes the chat. */
    @Test
    fun menuItemsAndUnmatch() {
        val p = Pair()
        val chat = p.chat()
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        // Waits for the history so that the later clear has rows to remove and the count of zero
        // means something.
        Host.waitUntil("history") { list.adapter!!.itemCount > 0 }

        menu(chat, R.id.viewProfile)
        // nextStartedActivity consumes the intent that the profile item just started.
        val profile = shadowOf(chat).nextStartedActivity
        assertEquals(MatchInformationActivity::class.java.name, profile.component!!.className)

        menu(chat, R.id.clearChatHistory)
        assertTrue(find(popup(), "是否确定清除聊天消息") != null)
        tap(popup().findViewById(R.id.confirmButton))
        Host.waitUntil("history cleared") { list.adapter!!.itemCount == 0 }
        // Checks both the adapter and my side of the IM store, so clearing removes stored messages
        // and not only the rows on screen.
        assertTrue(p.stored(p.me, p.friend).isEmpty())

        menu(chat, R.id.unmatch)
        // Confirming with no reason picked must only toast and leave the chat open; the second
        // attempt picks a reason.
        tap(popup().findViewById(R.id.tvConfirm))
        assertEquals("请选择解除匹配的理由", toast())
        assertFalse(chat.isFinishing)
        menu(chat, R.id.unmatch)
        popup().findViewById<RadioButton>(R.id.ignoreMe).isChecked = true
        tap(popup().findViewById(R.id.tvConfirm))
        Host.waitUntil("chat closed") { chat.isFinishing }
        // The notice is in the friend's conversation with me, so the app delivered it to her.
        assertTrue(p.stored(p.friend, p.me).any { it.contains("DELETE_FRIEND") })
        // The friend's own list is empty, so the backend dropped the relation for her side too.
        assertEquals(0, Host.api("POST", "/v1/friend/list", json(), p.friend.token).first["d"].asJsonArray.size())
    }

    @Test
    fun beingUnmatchedClosesTheChat() {
        val p = Pair()
        val chat = p.chat()
        click(chat, R.id.titleLeftImage)
        assertTrue(chat.isFinishing)

        val open = p.chat()
        // the friend unmatches on her device: the backend drops the match, her app sends the notice
        Host.api("PUT", "/v1/friend/relieve", json("friendId" to relation(p.friend, p.me), "reason" to "不想聊了"), p.friend.token)
        // Sends what her app would send: a custom tip message carrying a DELETE_FRIEND system
        // message, straight through the IM server.
        IMServer.send(p.friend.id.toString(), p.me.id.toString(), "CUS:TipMsg", SystemMessage.obtain("DELETE_FRIEND").encode())
        Host.waitUntil("notice") { // no popup shows before it
            // latestPopupWindow is null until some popup shows, hence the safe call and the
            // comparison with true.
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.let { find(it.contentView, "对方已解除匹配，重新开启新的聊天吧") != null } == true
        }
        tap(popup().findViewById(R.id.confirmButton))
        // Confirming the notice finishes the open chat at once.
        assertTrue(open.isFinishing)
    }
}
