/*
 * Checks opening the whisper from the locked chat input, both free and paid. Tapping the editor
 * shows the whisper panel instead of focusing it, and confirm() taps the button inside that panel.
 * Success is read from the editor becoming focusable, the friend entity's whisper fields and the
 * whisper notice in the friend's IM store.
 */
package com.selbenex.seemore.chat

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair.Companion.click
import com.selbenex.seemore.chat.Pair.Companion.like
import com.selbenex.seemore.chat.Pair.Companion.popup
import com.selbenex.seemore.chat.Pair.Companion.relation
import com.selbenex.seemore.chat.Pair.Companion.shows
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 20: opening the whisper ("私语") from the locked chat input. */
@RunWith(RobolectricTestRunner::class)
class WhisperTest {

    private fun confirm(chat: android.app.Activity) {
        // The lookup is scoped to the openWhisper panel, so it finds that panel's button.
        tap(chat.findViewById<ViewGroup>(R.id.openWhisper).findViewById<View>(R.id.button))
    }

    @Test
    fun freeWhisperUnlocksTheInput() {
        val p = Pair()
        val chat = p.chat()
        val editor = chat.findViewById<EditText>(R.id.chatEditor)
        // Before the whisper is open the editor cannot take focus.
        assertFalse(editor.isFocusable)
        click(chat, R.id.chatEditor)
        Host.waitUntil("whisper panel") { shows(chat, "开启私语模式") }
        confirm(chat)
        Host.waitUntil("input unlocked") { editor.isFocusable }
        assertFalse(chat.findViewById<View>(R.id.openWhisper).isShown)
        // The friend entity's whisper field reads 2 once the whisper is open.
        assertEquals(2, p.entity().whisper)
        assertTrue(p.stored(p.friend, p.me).any { it.contains("我开启了私语模式") })
    }

    /** With the day's free whisper used and no diamonds, the whisper costs money: Alipay answers unpaid
     *  and the input stays locked; once the payment notice reaches the backend, the chat opens unlocked. */
    @Test
    fun paidWhisperStaysLockedUntilPaid() {
        val p = Pair {
            // Before login, my free whisper is spent on another match, so this chat asks for
            // payment.
            val other = Pair.user("路人", 0)
            like(me, other); like(other, me)
            Host.api("PUT", "/v1/friend/whisper", json("friendId" to relation(me, other), "payType" to "FREE"), me.token)
        }
        val chat = p.chat()
        val editor = chat.findViewById<EditText>(R.id.chatEditor)
        click(chat, R.id.chatEditor)
        Host.waitUntil("pay panel") { shows(chat, "余额不足") }
        confirm(chat)
        tap(popup().findViewById(R.id.aliPay))
        // The payment answers cancelled here, so the order stays unpaid and the input stays
        // locked.
        Host.waitUntil("alipay answer") { toast() == "支付取消" }
        assertFalse(editor.isFocusable)
        val order = p.entity().whisperOrderId
        // An order id exists even though the payment did not complete.
        assertTrue(order.isNotEmpty())

        // Posting the trade-success notice marks the order paid; the backend then stores the
        // whisper notice itself.
        Host.api("POST", "/alipay/notify", json("out_trade_no" to order, "trade_status" to "TRADE_SUCCESS"))
        assertTrue(p.stored(p.friend, p.me).any { it.contains("我开启了私语模式") })
        chat.finish()
        // A freshly opened chat reads the new state; the old one has been finished.
        val again = p.chat()
        assertTrue(again.findViewById<EditText>(R.id.chatEditor).isFocusable)
    }
}
