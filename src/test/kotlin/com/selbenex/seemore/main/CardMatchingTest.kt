/*
 * Exercises the card deck on the main screen's square page against the test backend. Users are
 * placed nearby with MainKit.hereWith, the main screen opens for one of them, and the deck is
 * driven by button taps, raw touch drags and a profile opened from a card. Likes are read back
 * from the server with MainKit.seen, and AppUtil.likeCount holds the likes left for the day on the
 * device. Buttons and drags drop a second action within 500 ms, so pause sleeps before each action
 * that has to count. The last test reads a view's lazy animators by reflection to check they stop
 * once it leaves its window.
 */
package com.selbenex.seemore.main

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.ui.matchinformation.MatchInformationActivity
import com.selbenex.seemore.widget.HeartView
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 14: the square deck from the server, like/dislike, the daily quota, a card's profile. */
@RunWith(RobolectricTestRunner::class)
class CardMatchingTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After fun leave() = MainKit.leave()

    /** The deck shows [nick] on a card once loaded. */
    private fun deckShows(a: MainActivity, nick: String) =
        Host.settles(20_000) { MainKit.viewWithText(MainKit.square(a).findViewById(R.id.cardStackView), nick) != null }

    private fun pause() = Thread.sleep(550) // the buttons drop a second tap within 500 ms

    @Test
    fun cardProfileReportAndLikeReachTheServer() {
        val her = MainKit.user(0, nick = "小红")
        val me = MainKit.user(1)
        // She is placed near me so the deck loads her.
        MainKit.hereWith(her)
        val a = MainKit.main(me)
        assertTrue(deckShows(a, "小红"))
        // tap the card: her profile, where I report her and like her; the deck then likes her on the server
        MainKit.item(MainKit.square(a), "小红", "CardStackView").performClick()
        // The tap only records the start; the profile is built by hand from that intent.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(MatchInformationActivity::class.java.name, started.component!!.className)
        val profile = Robolectric.buildActivity(MatchInformationActivity::class.java, started).setup().get()
        assertTrue(Host.texts(profile.window.decorView).contains("小红"))
        // report her from the title's more menu
        profile.findViewById<android.view.ViewGroup>(R.id.titleRightLayout).getChildAt(0).performClick()
        // A lambda, so each step reads the popup shown last rather than the first one.
        val pop = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView }
        pop().findViewById<View>(R.id.report).performClick()
        pop().findViewById<android.widget.RadioButton>(R.id.ad).isChecked = true
        pop().findViewById<View>(R.id.confirm).performClick()
        Host.waitUntil("reported") { "举报成功" in MainKit.toasts() }
        profile.findViewById<View>(R.id.like).performClick()
        val result = shadowOf(profile)
        assertTrue(profile.isFinishing)
        // Robolectric does not deliver the result by itself, so it is handed to the main screen
        // here.
        shadowOf(a).receiveResult(started, result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)) // the deck clicks its like button 120 ms later
        Host.waitUntil("like on the server") { MainKit.seen(her)["likeNumber"].asInt == 1 }
        Host.waitUntil("card gone") { MainKit.viewWithText(MainKit.square(a), "小红") == null }
    }

    @Test
    fun dailyQuotaWarnsAtTenThenStopsWithTheVipPrompt() {
        // 21 women: 10 liked beforehand, 10 through the deck, and one left when the quota runs
        // out.
        val women = List(21) { MainKit.user(0) }
        val me = MainKit.user(1)
        MainKit.hereWith(*women.toTypedArray())
        women.take(10).forEach { Host.api("POST", "/v1/matching/like", json("id" to it.id), me.token) } // liked on another device
        val a = MainKit.main(me)
        // Each like pauses past the 500 ms guard, taps the button and runs the main looper.
        val like = { pause(); MainKit.square(a).findViewById<View>(R.id.like).performClick(); Host.idle() }
        val liked = { women.sumOf { MainKit.seen(it)["likeNumber"].asInt } }
        Host.waitUntil("deck") { MainKit.square(a).findViewById<View>(R.id.like).isShown }
        // ten left: a warning, and the likes go through
        like()
        assertTrue(MainKit.toasts().contains("您今日喜欢次数仅剩余10人次，请认真选择"))
        Host.waitUntil("first like") { liked() == 11 }
        // Each further like adds one, so after nine more the sum is 20.
        repeat(9) { n -> like(); Host.waitUntil("like ${12 + n}") { liked() == 12 + n } }
        // Once the device counts zero likes left, the next tap is decided on the device.
        Host.waitUntil("the last like's answer on the device") { AppUtil.likeCount == 0 }
        // none left: the VIP prompt, and no request
        like()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(pop != null && pop.isShowing && Host.texts(pop.contentView).contains("喜欢次数已用完，激活VIP可获得更多的喜欢次数"))
        Thread.sleep(500)
        // Half a second for any stray request to land; the sum stays at 20.
        assertEquals(20, liked())
    }

    @Test
    fun unreviewedUserLikeLeadsToTheProfilePage() {
        MainKit.user(0).also { MainKit.hereWith(it) }
        val me = MainKit.user(1)
        Host.api("PUT", "/v1/user/info/detail", json("photo" to "/missing.jpg"), me.token) // not stored: waits for review
        val a = MainKit.main(me)
        val pager = a.findViewById<ViewPager>(R.id.fragmentPager)
        // The status check moves the pager to page 0 first, so the test turns back to the deck
        // itself.
        Host.waitUntil("status sends to page 0") { pager.currentItem == 0 }
        pager.setCurrentItem(1, false)
        Host.waitUntil("deck") { MainKit.square(a).findViewById<View>(R.id.like).isShown }
        MainKit.square(a).findViewById<View>(R.id.like).performClick()
        // The like's answer sends the pager back to page 0.
        Host.waitUntil("9978 sends to page 0") { pager.currentItem == 0 }
    }

    @Test
    fun dragLeftDislikesUnlessItFollowsAnotherSwipeWithin500ms() {
        val women = List(2) { MainKit.user(0) }
        val me = MainKit.user(1)
        MainKit.hereWith(*women.toTypedArray())
        val a = MainKit.main(me)
        Host.waitUntil("deck") { MainKit.square(a).findViewById<View>(R.id.like).isShown }
        val deck = MainKit.square(a).findViewById<CardStackView>(R.id.cardStackView)
        // topPosition is the index of the top card; each finished swipe adds one.
        val top = { (deck.layoutManager as CardStackLayoutManager).topPosition }
        val drag = {
            val x = deck.width / 2f; val y = deck.height / 2f; val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x - 40, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f)
                .forEach { (action, to) -> deck.dispatchTouchEvent(MotionEvent.obtain(t, t, action, to, y, 0)) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the 250 ms swipe or spring back
        }
        // The first drag after a pause swipes: top goes from 0 to 1.
        pause(); drag()
        assertEquals(1, top())
        drag() // at once: the censor holds the card back
        assertEquals(1, top())
        pause(); drag()
        assertEquals(2, top())
        // Swipes to the left are dislikes, so neither woman gets a like.
        assertTrue(women.all { MainKit.seen(it)["likeNumber"].asInt == 0 })
    }

    @Test
    fun aCardBoundIntoAViewOfAnEarlierCardShowsItsOwnArea() {
        // Each woman below sits 0.001 further north, so the nearest-first order is the order of i.
        val lat = 20 + Math.random() * 10
        System.setProperty("seemore.latitude", "$lat"); System.setProperty("seemore.longitude", "110.0")
        // nearest first: four with a three-part region, then one without, then one with two parts
        val regions = List(4) { "北京市,北京市,东城区" } + listOf("", "上海市,浦东新区")
        // Random suffixes keep each nick unique, so item can find the card.
        val nicks = regions.indices.map { "地区$it-" + (100..999).random() }
        regions.forEachIndexed { i, r ->
            val her = MainKit.user(0, nick = nicks[i])
            Host.api("PUT", "/v1/user/coordinate", json("latitude" to lat + i * 0.001, "longitude" to 110.0, "regionName" to r), her.token)
        }
        val a = MainKit.main(MainKit.user(1))
        assertTrue(deckShows(a, nicks[0]))
        val deck = MainKit.square(a).findViewById<CardStackView>(R.id.cardStackView)
        repeat(3) { n -> // each swipe binds the card now third into the view a swiped card left
            pause(); MainKit.square(a).findViewById<View>(R.id.dislike).performClick()
            // The loop ends with topPosition at 3.
            Members.until("swipe ${n + 1}") { (deck.layoutManager as CardStackLayoutManager).topPosition == n + 1 }
        }
        // area reads the area text of the card bound to nick i.
        val area = { i: Int -> MainKit.item(deck, nicks[i], "CardStackView").findViewById<TextView>(R.id.area).text.toString() }
        // Card 4 has no region, so its area is empty rather than the three-part area last shown in
        // that view; card 5's two parts are joined with no separator.
        assertEquals("", area(4))
        assertEquals("上海市浦东新区", area(5))
    }

    @Test
    fun aProfileOpenedByIdThatNeverLoadedStillSendsTheReport() {
        val a = MainKit.main(MainKit.user(1))
        MatchInformationActivity.start(a, 999_999L) // no such user: the profile's request fails
        val profile = Host.launchNext(a) as MatchInformationActivity
        Host.waitUntil("the profile's answer") { "用户不存在" in MainKit.toasts() }
        profile.findViewById<android.view.ViewGroup>(R.id.titleRightLayout).getChildAt(0).performClick()
        val pop = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView }
        pop().findViewById<View>(R.id.report).performClick()
        pop().findViewById<android.widget.RadioButton>(R.id.ad).isChecked = true
        pop().findViewById<View>(R.id.confirm).performClick()
        // The second toast with this text comes from the report, which is sent with the id from
        // the start even though the profile never loaded.
        Host.waitUntil("the report's answer, for that id") { MainKit.toasts().count { it == "用户不存在" } == 2 }
    }

    @Test
    fun theHeartTakenOffItsWindowStopsItsRings() {
        // A plain activity hosts the heart alone, away from the app's screens.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(a).also { a.setContentView(it) }
        val heart = HeartView(a).apply { visibility = View.GONE }
        root.addView(heart)
        heart.show()
        root.removeView(heart) // its screen went without hide()
        // Three seconds of clock give any pending ring start time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The animators are Kotlin lazy delegates held in fields named with the $delegate suffix;
        // value returns each animator, creating it if it was never made.
        val rings = listOf("animator1", "animator2").map { (HeartView::class.java.getDeclaredField("$it\$delegate").apply { isAccessible = true }.get(heart) as Lazy<*>).value as ValueAnimator }
        assertTrue(rings.none { it.isStarted })
    }
}
