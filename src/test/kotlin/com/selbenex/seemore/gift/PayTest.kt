package com.selbenex.seemore.gift

import android.widget.RadioButton
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.chat.Pair
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.toast
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.ui.PayActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 26: the payment screen: diamonds refused by the backend when the balance fell short, Alipay unpaid,
 *  WeChat's answer through WXPayEntryActivity by its error code. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    @Test
    fun payScreenAnswers() {
        val p = Pair { Host.api("POST", "/admin/account", json("phone" to me.phone, "diamonds" to 60)) }
        Robolectric.buildActivity(MainActivity::class.java, p.home).setup()
        val chat = p.chat()
        var gifts: List<NewGiftEntity>? = null
        GiftRepository.recommendGiftList(p.friend.id).subscribe({ gifts = it }, {})
        Host.waitUntil("gifts") { gifts != null }
        PayActivity.start(chat, gifts!!.first { it.name == "红玫瑰花束" }, p.friend.id) // as SendGiftActivity starts it
        val pay = SendGiftTest.next(chat, PayActivity::class.java)
        Host.waitUntil("balance") { pay.findViewById<RadioButton>(R.id.payDiamond).isChecked }

        // the balance falls short meanwhile (a gift given elsewhere): the backend refuses, the screen stays
        var spent = false
        GiftRepository.give("DIAMONDS", p.friend.id, gifts!!.first { it.name == "招牌鸡尾酒" }.id, 1).subscribe({}, {}, { spent = true })
        Host.waitUntil("spent") { spent }
        tap(pay.findViewById(R.id.payButton))
        Host.waitUntil("refused") { toast() == "心钻余额不足" }
        assertTrue(pay.findViewById<android.view.View>(R.id.payButton).isEnabled)
        assertEquals(22.0, SendGiftTest.balance(p.me), 0.0)

        pay.findViewById<RadioButton>(R.id.payAli).isChecked = true
        tap(pay.findViewById(R.id.payButton))
        Host.waitUntil("alipay answer") { toast() == "支付取消" }
        assertFalse(pay.isFinishing)

        // WeChat hands its answer to the entry screen (its SDK's classes fail Robolectric's verifier in onCreate,
        // so the answer is handed to onResp as the SDK's handleIntent does)
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).get()
        wx.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM })
        Host.idle()
        assertEquals("支付失败", toast())
        assertTrue(wx.isFinishing)
        assertFalse(pay.isFinishing)
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java).get()
        paid.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }) // WeChat's paid answer, made here
        Host.idle()
        assertEquals("支付成功", toast())
        assertTrue(pay.isFinishing)
        assertFalse(chat.isFinishing)
    }
}
