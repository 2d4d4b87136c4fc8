package com.selbenex.seemore.main

import android.graphics.Rect
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.event.UnreadEvent
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.ui.main.leftmenu.LeftMenuFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: the main screen, its eight pages, the left menu and the right contacts drawer. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun page(a: MainActivity): View {
        val pager = a.findViewById<ViewPager>(R.id.fragmentPager)
        return (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(pager.currentItem).view!!
    }

    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).isShown

    /** What a user has of a left menu entry: scrolled into the drawer, wholly inside its window, then a finger's tap on it. */
    private fun tapEntry(a: MainActivity, id: Int) {
        val entry = a.findViewById<View>(id)
        entry.requestRectangleOnScreen(Rect(0, 0, entry.width, entry.height), true)
        Members.later()
        val seen = Rect()
        assertTrue("entry $id not in the window", entry.isShown && entry.getGlobalVisibleRect(seen) && seen.height() == entry.height)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, seen.exactCenterX(), seen.exactCenterY(), 0))
        }
        Members.later()
    }

    @Test
    fun leftMenuEntriesShowInTheDrawerAndATapOpensTheirPages() {
        val u = MainKit.user(1, nick = "小明")
        Host.api("POST", "/admin/account", Host.json("phone" to u.phone, "svip" to true)) // a partner sees every entry
        val a = MainKit.main(u)
        val pager = a.findViewById<ViewPager>(R.id.fragmentPager)
        assertEquals(8, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // the page title's menu icon opens the left menu, which shows the user (the gift box's list header scrolls
        // while the clock moves, so the looper runs by Members.later)
        fun openMenu() {
            page(a).findViewById<View>(R.id.titleLeftImage).performClick()
            Members.until("left menu") { shown(a, R.id.left_menu_frame) }
        }
        openMenu()
        assertEquals("小明", a.findViewById<TextView>(R.id.userName).text.toString())
        // each entry: its page (MenuType order), the menu closed
        listOf(R.id.matchFriends, R.id.vipActivation, R.id.giftBox, R.id.cardActivation, R.id.diamondAccount, R.id.setting, R.id.diamondCompany)
            .forEachIndexed { i, id ->
                if (i > 0) openMenu()
                tapEntry(a, id)
                Members.until("menu closed") { !shown(a, R.id.left_menu_frame) }
                assertEquals(i + 1, pager.currentItem)
            }
        // the message entry opens the contacts drawer and leaves the page
        openMenu()
        tapEntry(a, R.id.viewMessge)
        Members.until("contacts drawer") { shown(a, R.id.right_contacts_frame) }
        assertTrue(Host.texts(a.findViewById(R.id.right_contacts_frame)).contains("我的消息"))
        assertEquals(7, pager.currentItem)
    }

    @Test
    fun aProfileNotYetReviewedOpensThePersonalPageAtStart() {
        val u = MainKit.user(0)
        Host.api("PUT", "/v1/user/info/detail", Host.json("photo" to "/unreviewed.jpg"), u.token)
        val a = MainKit.main(u)
        Host.waitUntil("personal page") { a.findViewById<ViewPager>(R.id.fragmentPager).currentItem == 0 }
        assertEquals(false, com.selbenex.seemore.utils.AppUtil.approvalStatus)
    }

    @Test
    fun theMinuteTickReloadsTheUserAndTheDeckAt0601Only() {
        val u = MainKit.user(1, nick = "小明")
        val a = MainKit.main(u)
        val zone = java.util.TimeZone.getDefault()
        fun tickAt(minute: Int) { // the device's clock in the middle of 06:[minute]
            val day = 86_400_000L
            val offset = ((6 * 60 + minute) * 60_000L + 30_000 - System.currentTimeMillis() % day).mod(day).let { if (it >= day / 2) it - day else it }
            java.util.TimeZone.setDefault(java.util.SimpleTimeZone(offset.toInt(), "GMT"))
            a.sendBroadcast(android.content.Intent(android.content.Intent.ACTION_TIME_TICK))
        }
        fun nick() = com.selbenex.seemore.utils.AppUtil.getUserInfo()?.nickName
        try {
            // the deck's first load (the status check's answer) is done
            Host.waitUntil("the first deck") { !MainKit.square(a).findViewById<View>(R.id.heartView).isShown }
            // changed on the server meanwhile, and a woman comes near: the top card once the deck reloads
            Host.api("PUT", "/v1/user/info/detail", Host.json("nickName" to "小亮"), com.blankj.utilcode.util.SPUtils.getInstance().getString("TOKEN"))
            MainKit.hereWith(MainKit.user(0, nick = "六点一分"))
            tickAt(0)
            assertFalse(Host.settles(1_000) { nick() == "小亮" })
            tickAt(1)
            // the reload is followed by the status check, whose answer reloads the deck
            Host.waitUntil("the user and the deck reloaded") { nick() == "小亮" && MainKit.viewWithText(MainKit.square(a), "六点一分") != null }
        } finally {
            java.util.TimeZone.setDefault(zone)
            MainKit.leave()
        }
    }

    @Test
    fun theLeftMenuMadeAgainTakesTheBusOnce() {
        val a = MainKit.main(MainKit.user(1))
        val menu = a.supportFragmentManager.fragments.first { it is LeftMenuFragment }
        a.supportFragmentManager.beginTransaction().detach(menu).commitNow()
        a.supportFragmentManager.beginTransaction().attach(menu).commitNow() // its view made again: registered a second time, the bus threw
        EventBus.getDefault().post(UnreadEvent(true))
        assertEquals(View.VISIBLE, menu.view!!.findViewById<View>(R.id.unread).visibility)
    }
}
