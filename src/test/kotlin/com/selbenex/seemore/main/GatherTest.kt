/*
 * Exercises the gather tab against the backend replacement. Other users join a gather with their
 * own tokens, and the device's position is set through seemore.* system properties before the app
 * starts logged in with MainKit.main. The helpers read the gather tab's views, the most recent
 * popup window (site lists, notices, confirm dialogs) and the deck adapter's data list. Results
 * are checked in the views, in Room notice rows, in AppUtil's statics and in the server record
 * returned by MainKit.seen.
 */
package com.selbenex.seemore.main

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.widget.LoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import android.support.v7.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 17: gathers (王府井聚点, id 1, in the data files): the list, joining at a site, the deck inside, notices, site, gender, exit. */
@RunWith(RobolectricTestRunner::class)
class GatherTest {
    /**
     * Clears the latitude, longitude, city and district properties, so no test starts with a
     * position another test set.
     */
    @After fun leave() = MainKit.leave()

    /**
     * A getter, so each use reads the popup shown last; when one popup is confirmed and another
     * opens, pop already means the new one. Before any popup it throws, which is why the
     * location-check wait wraps it in runCatching.
     */
    private val pop get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    private fun title(a: MainActivity) = MainKit.home(a).view!!
    private fun text(a: MainActivity, id: Int) = MainKit.gather(a).findViewById<TextView>(id).text.toString()
    /**
     * Found by class name among the home page's child fragments; first throws if it is absent.
     */
    private fun page(a: MainActivity) = MainKit.home(a).childFragmentManager.fragments.first { it.javaClass.simpleName == "GatherFragment" }
    /** The deck's cards: each load puts a new list in. */
    private fun deck(a: MainActivity) = (MainKit.gather(a).findViewById<RecyclerView>(R.id.cardStackView).adapter as BaseQuickAdapter<*, *>).data

    /** Puts the app's device inside gather [gid], and joins [others] there at site [sid] from their own devices. */
    private fun inside(vararg others: MainKit.User, gid: Int = 1, sid: Int = 1, lat: Double = 39.9, lng: Double = 116.4) {
        // Set before MainKit.main, so the app finds itself at this spot when it starts; the
        // defaults place it in gather 1.
        System.setProperty("seemore.latitude", "$lat"); System.setProperty("seemore.longitude", "$lng")
        // Each user joins from their own device, so their cards are in the deck when the app
        // enters.
        others.forEach { Host.api("POST", "/v1/gathering/join", json("gatheringId" to gid, "siteId" to sid, "latitude" to lat, "longitude" to lng, "isJoin" to true), it.token) }
    }

