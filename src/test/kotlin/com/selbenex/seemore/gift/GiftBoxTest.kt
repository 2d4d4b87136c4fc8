/*
 * Drives the gift box end to end against the test backend: two users like each other and give
 * gifts through the API, then the main screen opens the box from the left menu, and its four tabs
 * are checked for rows, red dots and read marks in the local database. Backend calls go through
 * Host.api with each user's token. The screen is moved by until, which steps the shadow clock and
 * the main looper itself. settle must run before a tab click that has to start a refresh, so the
 * pull header is back up first.
 */
package com.selbenex.seemore.gift

import android.os.Looper
import android.support.v4.view.ViewPager
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.enums.GiftReadType
import com.selbenex.seemore.main.MainKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Job 25: the gift box (main screen page 3, from the left menu): received and sent, new and old, red dots, read marks. */
@RunWith(RobolectricTestRunner::class)
class GiftBoxTest {

    /**
     * Returns only the parsed answer, which nothing here checks, so a refused gift shows up later
     * as a wait that times out.
     */
    private fun give(from: MainKit.User, to: MainKit.User, gift: Int) = Host.api("POST", "/v1/souvenir/give",
        json("payType" to "DIAMONDS", "recipientId" to to.id, "souvenirId" to gift, "version" to 1), from.token).first

    /** Waits frame by frame: the lists load through the pull header's scroller, which reposts itself until the
     *  clock moves, so the clock runs 16 ms a frame here (Host.idle() would not return while it scrolls). */
    private fun until(what: String, done: () -> Boolean) {
        // The 30 s limit is wall-clock time, so it bounds the loop even though the loop only moves
        // the simulated clock.
        val end = System.currentTimeMillis() + 30_000
        val looper = shadowOf(Looper.getMainLooper())
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
            // At most 50 queued tasks run per frame, so a task that keeps reposting itself cannot
            // hold the loop; a two-second wait is about 125 passes.
            repeat(50) { if (!looper.isIdle) looper.runOneTask() }
            // The real sleep lets background threads, such as network answers, post their results
            // to the main looper.
            Thread.sleep(5)
        }
    }

    /** Two seconds of the clock, frame by frame: the pull headers go back up, so a tab's refresh can start. */
    private fun settle() { var frames = 0; until("two seconds") { ++frames > 120 } }

    @Test
    fun giftBoxFromTheLeftMenu() {
        Steps.newDevice()
        val me = MainKit.user(1); val her = MainKit.user(0, nick = "小美")
        // The loop runs once each way, so the like is mutual and each giver is credited 100
        // diamonds before any gift.
        for ((a, b) in listOf(me to her, her to me)) {
            Host.api("POST", "/v1/matching/like", json("id" to b.id), a.token)
            Host.api("POST", "/admin/account", json("phone" to a.phone, "diamonds" to 100))
        }
        // Her gift comes before the list is read, so it is the first new received entry there.
        give(her, me, 101)
        // The plan id read here must later be among the read marks of type NewReceive.
        val plan = Host.api("POST", "/v2/souvenir/box/list", json("page" to 1, "pageSize" to 9, "status" to 0, "type" to "NEW"), me.token).first["d"].asJsonArray[0].asJsonObject["id"].asLong
        // My gift fills the sent-new tab, so both new dots start lit.
        give(me, her, 102)

        val a = MainKit.main(me)
        val pager = a.findViewById<ViewPager>(R.id.fragmentPager)
        pager.findViewById<View>(R.id.titleLeftImage).performClick()
        Host.waitUntil("left menu, new-gift dot") { a.findViewById<View>(R.id.left_menu_frame).isShown && a.findViewById<View>(R.id.newGift).isShown }
        MainKit.click(a, R.id.giftBox)
        // Choosing the gift box moves the pager to page index 3.
        assertEquals(3, pager.currentItem)
        val box = (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(3).view!!
        // Dot order is received new, sent new, received old, sent old; every list of booleans
        // below follows it.
        val dots = listOf(R.id.receivedNewDot, R.id.sentNewDot, R.id.receivedOldDot, R.id.sentOldDot).map { box.findViewById<View>(it) }
        assertEquals(listOf(true, true, false, false), dots.map { it.isShown })
        val received = box.findViewById<View>(R.id.newGiftRecycler)
        // The row text names the giver and the gift.
        until("received gift") { Host.texts(received).any { it.startsWith("小美 于") && it.contains("赠送的红玫瑰花束(") } }
        // findViewById returns the first row's content view, the only row at this point.
        val content = received.findViewById<TextView>(R.id.content).text as Spanned
        assertEquals(1, content.getSpans(0, content.length, ImageSpan::class.java).size) // the row's own new-gift dot
        // Showing the received row stores its plan id as read.
        assertTrue(SeeMoreDatabase.getGiftReadDao(a).find(GiftReadType.NewReceive.type).any { it.giftId == plan })

        box.findViewById<View>(R.id.sentNewTab).performClick() // leaving the received tab counts as seen
        until("sent gift") { Host.texts(box.findViewById(R.id.giftPager)).any { it.contains("赠给 小美 的招牌鸡尾酒") } }
        // Sent new stays lit because that tab is only being shown now, and the menu's new-gift dot
        // stays while any new dot is lit.
        assertEquals(listOf(false, true, false, false), dots.map { it.isShown })
        assertTrue(a.findViewById<View>(R.id.newGift).visibility == View.VISIBLE)
        box.findViewById<View>(R.id.receivedOldTab).performClick()
        until("no old gifts") { Host.texts(box.findViewById(R.id.giftPager)).contains("暂时没有礼物喔~") }
        assertEquals(listOf(false, false, false, false), dots.map { it.isShown })
        // With every tab dot off, the menu's new-gift dot goes too.
        assertFalse(a.findViewById<View>(R.id.newGift).visibility == View.VISIBLE)

        // a row that showed a red packet's note, bound again to a coupon, shows no note
        Host.api("POST", "/admin/account", json("phone" to her.phone, "diamonds" to 100))
        give(her, me, 108)
        val token = SPUtils.getInstance().getString("TOKEN") // the app's login
        // The packet is picked by name, since the list also holds the earlier gift.
        val packet = Host.api("POST", "/v2/souvenir/box/list", json("page" to 1, "pageSize" to 9, "status" to 0, "type" to "NEW"), token).first["d"].asJsonArray
            .map { it.asJsonObject }.first { it["name"].asString == "心意红包" }["id"].asLong
        // Taking the packet changes its state on the backend, which the received tab shows as a
        // note once it refreshes.
        Host.api("POST", "/v1/souvenir/receive", json("souvenirPlanId" to packet, "method" to "TAKE"), token)
        settle(); box.findViewById<View>(R.id.receivedNewTab).performClick()
        until("the packet's note") { "到店抵扣66元消费" in Host.texts(received) }
        give(her, me, 107)
        // Leaving and coming back, with settle between, makes the received list load again with
        // the coupon row.
        box.findViewById<View>(R.id.receivedOldTab).performClick(); settle(); box.findViewById<View>(R.id.receivedNewTab).performClick()
        until("the coupon") { Host.texts(received).any { it.contains("赠送的咖啡电子券(") } }
        // The rows are the recycler's current children, so the coupon may be bound into the view
        // that showed the packet's note.
        val rows = (0 until (received as ViewGroup).childCount).map { received.getChildAt(it) }
        assertFalse("到店抵扣66元消费" in Host.texts(rows.first { row -> Host.texts(row).any { it.contains("赠送的咖啡电子券(") } }))
    }
}
