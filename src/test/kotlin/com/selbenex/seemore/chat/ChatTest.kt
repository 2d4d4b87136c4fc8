/*
 * Exercises chatting with a matched friend end to end: text sent from the editor and received
 * through the IM server, paged history, emoji and server phrases before the whisper, then photos,
 * voice clips and resending a failed message once it is open. Messages from the friend are
 * injected with IMServer.send under the IM's type names, and what the app sent is read back from
 * her side of the store with Pair.stored. Screen state comes from the list's attached rows, the
 * ChatListAdapter's data and the activity's shadow for started intents. The helpers errors and row
 * only scan rows that are currently attached to the list.
 */
package com.selbenex.seemore.chat

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.adapter.ChatListAdapter
import com.selbenex.seemore.chat.Pair.Companion.click
import com.selbenex.seemore.chat.Pair.Companion.find
import com.selbenex.seemore.chat.Pair.Companion.popup
import com.selbenex.seemore.chat.Pair.Companion.shows
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.ui.PhotoViewActivity
import com.selbenex.seemore.utils.AppUtil
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.IMServer
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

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
        // Fires the keyboard's send action, as the soft keyboard would; the editor is expected to
        // be cleared afterwards.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Host.waitUntil("sent text shown") { shows(chat, "今晚一起喝一杯？") }
        assertTrue(editor.text.isEmpty())
        // stored(friend, me) is the friend's conversation with me, so a match means the text
        // reached her.
        assertTrue(p.stored(p.friend, p.me).any { it.contains("今晚一起喝一杯？") })

        IMServer.send(p.friend.id.toString(), p.me.id.toString(), "RC:TxtMsg", TextMessage.obtain("好呀，八点见").encode())
        Host.waitUntil("reply shown") { shows(chat, "好呀，八点见") }
    }

    @Test
    fun olderHistoryPagesInOnScrollingUpAndEmojiAndPhrasesSendBeforeTheWhisper() {
        val p = Pair()
        // Pushes 25 messages before the chat opens; with the first page asserted at 20 below, the
        // remaining 5 and the older match notice must arrive by paging.
        repeat(25) { IMServer.send(p.friend.id.toString(), p.me.id.toString(), "RC:TxtMsg", TextMessage.obtain("第${it + 1}条").encode()) }
        val chat = p.chat()
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        val shown = (list.adapter as ChatListAdapter).data
        Host.waitUntil("newest page") { shows(chat, "第25条") }
        assertEquals(20, shown.size)
        // Scrolling to row 0 on every poll keeps asking for older pages until the first message
        // and the match notice both show.
        Host.waitUntil("older pages as the user scrolls up") { list.scrollToPosition(0); shows(chat, "第1条") && shows(chat, "我们匹配成功啦") }
        // Equal counts plus unique message ids mean each stored message appears exactly once, with
        // no page loaded twice.
        assertEquals(p.stored(p.me, p.friend).size, shown.size) // every message once
        assertEquals(shown.size, shown.map { it.messageId }.toSet().size)

        click(chat, R.id.expression) // the grid: a tap sends the emoji's code
        // Taps the first cell of the emoji grid; the stored text then holds the emoji's code.
        tap(chat.findViewById<RecyclerView>(R.id.expressionList).getChildAt(0))
        Host.waitUntil("emoji sent") { p.stored(p.friend, p.me).lastOrNull()?.contains("[微笑]") == true }
        click(chat, R.id.chatPlus) // before the whisper the plus opens the server's phrases
        tap(chat.findViewById<RecyclerView>(R.id.shortMessageList).getChildAt(0))
        Host.waitUntil("phrase sent") { p.stored(p.friend, p.me).lastOrNull()?.contains("你好呀，很高兴认识你") == true }
        // The phrase must also become the newest TextMessage in the adapter, not only be stored.
        Host.waitUntil("phrase shown") { shown.last().content.let { it is TextMessage && it.content == "你好呀，很高兴认识你" } }
    }

    @Test
    fun photoVoiceAndResendOnceTheWhisperIsOpen() {
        val p = Pair()
        Host.api("PUT", "/v1/friend/whisper", json("friendId" to p.entity().id, "payType" to "FREE"), p.friend.token)
        val chat = p.chat()
        val list = chat.findViewById<RecyclerView>(R.id.chatList)
        Host.waitUntil("history") { shows(chat, "我开启了私语模式") }

        // Writes a real 300 by 150 PNG so the app can read its size; the stored message then
        // carries 300x150.
        val photo = File(chat.filesDir, "sea.png").also { ImageIO.write(BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", it) }
        click(chat, R.id.chatPlus)
        tap(chat.findViewById<RecyclerView>(R.id.chatMore).getChildAt(0)) // 图片: the gallery
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Feeds the pick result back as if the gallery had returned this file.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Host.waitUntil("photo sent") { p.stored(p.friend, p.me).lastOrNull()?.contains("300x150") == true }
        val card = row(list, R.id.image).findViewById<View>(R.id.contentLayout)
        val base = SizeUtils.dp2px(135f)
        // A 2:1 photo gets a bubble 135 dp wide and half as tall, halved with integer division;
        // for example a base of 405 px gives 405 by 202.
        assertEquals(base to base / 2, card.layoutParams.width to card.layoutParams.height)
        tap(card)
        val viewer = shadowOf(chat).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, viewer.component!!.className)
        assertEquals(photo.path, viewer.getParcelableExtra<Uri>("url")!!.path)
        // her photo carries no extra (no size): a square bubble
        IMServer.send(p.friend.id.toString(), p.me.id.toString(), "RC:ImgMsg", ImageMessage.obtain(Uri.fromFile(photo), Uri.fromFile(photo)).encode())
        // Her photo becomes the lowest image row, which is detected by its contentLayout no longer
        // being my card's view.
        Host.waitUntil("her photo") { row(list, R.id.image).findViewById<View>(R.id.contentLayout) !== card }
        assertEquals(base to base, row(list, R.id.image).findViewById<View>(R.id.contentLayout).layoutParams.let { it.width to it.height })

        click(chat, R.id.voiceKeyboardToggle) // hold to talk (the microphone is granted)
        val button = chat.findViewById<View>(R.id.voiceButton)
        // Gives every clip a 2000 ms duration, so the shadow player can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Holding for just over one second records a duration of 1, which the stored JSON must
        // show.
        Thread.sleep(1100)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        Host.waitUntil("voice sent") { p.stored(p.friend, p.me).lastOrNull()?.contains("\"duration\":1") == true }
        val mine = row(list, R.id.voiceDuration)
        tap(mine.findViewById(R.id.contentLayout))
        // Tapping my own clip starts its playing animation.
        assertTrue((mine.findViewById<View>(R.id.animatorView).background as AnimationDrawable).isRunning)

        IMServer.send(p.friend.id.toString(), p.me.id.toString(), "RC:VcMsg", VoiceMessage.obtain(Uri.fromFile(File(chat.filesDir, "hi.amr")), 3).encode())
        Host.waitUntil("clip received") { shows(chat, "3″") }
        // The lowest row that has an unread dot is her new 3-second clip.
        val clip = row(list, R.id.unread)
        assertEquals(View.VISIBLE, clip.findViewById<View>(R.id.unread).visibility)
        tap(clip.findViewById(R.id.contentLayout))
        assertTrue(!clip.findViewById<View>(R.id.unread).isShown)
        var newest: Message? = null
        // Reads the newest stored message (from the latest, count 1), so the listened flag is
        // checked in storage and not only on screen.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, p.friend.id.toString(), -1, 1,
            object : RongIMClient.ResultCallback<List<Message>>() { override fun onSuccess(l: List<Message>) { newest = l[0] }; override fun onError(e: RongIMClient.ErrorCode) {} })
        Host.waitUntil("stored status") { newest != null }
        assertTrue(newest!!.receivedStatus.isListened)

        // Disconnecting makes the next send fail, so its row shows an error icon.
        RongIMClient.getInstance().disconnect() // the connection drops: the send fails
        click(chat, R.id.voiceKeyboardToggle)
        val editor = chat.findViewById<EditText>(R.id.chatEditor)
        editor.setText("在吗？")
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Host.waitUntil("error icon") { find(list, "在吗？") != null && errors(list).size == 1 }
        // Reconnects as me before the resend; the connect callback is ignored.
        AppUtil.imConnect(IMServer.register(p.me.id.toString())) { _, _, _ -> } // and comes back
        tap(errors(list).single())
        tap(popup().findViewById(R.id.resend))
        Host.waitUntil("resent") { p.stored(p.friend, p.me).lastOrNull()?.contains("在吗？") == true }
        Host.idle()
        assertTrue(errors(list).isEmpty())
        // Exactly one row with this text after the resend, so the failed message was replaced
        // rather than duplicated.
        assertEquals(1, (list.adapter as ChatListAdapter).data.count { (it.content as? TextMessage)?.content == "在吗？" })
    }

    /**
     * Error icons shown on attached rows; rows without one are skipped.
     */
    private fun errors(list: RecyclerView) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.error)?.takeIf { e -> e.isShown } }

    /** The lowest shown row holding a view [id]. */
    private fun row(list: RecyclerView, id: Int): View = (0 until list.childCount).map { list.getChildAt(it) }.last { it.findViewById<View>(id) != null }
}
