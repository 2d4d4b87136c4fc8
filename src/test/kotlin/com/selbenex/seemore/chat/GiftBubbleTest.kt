/*
 * Checks that the friend's gift bubbles open the collection popup and that each delivery choice
 * updates that gift's status on the backend. The block given to Pair runs before login: it credits
 * the friend with diamonds through the admin endpoint and has her give three gifts, which show up
 * as three bubbles in my chat. sent() reads the friend's gift box keyed by gift name, so each
 * choice is checked by its status and, for a seat, its table number. Every step works on popup(),
 * the latest popup window, so each lookup comes after the tap that shows it.
 */
package com.selbenex.seemore.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair.Companion.popup
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.gift.SendGiftTest.Companion.clickable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 24: the friend's gift bubbles in the chat open the collection popup: take at the site, a waiter brings it to a
 *  seat picked from the site's list, or express to an address whose fields are all required. */
@RunWith(RobolectricTestRunner::class)
class GiftBubbleTest {

    @Test
    fun collectGiftsFromTheirBubbles() {
        // Runs inside Pair's init after the mutual likes and before login, with me and friend in
        // scope through the receiver.
        val p = Pair {
            Host.api("POST", "/admin/account", json("phone" to friend.phone, "diamonds" to 200))
            for (g in listOf(101, 102, 106)) Host.api("POST", "/v1/souvenir/give", json("payType" to "DIAMONDS", "recipientId" to me.id, "souvenirId" to g, "version" to 1), friend.token)
        }
        // Friend's box, first page of 9, keyed by name; associateBy keeps the last entry when
        // names repeat, and the three gifts here differ.
        fun sent() = Host.api("POST", "/v2/souvenir/box/list", json("page" to 1, "pageSize" to 9, "status" to 1, "type" to "NEW"), p.friend.token)
            .first["d"].asJsonArray.map { it.asJsonObject }.associateBy { it["name"].asString }
        val chat = p.chat()
        val list = chat.findViewById<ViewGroup>(R.id.chatList)
        // Only attached rows holding the gift notice count as bubbles.
        fun bubbles(): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { Host.texts(it).contains("对方送了一份礼物给您，请进入礼物箱查收") }
        Host.waitUntil("three gift bubbles") { bubbles().size == 3 }
        fun open(i: Int, gift: String) {
            tap(clickable(bubbles()[i].findViewById(R.id.message)))
            // Waits on the gift's name, so the popup of an earlier gift is not taken for this one.
            Host.waitUntil("popup of $gift") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.giftName)?.text == gift }
        }

        open(0, "红玫瑰花束")
        assertEquals("收到礼物", popup().findViewById<TextView>(R.id.title).text)
        // For this gift the express option is disabled.
        assertTrue(!popup().findViewById<View>(R.id.express).isEnabled) // the gift offers take and send only
        // sent to a seat, none picked: saving waits for one; back, and taking it at the site can be saved
        tap(popup().findViewById(R.id.sending))
        Host.waitUntil("seat list") { popup().findViewById<View>(R.id.btnCancel) != null }
        tap(popup().findViewById(R.id.btnCancel))
        // Cancelling the seat picker leaves no seat, so saving stays disabled.
        assertTrue(!popup().findViewById<View>(R.id.saveButton).isEnabled)
        tap(popup().findViewById(R.id.back))
        tap(popup().findViewById(R.id.self))
        assertTrue(popup().findViewById<View>(R.id.saveButton).isEnabled)
        tap(popup().findViewById(R.id.saveButton))
        Host.waitUntil("pickup code") { popup().findViewById<View>(R.id.button) != null }
        // Taking the gift at the site sets its status to EXTRACT.
        assertEquals("EXTRACT", sent()["红玫瑰花束"]!!["status"].asString)
        tap(popup().findViewById(R.id.button))

        open(1, "招牌鸡尾酒")
        tap(popup().findViewById(R.id.sending))
        Host.waitUntil("seat list") { popup().findViewById<View>(R.id.btnSubmit) != null }
        assertTrue(!popup().findViewById<View>(R.id.saveButton).isEnabled)
        tap(popup().findViewById(R.id.btnSubmit))
        // Confirming the picker without moving it takes the first seat in the site's list, A01.
        assertEquals("A01", popup().findViewById<TextView>(R.id.seat).text)
        tap(popup().findViewById(R.id.saveButton))
        tap(popup().findViewById(R.id.button))
        // Polls because the status only changes after the final confirm tap.
        Host.waitUntil("sent to the seat") { sent()["招牌鸡尾酒"]!!["status"].asString == "RECEIV" }
        assertEquals("A01", sent()["招牌鸡尾酒"]!!["tableNumber"].asString)

        open(2, "手工巧克力礼盒")
        tap(popup().findViewById(R.id.express))
        tap(popup().findViewById(R.id.saveButton)) // blank fields: nothing happens
        assertTrue(popup().findViewById<View>(R.id.nameEditor).isShown)
        popup().findViewById<TextView>(R.id.nameEditor).text = "阿泽"
        popup().findViewById<TextView>(R.id.numberEditor).text = "13800000000"
        tap(popup().findViewById(R.id.saveButton))
        assertTrue(popup().findViewById<View>(R.id.nameEditor).isShown) // the address is still missing
        popup().findViewById<TextView>(R.id.addressEditor).text = "北京市东城区王府井大街1号"
        tap(popup().findViewById(R.id.saveButton))
        Host.waitUntil("express confirmed") { popup().findViewById<View>(R.id.button) != null }
        tap(popup().findViewById(R.id.button))
        // An express delivery ends with status DELIVERY once confirmed.
        Host.waitUntil("express") { sent()["手工巧克力礼盒"]!!["status"].asString == "DELIVERY" }
    }
}
