/*
 * Shows a popup that lists VIP plans with the user's VIP status and diamond balance, and buys the
 * selected plan. show() displays it, stores the success callback and starts loadData, which fills
 * priceList and lets setView render the user info and check the first plan. Tapping a plan stores
 * its id and chooses diamond or cash payment by comparing the balance with the price. Cash goes
 * through PayPop, and both paths end in onRecharge. A finished purchase, whether from the Alipay
 * callback, a null server reply or a successful PayResultEvent, posts UpdateDynamicEvent, runs
 * onSuccess and dismisses.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.VipAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.bean.VIPItemEntity
import com.selbenex.seemore.event.PayResultEvent
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.repository.CodeRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.PayUtil
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipPopup(val activity: Activity) : BasePopup(activity) {

    private var onSuccess: (() -> Unit)? = null
    /**
     * Only onItemClick changes this, and the pay button reads it to choose between opening PayPop
     * and sending a DIAMONDS recharge directly.
     */
    private var type: Int = 0//用于判断支付方式,默认现金支付
    /**
     * Set by the adapter when it binds the checked row (the first plan after each load) and on each tap.
     */
    private var currentId: Long = -1//当前选中的vip套餐id
    private var priceList = arrayListOf<VIPItemEntity>()
    private val adapter by lazy { VipAdapter() }

    //支付pop
    private val payPop by lazy {
        // Created once on first use; the lambda reads currentId when the user picks a pay type, so
        // later plan taps are honoured.
        PayPop(activity) { payType ->
            onRecharge(currentId, payType)//购买vip套餐
        }
    }

    private var userInfo: UserEntity? = null

    init {

        // Registration is paired with the unregister in the dismiss listener below, so onPayResult
        // only receives events from construction until dismissal.
        EventBus.getDefault().register(this)//注册eventBus

        contentView = activity.layoutInflater.inflate(R.layout.pupup_vip, null)
        with(contentView) {
            //设置关闭按钮
            findViewById<ImageView>(R.id.closeButton).setOnClickListener {
                dismiss()
            }
            //设置权益
            val string = SpannableString("1.每日免费私语提升为10人次(普通用户为3人次)")
            // The end index is exclusive, so 11..13 colours the two characters "10".
            string.setSpan(ForegroundColorSpan(Color.parseColor("#fb536c")), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.privilege1).text = string

            val string1 = SpannableString("2.每日喜欢数提升为300次(普通用户为100次)")
            // Indices 10..13 colour the three characters "300".
            string1.setSpan(ForegroundColorSpan(Color.parseColor("#fb536c")), 10, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.privilege2).text = string1
            //设置vip套餐列表
            findViewById<RecyclerView>(R.id.vipRecycler).layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.vipRecycler).addItemDecoration(RecyclerSpace(13, -1))
            findViewById<RecyclerView>(R.id.vipRecycler).adapter = adapter
            // The balance comparison, for example a balance of 50.0 against a price of 68, picks
            // cash. A null userInfo counts as 0, so cash is chosen whenever no user info was
            // loaded.
            adapter.onItemClick = { any ->
                currentId = any.id
                findViewById<TextView>(R.id.payButton).text = if ((userInfo?.diamond
                                ?: 0.0) < any.money) {
                    type = 0
                    "现金支付"
                } else {
                    type = 1
                    "心钻支付"
                }
            }

            //设置支付按钮
            findViewById<TextView>(R.id.payButton).setOnClickListener {
                if (type == 0) {//现金支付
                    payPop.show()
                } else {//心钻支付
                    onRecharge(currentId, "DIAMONDS")
                }
            }

            // Read once here. If it is null, setView returns early and the plan list is never
            // shown.
            userInfo = AppUtil.getUserInfo()

            setOnDismissListener {
                EventBus.getDefault().unregister(this@VipPopup)//取消注册eventBus
            }
        }
    }

    //获取vip套餐列表
    private fun loadData() {
        // Failures are ignored, and a null page or null list leaves priceList and the view
        // unchanged.
        CodeRepository.vipRecharge().subscribe(object : MySubscriber<BasePageEntity<VIPItemEntity>>() {
            override fun next(data: BasePageEntity<VIPItemEntity>?) {
                data?.data?.let {
                    priceList.clear()
                    priceList.addAll(it)
                    setView()
                }
            }

            override fun error(error: Throwable) {}
        })
    }

    private fun setView() {
        // Both the user and at least one plan are needed before anything is rendered.
        if (userInfo == null || priceList.isEmpty()) return
        with(contentView) {

            userInfo?.let {
                //设置用户信息
                when (it.vipGrade) {
                    0 -> {
                        contentView.findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.image_general_user)
                        findViewById<TextView>(R.id.identity).text = "普通用户"
                        val drawable = ContextCompat.getDrawable(activity, R.drawable.ic_general_user)
                        findViewById<TextView>(R.id.identity).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        findViewById<TextView>(R.id.validityPeriod).text = "有效期：未激活"
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.image_vip_user)
                        findViewById<TextView>(R.id.identity).text = "VIP用户"
                        val drawable = ContextCompat.getDrawable(activity, R.drawable.ic_vip_user)
                        findViewById<TextView>(R.id.identity).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        // vipTime is split into days of 86,400,000 ms and rounded up. For example,
                        // 90,000,000 gives 1 day with a remainder of 3,600,000, so 2 days are
                        // shown. A vipGrade other than 0 or 1 leaves these views as they were.
                        val remainder = it.vipTime % (24 * 60 * 60 * 1000)
                        var day = it.vipTime / (24 * 60 * 60 * 1000)
                        if (remainder > 0)
                            day++
                        findViewById<TextView>(R.id.validityPeriod).text = "有效期：剩余${day}天"
                    }
                }

                //设置钻石余额
                findViewById<TextView>(R.id.balance).text = "您的心钻账户余额：${DecimalFormat("0.##").format(it.diamond)}钻"

                // Each load resets the selection so that only the first plan is checked.
                priceList.forEachIndexed { index, any ->
                    any.checked = index == 0
                }

                adapter.setNewData(priceList)
            }

        }
    }

    //购买vip套餐
    private fun onRecharge(id: Long, payType: String) {
        val payMethodType = payType
        UserRepository.recharge(id, payType).subscribe(object : MySubscriber<String>() {
            override fun next(data: String?) {
                //如果需要充值现金
                data?.let {
                    // Non-null data is handed to the chosen payment SDK. The WECHART branch is not
                    // finished here; onPayResult is the handler that finishes on a successful
                    // PayResultEvent. Any other pay type that returns data does nothing.
                    when (payMethodType) {
                        "ALIPAY" -> {
                            PayUtil.aliPay(activity, it) {
                                EventBus.getDefault().post(UpdateDynamicEvent())
                                onSuccess?.invoke()
                                dismiss()
                            }
                        }
                        "WECHART" -> {
                            PayUtil.getWxOrder(activity, it)
                        }
                    }
                } ?: let {
                    onSuccess?.invoke()
                    ToastUtils.showShort("支付成功")
                    EventBus.getDefault().post(UpdateDynamicEvent())
                    dismiss()
                }
            }

            override fun error(error: Throwable) {}
        })
    }

    /**
     * Delivered on the main thread, so dismiss and the callback touch views there. A false result
     * is ignored and the popup stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(result: PayResultEvent) {
        if (result.result) {
            EventBus.getDefault().post(UpdateDynamicEvent())
            onSuccess?.invoke()
            dismiss()
        }
    }

    /**
     * onSuccess is stored before loadData, and it can only fire after an asynchronous payment
     * reply anyway.
     */
    fun show(onSuccess: () -> Unit) {
        super.show()
        this.onSuccess = onSuccess
        loadData()
    }
}
