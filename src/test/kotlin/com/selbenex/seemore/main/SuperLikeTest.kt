package com.selbenex.seemore.main

import android.os.Looper
import android.view.View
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
}
