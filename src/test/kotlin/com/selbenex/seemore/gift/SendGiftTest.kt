/*
 * Walks a gift from the chat to payment: the chat opens the gift screen, whose search stores
 * history and switches to shop results; a shop opens the site screen, whose row opens the pay
 * screen, which pays in diamonds and closes back to the chat. The companion's helpers are also
 * used by other tests: next waits for a started screen and builds it, clickable climbs to the view
 * that holds the click listener, and balance reads diamonds from the admin endpoint. The end
 * rebuilds the site screen to check that a sheet restored without its gift closes.
 */
package com.selbenex.seemore.gift

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair
import com.selbenex.seemore.chat.Pair.Companion.click
import com.selbenex.seemore.chat.Pair.Companion.find
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.type
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.ui.PayActivity
import com.selbenex.seemore.ui.SiteActivity
import com.selbenex.seemore.ui.chat.SendGiftActivity
import com.selbenex.seemore.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 23: a gift from the chat's gift screen: lists, search (history, hot words), the site shop, paid in diamonds. */
@RunWith(RobolectricTestRunner::class)
class SendGiftTest {

    companion object {
        /** [a]'s next screen, once it started one of [type]. */
        fun <T : Activity> next(a: Activity, type: Class<T>): T {
            // Peeking leaves the intent queued, so launchNext can still take it; a null intent or
            // component keeps the wait going.
            Host.waitUntil(type.simpleName) { shadowOf(a).peekNextStartedActivity()?.component?.className == type.name }
            // cast throws if the launched screen is of another class.
            return type.cast(Host.launchNext(a))
        }

        /** The row around [v] that takes the tap. */
        fun clickable(v: View): View = generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }

        /**
         * Posting only the phone reads the account, and the diamond field is read as a double to
         * match the 8.0 and 22.0 checks.
         */
        fun balance(u: Pair.User) = Host.api("POST", "/admin/account", json("phone" to u.phone)).first["d"].asJsonObject["diamond"].asDouble
    }

    @Test
    fun giftFromChatThroughSearchAndShopPaidInDiamonds() {
        val p = Pair { Host.api("POST", "/admin/account", json("phone" to me.phone, "diamonds" to 60)) } // the operator credits 60
        Robolectric.buildActivity(MainActivity::class.java, p.home).setup()
        val chat = p.chat()
        click(chat, R.id.sendGift)
        val gifts = next(chat, SendGiftActivity::class.java)
        // The recommended list loads asynchronously; the rose row is the sign it arrived.
        Host.waitUntil("recommended gifts") { find(gifts.findViewById(R.id.giftList), "红玫瑰花束") != null }

        click(gifts, R.id.giftSearch)
        Host.waitUntil("hot words") { find(gifts.findViewById(R.id.recommendLayout), "巧克力") != null }
        type(gifts, R.id.giftSearch, "  ")
        click(gifts, R.id.searchModeButton)
        val history = SeeMoreDatabase.getSearchDao(gifts)
        // A blank query is not stored, so history is still empty.
        assertTrue(history.findAll().isEmpty())
        type(gifts, R.id.giftSearch, "花语")
        // The keyboard's search action records the query, which is then the only history entry.
        gifts.findViewById<EditText>(R.id.giftSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("花语"), history.findAll().map { it.content })
        Host.waitUntil("gift results") { find(gifts.findViewById(R.id.searchResultList), "红玫瑰花束") != null }
        // The store button switches the same result list to shops.
        tap(gifts.findViewById(R.id.storeButton))
        val results = gifts.findViewById<View>(R.id.searchResultList)
        Host.waitUntil("store results") { find(results, "王府井·花语咖啡") != null }
        // The shop name sits in a child text view; clickable climbs to the row with the listener.
        tap(clickable(find(results, "王府井·花语咖啡")!!))

        val site = next(gifts, SiteActivity::class.java)
        val list = site.findViewById<View>(R.id.siteRecycler)
        Host.waitUntil("site gifts") { find(list, "红玫瑰花束") != null }
        val row = clickable(find(list, "红玫瑰花束")!!)
        tap(row)
        // Tapping the row body opens a fragment tagged sheet showing that gift.
        val sheet = (site as AppCompatActivity).supportFragmentManager.findFragmentByTag("sheet")!!
        assertTrue(find(sheet.view!!, "红玫瑰花束") != null)
        (sheet as android.support.v4.app.DialogFragment).dismiss()
        tap(row.findViewById(R.id.payButton))

        val pay = next(site, PayActivity::class.java)
        // The diamond option is checked once the balance has loaded.
        Host.waitUntil("balance") { pay.findViewById<android.widget.RadioButton>(R.id.payDiamond).isChecked }
        tap(pay.findViewById(R.id.payButton))
        // One payment finishes the pay, site and gift screens together.
        Host.waitUntil("back to the chat") { pay.isFinishing && site.isFinishing && gifts.isFinishing }
        assertFalse(chat.isFinishing)
        // 60 credited less the rose leaves 8, so the rose costs 52 diamonds.
        assertEquals(8.0, balance(p.me), 0.0)
        // The stored message between the two users carries souvenirPlanId, so the gift went out in
        // the chat.
        assertTrue(p.stored(p.friend, p.me).any { it.contains("souvenirPlanId") })

        // the site screen rebuilt by the system (turned, say) with a gift's sheet open: the sheet, given no gift, closes
        val again = Robolectric.buildActivity(SiteActivity::class.java, site.intent).setup()
        Host.waitUntil("site gifts") { find(again.get().findViewById(R.id.siteRecycler), "红玫瑰花束") != null }
        tap(clickable(find(again.get().findViewById(R.id.siteRecycler), "红玫瑰花束")!!))
        // recreate destroys and rebuilds the activity from saved state, which brings the sheet
        // back without its gift.
        again.recreate(); Host.idle()
        assertNull((again.get() as AppCompatActivity).supportFragmentManager.findFragmentByTag("sheet"))
    }
}
