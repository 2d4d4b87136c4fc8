/*
 * Lets the user request an exchange of points to an Alipay account. start passes the redeemable
 * amount as the "integral" extra, and initView prefills the number field with it. confirm checks
 * the inputs and shows RedemptionPop, whose confirmation calls redeem. redeem submits through
 * UserRepository.apply, and on success it posts UpdateDynamicEvent and closes.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.widget.ConfirmPopup
import com.selbenex.seemore.widget.RedemptionPop
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_redemption_points.*

import org.greenrobot.eventbus.EventBus

/**
 * 功能：钻石积分兑换到支付宝
 */
class RedemptionPointsActivity : BaseActivity() {

    companion object {
        fun start(context: Context, integral: Int) {
            context.startActivity(Intent(context, RedemptionPointsActivity::class.java).putExtra("integral", integral))
        }
    }

    /**
     * 可兑换的积分，来自 /v1/svipIntegral/trade
     */
    private var integral = 0

    override fun getLayout(): Int = R.layout.activity_redemption_points

    override fun getProvider(): BaseTitleViewProvider = UniversalTitleProvider(this, "积分兑换") { finish() }

    override fun initView() {
        super.initView()
        needControlInput()
        // Without the extra the limit is 0, so every positive entry fails the limit check in
        // confirm.
        integral = intent.getIntExtra("integral", 0)
        integralText.text = "可兑换积分：$integral"
        numberEditor.setText(integral.toString())
        redemptionButton.setOnClickListener { confirm() }
    }

    private fun confirm() {
        val account = accountEditor.text.toString().trim()
        val name = nameEditor.text.toString().trim()
        // Text that is not a whole number becomes 0 and so hits the "enter points" toast rather
        // than failing.
        val num = numberEditor.text.toString().toIntOrNull() ?: 0
        // Checks run in order and only the first failure is shown; for example, with integral 500
        // and num 600 both fields filled gives the over-limit toast.
        when {
            account.isEmpty() -> ToastUtils.showShort("请输入支付宝账号")
            name.isEmpty() -> ToastUtils.showShort("请输入支付宝实名姓名")
            num <= 0 -> ToastUtils.showShort("请输入兑换积分")
            num > integral -> ToastUtils.showShort("兑换积分不能超过可兑换积分")
            else -> RedemptionPop(this, "支付宝账号：$account", "真实姓名：$name") { redeem(account, name, num) }.show()
        }
    }

    private fun redeem(account: String, name: String, num: Int) {
        showLoading()
        // The request carries the real name, the account, the logged-in user's id from AppUtil and
        // the chosen amount.
        UserRepository.apply(name, account, AppUtil.getUserId(), num)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun complete() {
                    dismissLoading()
                }

                override fun next(data: Any?) {
                    ToastUtils.showShort("兑换申请已提交")
                    // 刷新当前积分（伙伴中心由 UserEntity 事件更新）
                    EventBus.getDefault().post(UpdateDynamicEvent())
                    finish()
                }

                override fun error(error: Throwable) {
                    // 4012 与伙伴中心相同：弹出服务器给出的原因
                    if (error is BusinessException && error.code == 4012) {
                        ConfirmPopup(this@RedemptionPointsActivity, "提示", error.message ?: "").show()
                    } else {
                        showError(error)
                    }
                }
            })
    }
}
