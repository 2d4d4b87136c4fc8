package com.selbenex.seemore.main

import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members.all
import com.selbenex.seemore.main.Members.backend
import com.selbenex.seemore.main.Members.click
import com.selbenex.seemore.main.Members.next
import com.selbenex.seemore.main.Members.shows
import com.selbenex.seemore.main.Members.type
import com.selbenex.seemore.ui.main.diamondcompany.RedemptionPointsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartnerTest {
    /** Job 30: a partner's centre (left menu): redemption is refused with the server's 4012 popup below 100 points;
     *  once a down-line who used the partner's code spends diamonds, the redemption screen opens from the centre and
     *  redeems; the points details, the down-line list and the code manager (list, add) show it; their later pages
     *  come after one failed to load. */
    @Test
    fun partnerCentreRedeemsPointsAndManagesCodes() {
        val partner = Members.phone()
        val token = Members.account(partner, svip = true)
        val code = Host.api("POST", "/v1/svipCard/add", json(), token).first["d"].asString
        val down = Members.phone()
        val downToken = Members.account(down)
        Host.api("PUT", "/v1/user/vip", json("field" to code), downToken)
        val main = Members.loggedIn(partner)
        click(main, R.id.diamondCompany)
        click(main, R.id.redemptionPoints)
        // no popup shows before the server's answer
        Host.waitUntil("4012 popup") {
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.let { "钻石积分满100才可以兑换，当前积分0" in all(it.contentView) } == true
        }
        Members.popup().dismiss()

        Host.api("POST", "/admin/account", json("phone" to down, "diamonds" to 268))
        Host.api("PUT", "/v1/user/recharge", json("id" to 3, "payType" to "DIAMONDS"), downToken)
        click(main, R.id.redemptionPoints)
        val redeem = next(main) as RedemptionPointsActivity
        shows(redeem, "可兑换积分：268")
        type(redeem, R.id.accountEditor, "pay@example.com")
        type(redeem, R.id.nameEditor, "张三")
        type(redeem, R.id.numberEditor, "200")
        click(redeem, R.id.redemptionButton)
        Members.popup().contentView.findViewById<View>(R.id.confirm).performClick()
        Host.waitUntil("redeemed") { backend(partner)["integral"].asInt == 68 }

        click(main, R.id.integralDetailContainer)
        val points = next(main)
        shows(points, "-200", "+268")
        points.findViewById<ViewGroup>(R.id.titleRightLayout).getChildAt(0).performClick()
        shows(next(points), "昨日增加积分：0", "提成奖励积分：268")

        main.findViewById<View>(R.id.codeManagerContainer).performClick()
        val codes = next(main)
        shows(codes, "激活码：$code", "已使用")
        codes.findViewById<View>(R.id.applyButton).performClick()
        shows(codes, "暂未使用", "激活码：$code")

        // a later page that failed to load (no network) comes with the next load-more: codes, down lines
        repeat(15) {
            val field = Host.api("POST", "/v1/svipCard/add", json(), SPUtils.getInstance().getString("TOKEN")).first["d"].asString
            Host.api("PUT", "/v1/user/vip", json("field" to field), Members.account(Members.phone()))
        }
        main.findViewById<View>(R.id.codeManagerContainer).performClick()
        failedPageComesNext(next(main).findViewById(R.id.codeRecycler), 15, 17)
        click(main, R.id.integralDetailContainer)
        val details = next(main)
        details.findViewById<ViewGroup>(R.id.titleRightLayout).getChildAt(0).performClick()
        failedPageComesNext(next(details).findViewById(R.id.downLineRecycler), 1 + 15, 1 + 16)
    }
}
