package com.selbenex.seemore.chat

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair.Companion.shows
import io.rong.imlib.IMServer
import io.rong.message.TextMessage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 19: chatting with a matched friend. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Test
    fun chatWithAFriendSendsAndReceivesText() {
        val p = Pair()
        // the friend opens the whisper from her device; the backend tells the app through the IM
        Host.api("PUT", "/v1/friend/whisper", json("friendId" to p.entity().id, "payType" to "FREE"), p.friend.token)
        val chat = p.chat()
        Host.waitUntil("history") { shows(chat, "我开启了私语模式") }
        assertTrue(shows(chat, "我们匹配成功啦"))

        val editor = chat.findViewById<EditText>(R.id.chatEditor)
        editor.setText("今晚一起喝一杯？")
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Host.waitUntil("sent text shown") { shows(chat, "今晚一起喝一杯？") }
        assertTrue(editor.text.isEmpty())
        assertTrue(p.stored(p.friend, p.me).any { it.contains("今晚一起喝一杯？") })

        IMServer.send(p.friend.id.toString(), p.me.id.toString(), "RC:TxtMsg", TextMessage.obtain("好呀，八点见").encode())
        Host.waitUntil("reply shown") { shows(chat, "好呀，八点见") }
    }
}
