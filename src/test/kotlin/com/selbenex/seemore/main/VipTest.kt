/*
 * Runs the VIP purchase screens in Robolectric against the test backend: each test creates an
 * account through Members, logs in, reaches a plan list, waits for its three plans and pays with
 * Alipay. The first test orders the second plan from the menu page, sees the unpaid answer leave
 * an open order and grade 0, then posts the paid notice with Members.paid and reloads the page to
 * find the VIP. The second reaches the VIP popup through Settings and pays without tapping a plan.
 * Host.waitUntil and Host.idle let loads and clicks settle before each assertion.
 */
package com.selbenex.seemore.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members.all
import com.selbenex.seemore.main.Members.backend
import com.selbenex.seemore.main.Members.click
import com.selbenex.seemore.ui.main.vip.VIPFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipTest {
    /** Job 27: the VIP page of the left menu lists the server's plans; the chosen plan is ordered, Alipay (stand-in)
     *  answers unpaid and nothing is granted; once the provider's paid notice comes, the page shows the VIP. */
    @Test
    fun vipPageOrdersTheChosenPlanAndShowsVipOncePaid() {
        val phone = Members.phone()
        Members.account(phone)
        val main = Members.loggedIn(phone)
        click(main, R.id.vipActivation)
        val page = Members.page<VIPFragment>(main)
        val plans = page.findViewById<RecyclerView>(R.id.vipRecycler)
        // childCount counts the rows laid out, so reaching 3 means the row tapped below exists.
        Host.waitUntil("plans") { plans.childCount == 3 }
        assertTrue(all(page).containsAll(listOf("普通用户", "有效期：未激活", "VIP月卡", "VIP季卡", "VIP年卡", "您的心钻账户余额：0钻")))
        assertEquals("现金支付", page.findViewById<TextView>(R.id.payButton).text.toString())
        // Row 1 is the second plan; the 78.0 amount and the 90 days left checked below both follow
        // from this choice.
        plans.getChildAt(1).performClick(); Host.idle()
        page.findViewById<View>(R.id.payButton).performClick(); Host.idle()
        Members.popup().contentView.findViewById<View>(R.id.aliPay).performClick()
        Host.waitUntil("unpaid answer") { "支付取消" in Members.toasts() }
        // openOrder gives the open order's number and amount, or null once none is open, as
        // checked after payment.
        val (no, amount) = Members.openOrder(phone)!!
        assertEquals(78.0, amount, 0.0)
        assertEquals(0, backend(phone)["vipGrade"].asInt)
        Members.paid(no)
        assertNull(Members.openOrder(phone))
        // Switching to another menu page and back reloads the VIP page, so it fetches the grade
        // that the paid notice granted.
        click(main, R.id.cardActivation)
        click(main, R.id.vipActivation)
        Host.waitUntil("VIP shown") { "VIP用户" in all(page) }
        assertTrue("有效期：剩余90天" in all(page))
    }

    /** Issue 14: the VIP popup (Settings → 匹配地区, a VIP feature) shows its first plan checked; paying without a tap
     *  orders that plan. */
    @Test
    fun vipPopupOrdersItsCheckedFirstPlan() {
        val phone = Members.phone()
        Members.account(phone)
        val main = Members.loggedIn(phone)
        click(main, R.id.setting)
        click(main, R.id.showMeDistance)
        Members.popup().contentView.findViewById<View>(R.id.regionContent).performClick(); Host.idle()
        Members.popup().contentView.findViewById<View>(R.id.confirmButton).performClick(); Host.idle()
        val vip = Members.popup().contentView
        Host.waitUntil("plans") { vip.findViewById<RecyclerView>(R.id.vipRecycler).adapter!!.itemCount == 3 }
        Host.idle()
        assertEquals("现金支付", vip.findViewById<TextView>(R.id.payButton).text.toString())
        vip.findViewById<View>(R.id.payButton).performClick(); Host.idle()
        Members.popup().contentView.findViewById<View>(R.id.aliPay).performClick()
        Host.waitUntil("order") { Members.openOrder(phone) != null }
        // 30.0 is the first plan's amount, so paying with no tap ordered the plan shown checked.
        assertEquals(30.0, Members.openOrder(phone)!!.second, 0.0)
    }
}
