package com.selbenex.seemore.gift

import android.widget.RadioButton
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair
import com.selbenex.seemore.chat.Pair.Companion.click
import com.selbenex.seemore.chat.Pair.Companion.find
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.toast
import com.selbenex.seemore.ui.PayActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 23 and 26: a gift chosen from the chat's gift screen goes to the payment screen; Alipay answers
 *  unpaid and the screen stays; diamonds are refused when the balance is short. */
@RunWith(RobolectricTestRunner::class)
class SendGiftTest {

    @Test
    fun giftFromChatToPayment() {
        val p = Pair()
        val chat = p.chat()
        click(chat, R.id.sendGift)
        Host.waitUntil("gift screen") { shadowOf(chat).peekNextStartedActivity() != null }
        val gifts = Host.launchNext(chat)!!
        Host.waitUntil("recommended gifts") { find(gifts.window.decorView, "红玫瑰花束") != null }
        tap(gifts.findViewById(R.id.jumpImage))
        val pay = Host.launchNext(gifts) as PayActivity
        val name = pay.findViewById<TextView>(R.id.giftName).text.toString()
        assertFalse(name.isEmpty())

        pay.findViewById<RadioButton>(R.id.payAli).isChecked = true
        tap(pay.findViewById(R.id.payButton))
        Host.waitUntil("alipay answer") { toast() == "支付取消" }
        assertFalse(pay.isFinishing)

        pay.findViewById<RadioButton>(R.id.payDiamond).isChecked = true
        tap(pay.findViewById(R.id.payButton))
        Host.waitUntil("diamonds refused") { toast() == "心钻余额不足" }
        assertFalse(pay.isFinishing)
    }
}
