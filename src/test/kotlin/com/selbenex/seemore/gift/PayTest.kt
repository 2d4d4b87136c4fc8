package com.selbenex.seemore.gift

import android.os.Bundle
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
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 26: the payment screen: diamonds refused by the backend when the balance fell short, WeChat missing, Alipay
 *  unpaid, WeChat's answer through WXPayEntryActivity by its error code. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    /** WeChat hands its answer [code] back as it does: through the SDK's message channel, to WXPayEntryActivity. */
    private fun weChatAnswers(code: Int): WXPayEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        val answer = Bundle().also { PayResp().apply { errCode = code }.toBundle(it) }
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "pay $code"
            bundle = answer
        })
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        Host.idle()
        return wx
    }

    @Test
    fun payScreenAnswers() {
        val p = Pair { Host.api("POST", "/admin/account", json("phone" to me.phone, "diamonds" to 60)) }
        Robolectric.buildActivity(MainActivity::class.java, p.home).setup()
        val chat = p.chat()
        var gifts: List<NewGiftEntity>? = null
        GiftRepository.recommendGiftList(p.friend.id).subscribe({ gifts = it }, {})
        Host.waitUntil("gifts") { gifts != null }
        val rose = gifts!!.first { it.name == "红玫瑰花束" }
        PayActivity.start(chat, rose, p.friend.id) // as SendGiftActivity starts it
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

        // WeChat is not on the device: the order is made, then the hint
        pay.findViewById<RadioButton>(R.id.payWeChat).isChecked = true
        tap(pay.findViewById(R.id.payButton))
        Host.waitUntil("WeChat missing") { toast() == "请先安装微信" }
        assertFalse(pay.isFinishing)

        // Alipay on the screen opened again (the button stays off after the hint): unpaid
        PayActivity.start(chat, rose, p.friend.id)
        val again = SendGiftTest.next(chat, PayActivity::class.java)
        Host.waitUntil("Alipay for the balance short") { again.findViewById<RadioButton>(R.id.payAli).isChecked }
        tap(again.findViewById(R.id.payButton))
        Host.waitUntil("alipay answer") { toast() == "支付取消" }
        assertFalse(again.isFinishing)

        // WeChat's failed and paid answers
        val wx = weChatAnswers(BaseResp.ErrCode.ERR_COMM)
        assertEquals("支付失败", toast())
        assertTrue(wx.isFinishing)
        assertFalse(pay.isFinishing)
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_OK).isFinishing)
        assertEquals("支付成功", toast())
        assertTrue(pay.isFinishing && again.isFinishing)
        assertFalse(chat.isFinishing)
    }
}
