/*
 * Drives the settings page, reached through the left menu, and checks each change in three places:
 * the page's text, the value stored in SPUtils, and, for match filters, the deck on the square.
 * The first test runs as a plain user through gender, age, distance, region mode, push and the
 * password and phone entries. The second runs as a partner (svip) and shows that region mode lists
 * a region's users even beyond the chosen distance. Both tests re-read the deck through the
 * fragment managers each time instead of holding a view.
 */
package com.selbenex.seemore.main

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.jaygoo.widget.RangeSeekBar
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.changephonenumber.ConfirmPasswordActivity
import com.selbenex.seemore.ui.choosegender.ChooseGenderActivity
import com.selbenex.seemore.ui.forgetpassword.ForgetPasswordActivity
import com.selbenex.seemore.ui.push.PushActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 13: the settings page: the match filters reload the deck, the region roaming is for VIP, push switches, entries. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit runs this after every test in the class, passed or failed.
     */
    @After fun leave() = MainKit.leave()

    /**
     * Finds the square fragment inside the match fragment by class simple name and returns its
     * view. The `!!` fails the test if the fragment has no view yet.
     */
    private fun deck(a: android.support.v4.app.FragmentActivity) = a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "MatchFriendsFragment" }
        .childFragmentManager.fragments.first { it.javaClass.simpleName == "SquareFragment" }.view!!

    /** A finger drags the seek bar's nearest thumb from [from] to [to], as fractions of its width. */
    private fun drag(bar: RangeSeekBar, from: Float, to: Float) {
        // All three events share one down and event time. x is the fraction times the bar's width,
        // and y is the bar's vertical middle.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to).forEach { (action, x) ->
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * bar.width, bar.height / 2f, 0))
        }
        // Lets the work the bar's listeners posted run before the test reads the page.
        Host.idle()
    }

    /**
     * Takes the started intent out of the queue, so each later call sees the next screen started.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity.component!!.className

    @Test
    fun filtersReloadTheDeckAndSwitchesAndEntriesWork() {
        // The two users share a birthday, so the age filter treats them alike; what tells them
        // apart is the first argument.
        val her = MainKit.user(0, nick = "小芳", birthday = "05/20/1995")
        val him = MainKit.user(1, nick = "小刚", birthday = "05/20/1995")
        val me = MainKit.user(1)
        MainKit.hereWith(her, him)
        val a = MainKit.main(me)
        // Waits for her card before opening settings, so the later check for its disappearance
        // means something.
        Host.waitUntil("her card") { MainKit.viewWithText(deck(a), "小芳") != null }
        val page = Pages.menu(a, R.id.setting)
        // Before any change, the gender row shows the value that lists her.
        assertEquals("女", page.findViewById<TextView>(R.id.gender).text.toString())

        page.findViewById<View>(R.id.showMeGender).performClick()
        // The choice comes back through onActivityResult, the way the host returns it, so the page
        // updates and the deck reloads.
        Pages.forResult(a, ChooseGenderActivity::class.java) { MainKit.click(it, R.id.male) }
        assertEquals("男", page.findViewById<TextView>(R.id.gender).text.toString())
        // Both conditions are needed to show the deck changed rather than merely added a card.
        Host.waitUntil("his card instead") { MainKit.viewWithText(deck(a), "小刚") != null && MainKit.viewWithText(deck(a), "小芳") == null }

        drag(page.findViewById(R.id.ageSeekBar), 0f, 1f) // from 18: only 50 and over
        assertEquals("50 - 50+", page.findViewById<TextView>(R.id.age).text.toString())
        // With the thumb at the far end, the stored minimum is 50, and the text reads "50 - 50+".
        assertEquals(50, SPUtils.getInstance().getInt("MIN_AGE"))
        // An empty deck shows as no name and a hidden like button.
        Host.waitUntil("nobody that old") { MainKit.viewWithText(deck(a), "小刚") == null && deck(a).findViewById<View>(R.id.like).visibility != View.VISIBLE }
        // Dragging the other bar's thumb from the right end to the left gives the smallest range,
        // 1 km, stored as MAX_DISTANCE 1.
        drag(page.findViewById(R.id.rangeSeekBar), 1f, 0f)
        assertEquals("1km", page.findViewById<TextView>(R.id.range).text.toString())
        assertEquals(1, SPUtils.getInstance().getInt("MAX_DISTANCE"))

        // matching in another region is for VIP: a plain user gets the offer and stays on distance
        page.findViewById<View>(R.id.showMeDistance).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Picks the region option in the popup the distance row opened.
        app.latestPopupWindow.contentView.findViewById<View>(R.id.regionContent).performClick()
        Host.waitUntil("VIP offer") { Host.texts(app.latestPopupWindow.contentView).any { it.contains("仅对VIP用户开放") } }
        // For a plain user the mode stays 0 after the offer.
        assertEquals(0, SPUtils.getInstance().getInt("RANGE_MODE"))

        page.findViewById<View>(R.id.push).performClick()
        val push = Host.launchNext(a)!!
        // The assertion message is the launched class name, so a wrong screen is named in the
        // failure.
        assertTrue(push.javaClass.name, push is PushActivity)
        push.findViewById<Switch>(R.id.switchPreview).performClick()
        // The default passed is true, so a false means the switch wrote the key.
        assertFalse(SPUtils.getInstance().getBoolean("PREVIEW", true))

        page.findViewById<View>(R.id.password).performClick()
        assertEquals(ForgetPasswordActivity::class.java.name, started(a))
        page.findViewById<View>(R.id.phone).performClick()
        assertEquals(ConfirmPasswordActivity::class.java.name, started(a))
    }

    /** A partner matches in another region: the deck lists that region's users at any distance (the distance bar hidden). */
    @Test
    fun aRegionMatchListsThatRegionsUsersWhateverTheDistance() {
        val her = MainKit.user(0, nick = "西湖小姐")
        Host.api("PUT", "/v1/user/info/detail", Host.json("regionId" to 330106), her.token)
        Host.api("PUT", "/v1/user/coordinate", Host.json("latitude" to 30.25, "longitude" to 120.15), her.token)
        val me = MainKit.user(1)
        // The operator console makes me a partner before the app starts, so the region option is
        // open to me.
        Host.api("POST", "/admin/account", Host.json("phone" to me.phone, "svip" to true))
        MainKit.hereWith()
        val a = MainKit.main(me)
        val page = Pages.menu(a, R.id.setting)
        // With 1 km she is out of range, so her card can only come from region matching.
        drag(page.findViewById(R.id.rangeSeekBar), 1f, 0f) // 1 km: far from her
        page.findViewById<View>(R.id.showMeDistance).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.regionContent).performClick()
        Host.idle()
        // For a partner, the same tap that left a plain user at 0 sets the mode to 1.
        assertEquals(1, SPUtils.getInstance().getInt("RANGE_MODE"))
        page.findViewById<View>(R.id.regionEditor).performClick()
        // Walks the three region levels, each a RegionActivity, with the district's choice handed
        // back up by Pages.region.
        Pages.region(a, "浙江省", "杭州市", "西湖区")
        // The stored region equals the regionId her profile was given, so her card may appear.
        assertEquals(330106, SPUtils.getInstance().getInt("REGION"))
        Host.waitUntil("her card") { MainKit.viewWithText(deck(a), "西湖小姐") != null }
    }
}
