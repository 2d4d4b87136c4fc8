package com.selbenex.seemore.main

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.PayActivity
import com.selbenex.seemore.ui.main.matchfriends.SuperLikeActivity
import com.selbenex.seemore.utils.AppUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 15: a super like from the deck: the gift list, paying with diamonds, her card swiped without a second like. */
@RunWith(RobolectricTestRunner::class)
class SuperLikeTest {
    @After fun leave() = MainKit.leave()

    @Test
    fun giftPaidWithDiamondsSwipesHerCardWithoutASecondLike() {
        val name = "小美" + (100..999).random() // the deck shows every user of the backend, other tests' too
        val her = MainKit.user(0, nick = name)
        val me = MainKit.user(1)
        Host.api("POST", "/admin/account", json("phone" to me.phone, "diamonds" to 100)) // diamonds bought earlier
        MainKit.hereWith(her)
        val a = MainKit.main(me)
        Host.waitUntil("her card") { MainKit.viewWithText(MainKit.square(a), name) != null }
        MainKit.square(a).findViewById<View>(R.id.showWithGift).performClick()
        val gifts = Host.launchNext(a) as SuperLikeActivity
        Host.waitUntil("gift list") { MainKit.viewWithText(gifts.window.decorView, "红玫瑰花束") != null }
        MainKit.item(gifts.window.decorView, "红玫瑰花束").findViewById<View>(R.id.selectGift).performClick()
        val pay = Host.launchNext(gifts) as PayActivity
        Host.waitUntil("balance covers the price") { pay.findViewById<View>(R.id.payDiamond).isEnabled && "心钻余额：100" in Host.texts(pay.window.decorView) }
        val likes = AppUtil.likeCount
        MainKit.click(pay, R.id.payButton)
        Host.waitUntil("paid") { "已超级喜欢对方" in MainKit.toasts() }
        assertTrue(pay.isFinishing && gifts.isFinishing)
        assertEquals(48, MainKit.seen(me)["diamond"].asInt) // the non-VIP price 52
        assertEquals(1, MainKit.seen(her)["likeNumber"].asInt)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the deck swipes her card 500 ms later
        Members.until("her card swiped") { MainKit.viewWithText(MainKit.square(a), name) == null } // animated: the clock steps
        assertFalse(Host.settles(1_500) { AppUtil.likeCount != likes }) // no like request counted
    }

    private fun <T> Any.field(n: String) = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this) as T

    /** The gift list with [more] gifts added on the server (3 at first, 15 a page), through [steps] on its screen;
     *  toEnd shows the list's last row again (as the library's footer does for a retry). */
    private fun giftList(more: Int, broken: Long = 0, steps: (() -> Int, () -> Unit, MutableMap<Long, JsonObject>) -> Unit) {
        val supers = Host.server.field<Any>("st").field<MutableMap<Long, JsonObject>>("supers")
        val first = supers.values.first()
        val added = (1000L until 1000L + more).onEach { supers[it] = first.deepCopy().apply { addProperty("id", it) } }
        supers[broken]?.addProperty("num", "一") // the app cannot read its page
        try {
            val her = MainKit.user(0)
            val a = MainKit.main(MainKit.user(1))
            SuperLikeActivity.start(a, her.id)
            val gifts = Host.launchNext(a) as SuperLikeActivity
            val list = gifts.findViewById<RecyclerView>(R.id.giftList)
            val rows = { (list.adapter as BaseQuickAdapter<*, *>).data.size }
            steps(rows, { list.scrollToPosition(rows() - 1); list.adapter!!.notifyItemChanged(rows() - 1) }, supers)
        } finally {
            added.forEach { supers.remove(it) }
        }
    }

    @Test
    fun theGiftListPagesInToItsThirdPage() = giftList(40) { rows, toEnd, _ ->
        Members.until("all three pages") { toEnd(); rows() == 43 }
    }

    @Test
    fun aGiftPageThatFailedIsAskedForAgain() = giftList(15, broken = 1014L) { rows, toEnd, supers -> // on page 2
        Members.until("page 1") { rows() == 15 }
        val shown = MainKit.toasts().size
        Members.until("page 2 failed") { toEnd(); MainKit.toasts().size > shown }
        supers[1014L]!!.addProperty("num", 1)
        Members.until("page 2") { toEnd(); rows() == 18 }
    }
}