    @Test
    fun joinFromTheRegionListAtASiteShowsTheDeckInsideAndExitReturnsToTheList() {
        val her = MainKit.user(0, nick = "小雪")
        val me = MainKit.user(1)
        // Only she joins; the app's own user is placed at the gather but not joined, so the tab
        // opens on the list.
        inside(her)
        val a = MainKit.main(me)
        title(a).findViewById<View>(R.id.gather).performClick()
        val g = MainKit.gather(a)
        // Waiting for the second gather's row makes sure the whole list is bound before its texts
        // are checked.
        Members.until("gathers of the city") { MainKit.viewWithText(g, "三里屯聚点") != null }
        // the gather the device stands in first, entered; the other at its distance
        assertEquals(listOf("王府井聚点", "已进入聚点范围", "三里屯聚点", "距离"),
            Host.texts(g).filter { it.endsWith("井聚点") || it.endsWith("屯聚点") || it.startsWith("已进入") || it.startsWith("距离") }.map { it.take(if (it.startsWith("距离")) 2 else 9) })
        MainKit.item(g, "王府井聚点").performClick()
        Members.until("its sites") { MainKit.viewWithText(pop, "王府井·星光酒吧") != null }
        val join = { pop.findViewById<View>(R.id.joinButton).performClick(); Host.idle() }
        // The first join has no site chosen and the second picks a closed site; containsAll checks
        // both hints without their order.
        join()
        MainKit.item(pop, "王府井·夜猫书屋").performClick(); join()
        assertTrue(MainKit.toasts().containsAll(listOf("请选择聚点的一个场所", "场所已关闭，请选择其它场所")))
        MainKit.item(pop, "王府井·星光酒吧").performClick(); join()
        // Her card appears because she joined site 1, the site chosen here.
        Members.until("her card inside") { MainKit.viewWithText(g, "小雪") != null }
        assertEquals("王府井·星光酒吧", text(a, R.id.siteName))
        assertEquals("王府井聚点", title(a).findViewById<TextView>(R.id.gather).text.toString())
        MainKit.seen(me).let { assertEquals(1, it["gatheringId"].asInt); assertEquals(1, it["siteId"].asInt) }
        // exit from the title
        title(a).findViewById<View>(R.id.titleLeftImage).performClick()
        pop.findViewById<View>(R.id.confirmButton).performClick()
        // No LoadingDialog left among the child fragments means the list's reload has finished,
        // not just that the layout is visible.
        Members.until("back to the list, reloaded") { g.findViewById<View>(R.id.gatherListLayout).isShown && page(a).childFragmentManager.fragments.none { it is LoadingDialog } }
        assertEquals(0, MainKit.seen(me)["gatheringId"].asInt)
        assertEquals("聚点", title(a).findViewById<TextView>(R.id.gather).text.toString())
        // 聚点 again opens no notice of the gather left
        val last = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // If tapping 聚点 again opened a notice, the latest popup would be a new object, so identity
        // shows that nothing opened.
        title(a).findViewById<View>(R.id.gather).performClick(); Host.idle()
        assertSame(last, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun insideAGatherNoticesSiteAndGenderFilter() {
        val her = MainKit.user(0, nick = "小雪")
        val him = MainKit.user(1, nick = "阿强")
        val me = MainKit.user(1)
        // The app's user is joined too, so the app restores the gather from the account instead of
        // showing the list.
        inside(her, him, me)
        val a = MainKit.main(me)
        title(a).findViewById<View>(R.id.gather).performClick()
        val g = MainKit.gather(a)
        Members.until("her card, the gather restored from my account") { MainKit.viewWithText(g, "小雪") != null && AppUtil.gather != null }
        assertEquals("王府井·星光酒吧", text(a, R.id.siteName))
        assertEquals("*在当前聚点内发起私语次数无限制", text(a, R.id.unlimited))
        // the notices are unread in Room until their popups are confirmed
        val notices = SeeMoreDatabase.getGatherNoticeDao(a); val sites = SeeMoreDatabase.getSiteNoticeDao(a)
        // Both notice rows start unread and become read only after their popups are confirmed
        // below.
        assertTrue(!notices.find(1, me.id).isRead && !sites.find(1, me.id).isRead)
        // Inside a gather, the title's 聚点 opens the gather notice rather than the list.
        title(a).findViewById<View>(R.id.gather).performClick()
        assertTrue(Host.texts(pop).contains("欢迎来到王府井聚点，进入场所后可向服务员出示礼物领取码"))
        pop.findViewById<View>(R.id.confirmButton).performClick()
        g.findViewById<View>(R.id.siteName).performClick()
        assertTrue(Host.texts(pop).contains("今晚鸡尾酒第二杯半价"))
        pop.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(notices.find(1, me.id).isRead && sites.find(1, me.id).isRead)
        // change the site: the deck reloads
        val cards = deck(a)
        g.findViewById<View>(R.id.changeSite).performClick()
        Members.until("sites") { MainKit.viewWithText(pop, "王府井·花语咖啡") != null }
        MainKit.item(pop, "王府井·花语咖啡").performClick()
        pop.findViewById<View>(R.id.joinButton).performClick()
        // The deck is compared by identity with the list held before, since each load puts in a
        // new list; site 2 must also reach the server and the title.
        Members.until("site changed") { MainKit.seen(me)["siteId"].asInt == 2 && text(a, R.id.siteName) == "王府井·花语咖啡" && deck(a) !== cards }
        // the gender filter: men
        assertEquals("女生", text(a, R.id.gatherGender))
        g.findViewById<View>(R.id.gatherGender).performClick()
        pop.findViewById<View>(R.id.male).performClick()
        // After choosing men, his card must show and hers must be gone, so a merely added card
        // would not pass.
        Members.until("his card") { MainKit.viewWithText(g, "阿强") != null && MainKit.viewWithText(g, "小雪") == null }
        assertEquals("男生", text(a, R.id.gatherGender))
    }

    @Test
    fun leavingForAnotherCityExitsTheGatherAndListsThatCitysGathers() {
        val me = MainKit.user(1)
        inside(me)
        // the device is now in Guangzhou, which has no gathers
        mapOf("latitude" to "23.13", "longitude" to "113.32", "city" to "广州市", "district" to "天河区").forEach { (k, v) -> System.setProperty("seemore.$k", v) }
        val a = MainKit.main(me)
        Members.until("joined gather loaded") { AppUtil.gather != null }
        // The exit notice comes from a location check some seconds after the start, hence the long
        // 30 000 ms limit; pop throws until a popup exists, so that is caught.
        Host.waitUntil("the location check 10 s after the start", 30_000) {
            runCatching { Host.texts(pop) }.getOrNull()?.contains("您已离开王府井聚点聚点范围，已自动退出聚点") == true
        }
        pop.findViewById<View>(R.id.confirmButton).performClick()
        val gather = page(a)
        Members.until("quit, and Guangzhou's list loaded") {
            AppUtil.gather == null && gather.view!!.findViewById<View>(R.id.gatherListLayout).visibility == View.VISIBLE &&
                gather.childFragmentManager.fragments.none { it is LoadingDialog }
        }
        assertEquals(0, MainKit.seen(me)["gatheringId"].asInt)
        // Guangzhou has no gathers, so the reloaded list must be empty.
        assertTrue((gather.view!!.findViewById<RecyclerView>(R.id.gatherRecycler).adapter as BaseQuickAdapter<*, *>).data.isEmpty())
    }

    @Test
    fun likesInsideAGatherWithTheAdoreSwitchAreNotCounted() {
        val her = MainKit.user(0, nick = "小雪")
        val me = MainKit.user(1)
        inside(her, me, gid = 2, sid = 4, lat = 39.933, lng = 116.454) // 三里屯聚点: adore switch on
        val a = MainKit.main(me)
        title(a).findViewById<View>(R.id.gather).performClick()
        Members.until("her card") { MainKit.viewWithText(MainKit.gather(a), "小雪") != null && AppUtil.gather != null }
        assertEquals("*在当前聚点内喜欢次数无限制", text(a, R.id.unlimited))
        // Both counts are taken before the like, so the check below shows the like used neither.
        val likes = AppUtil.likeCount
        val left = MainKit.seen(me)["adore"].asInt
        MainKit.gather(a).findViewById<View>(R.id.like).performClick()
        // Her count rising to 1 proves the like reached the server before the counts are compared.
        Members.until("her like") { MainKit.seen(her)["likeNumber"].asInt == 1 }
        // Lets 500 ms pass, so that any late count update would land before the comparison.
        Host.settles(500) { false }
        assertEquals(likes, AppUtil.likeCount)
        assertEquals(left, MainKit.seen(me)["adore"].asInt)
    }

    @Test
    fun theStoredPreferredGenderChoosesTheGatherDeck() {
        val her = MainKit.user(0, nick = "小雪")
        val him = MainKit.user(1, nick = "阿强")
        val me = MainKit.user(1)
        inside(her, him, me)
        // Runs before the splash starts, so the stored preference is read at launch as if set
        // earlier in the settings.
        val a = MainKit.main(me) { SPUtils.getInstance().put("GENDER", 1) } // men, chosen in the settings before
        title(a).findViewById<View>(R.id.gather).performClick()
        Members.until("his card, the gather restored") { MainKit.viewWithText(MainKit.gather(a), "阿强") != null && AppUtil.gather != null }
        assertEquals("男生", text(a, R.id.gatherGender))
    }
}
