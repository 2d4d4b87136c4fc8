/*
 * Shows a gift, lets the user pick a payment method and pays to send it to a friend, then returns
 * to an earlier screen. The gift and friend id come from the launching Intent, which the start
 * overloads build, and must be read in beforeInitView before initView uses them. The radio group
 * sets the method string that both pay calls send, and the pay button chooses between the
 * super-gift request and the plain-gift request. Success arrives three ways: directly for
 * diamonds, through the Alipay callback, or through a PayResultEvent on the EventBus; UserEntity
 * events refresh the balance and which method is selected.
 */
package com.selbenex.seemore.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.Gift
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SuperLikeGiftEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.event.PayResultEvent
import com.selbenex.seemore.event.SwipeCardEvent
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.utils.PayUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_pay.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayActivity : BasicActivity() {

    /**
     * Starts empty and changes only when the radio group checks a button, either by a tap or by
     * group.check in updateDiamond; if no branch in next matches this value, next does nothing.
     */
    var method = ""

    private var friendId: Long = 0

    private lateinit var gift: Gift

    /**
     * Last diamond balance seen in a UserEntity event; stays 0.0 until one arrives.
     */
    private var diamond = 0.0

    override fun beforeInitView() {
        super.beforeInitView()
        // "gathering" is not read here; payForSuperGift reads it from the intent when paying, and
        // it defaults to false when absent.
        gift = intent.getParcelableExtra("gift")
        friendId = intent.getLongExtra("friendId", 0)
    }

    override fun getLayout(): Int {
        return R.layout.activity_pay
    }

    override fun initView() {
        // Registering comes before the post, so any UserEntity or PayResultEvent posted from here
        // on reaches this instance; onDestroy undoes it.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(UpdateDynamicEvent())
        setContentView(getLayout())
        // With four evenly spaced stops of two colours each, the top third is solid, the middle
        // third blends and the bottom third is plain.
        rootLayout.setBackground(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,intArrayOf(Color.parseColor("#f96975"),Color.parseColor("#f96975"), Color.parseColor("#ffffff"),Color.parseColor("#ffffff"))))

        titleBar.setPadding(0, AppUtil.getStatusBarHeight(this), 0, 0)
        // The padding pushes the bar's content below the status bar, so the height adds that same
        // inset to 37dp to keep the visible bar at 37dp.
        titleBar.layoutParams.height = SizeUtils.dp2px(37f) + AppUtil.getStatusBarHeight(this)

        titleLeftImage.setOnClickListener { onBackPressed() }

        siteName.text = gift.siteName

        // Requires the gift to have at least one picture, or indexing throws.
        giftPhoto.setImageURI(gift.pics[0].link)
        giftName.text = gift.souvenirName

        giftDescription.text = gift.introduce

        // toInt truncates, so a price of 19.9 shows as 19.
        money.text = getPayMoney().toInt().toString()

        group.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.payAli) {
                method = "ALIPAY"
                payMoney.text = "￥" + getPayMoney().toInt()
            } else if (checkedId == R.id.payDiamond) {
                method = "DIAMONDS"
                payMoney.text = getPayMoney().toInt().toString() + " 心钻"
            } else if (checkedId == R.id.payWeChat) {
                method = "WECHART"
                payMoney.text = "￥" + getPayMoney().toInt()
            }
        }

        payButton.setOnClickListener {
            // Disabled until a request fails; on success the screen is finished instead of
            // re-enabled.
            payButton.isEnabled = false
            if (gift.isSuperGift) {
                payForSuperGift()
            } else {
                payForGift()
            }
        }
    }

    // Super gifts cost the member price only for SVIP or VIP users
    private fun getPayMoney() = if (gift.isSuperGift) {
        // With no stored user the full souvenir price is charged; any non-zero vipGrade counts as
        // a member, alongside svip.
        val user = AppUtil.getUserInfo()
        if (user == null) gift.souvenirMoney else {
            if (user.svip || user.vipGrade != 0) {
                gift.money
            } else {
                gift.souvenirMoney
            }
        }
    } else {
        gift.money
    }

    private fun payForSuperGift() {
        // bindUntilEvent(DESTROY) disposes the request when the activity is destroyed, so next and
        // error never touch the views afterwards.
        GiftRepository.giveSuper(method, friendId, gift.id, gift.version, intent.getBooleanExtra("gathering", false))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                        when (method) {
                            "WECHART" -> {
                                // This branch does not call superPaySuccess itself; in this class
                                // only payResult finishes the screen for it, on a true result.
                                PayUtil.getWxOrder(this@PayActivity, data.toString())
                            }
                            "ALIPAY" -> {
                                PayUtil.aliPay(this@PayActivity, data.toString()) {
                                    superPaySuccess()
                                }
                            }
                            "DIAMONDS" -> superPaySuccess()
                        }

                    }

                    override fun error(error: Throwable) {
                        payButton.isEnabled = true
                        showError(error)
                    }

                })
    }

    internal fun superPaySuccess() {
        ToastUtils.showShort("已超级喜欢对方")
        EventBus.getDefault().post(SwipeCardEvent(friendId, 0))
        // Passing false finishes the activities stacked above MainActivity but keeps MainActivity
        // itself.
        ActivityUtils.finishToActivity(MainActivity::class.java, false)
    }

    private fun payForGift() {

        // Plain gifts are sent by souvenirId, while payForSuperGift sends gift.id and the
        // gathering flag.
        GiftRepository.give(method, friendId, gift.souvenirId, gift.version)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                        when (method) {
                            "WECHART" -> {
                                PayUtil.getWxOrder(this@PayActivity, data.toString())
                            }
                            "ALIPAY" -> {
                                PayUtil.aliPay(this@PayActivity, data.toString()) {
                                    payGiftSuccess()
                                }
                            }
                            "DIAMONDS" -> payGiftSuccess()
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                        payButton.isEnabled = true
                    }
                })
    }

    internal fun payGiftSuccess() {
        GiftRedPointUtil.loadAllIds()
        // Unwinds back to ChatActivity, keeping it open.
        ActivityUtils.finishToActivity(ChatActivity::class.java, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateDiamond(userEntity: UserEntity) {
        diamond = userEntity.diamond
        balance.text = "心钻余额：" + diamond.toInt()
        // Unlike getPayMoney this ignores isSuperGift: with money 30, souvenirMoney 50 and a
        // balance of 40, a non-member gets 50 > 40, so diamonds are disabled and Alipay is
        // checked, while a member gets 30 and diamonds are checked.
        val realGiveMoney = if (userEntity.svip || userEntity.vipGrade != 0) {
            gift.money
        } else {
            gift.souvenirMoney
        }
        // Diamond payment is only offered when the balance covers the price
        if (realGiveMoney > diamond) {
            payDiamond.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_pay_diamond), null, null, null)
            payDiamond.isEnabled = false
            // check fires the radio group listener, which sets method and the shown price.
            group.check(R.id.payAli)
        } else {
            group.check(R.id.payDiamond)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayResultEvent) {
        // A false result does nothing, leaving the pay button disabled.
        if (event.result){
            if (gift.isSuperGift) {
                superPaySuccess()
            } else {
                payGiftSuccess()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * No "gathering" extra is added, so a super gift launched this way pays with gathering
         * false.
         */
        fun start(context: Context, newGiftEntity: NewGiftEntity, friendId: Long) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("gift", Gift(newGiftEntity))
            intent.putExtra("friendId", friendId)
            context.startActivity(intent)
        }

        fun start(context: Context, superLikeGiftEntity: SuperLikeGiftEntity, friendId: Long, gathering: Boolean = false) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("gift", Gift(superLikeGiftEntity))
            intent.putExtra("friendId", friendId)
            intent.putExtra("gathering", gathering)
            context.startActivity(intent)
        }

        fun start(context: Context, gift: Gift, friendId: Long, gathering: Boolean = false) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("gift", gift)
            intent.putExtra("friendId", friendId)
            intent.putExtra("gathering", gathering)
            context.startActivity(intent)
        }
    }

}
