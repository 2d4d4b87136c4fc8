/*
 * Shows the member center: a header with the user's VIP grade, validity and diamond balance, a
 * two-column grid of recharge plans, and a pay button. Plans arrive from the presenter through
 * setData, and the user arrives from AppUtil or from EventBus. setView draws only once both are
 * present, so whichever arrives last renders the screen. Picking a plan stores its id and chooses
 * between the payment popup and a diamond payment. onRecharge sends either choice to
 * UserRepository and handles the reply by pay type.
 */
package com.selbenex.seemore.ui.main.vip

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.VipAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.bean.VIPItemEntity
import com.selbenex.seemore.enums.MainPageType
import com.selbenex.seemore.event.PayResultEvent
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.PayUtil
import com.selbenex.seemore.widget.PayPop
import com.selbenex.seemore.widget.RecyclerSpace
import com.selbenex.seemore.widget.titleview.MainTitleViewProvider
import com.trello.rxlifecycle2.android.FragmentEvent

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_vip.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VIPFragment : BaseMVPFragment<VIPPresenter>(), VIPContract.VIPView {
    /**
     * 0 means a tap opens the payment popup and 1 means a tap pays from the diamond balance; each
     * plan click sets it, and it stays 0 until the first click.
     */
    private var type = 0
    private var userInfo: UserEntity? = null
    /**
     * Id of the last clicked plan, read when the pay button or the popup fires; it stays -1 until
     * a plan is clicked.
     */
    var currentId = -1L

    /**
     * Holds the latest page of plans; setData replaces its contents and setView hands the list to
     * the adapter.
     */
    private var priceList = ArrayList<VIPItemEntity>()
    private val adapter by lazy {
        VipAdapter()
    }

    /**
     * Built on first show, so the activity must be attached by then; the pay type chosen in the
     * popup goes to onRecharge together with the currentId at that moment.
     */
    private val payPop by lazy {
        PayPop(activity!!) {
            onRecharge(currentId, it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun initView() {
        // Paired with unregister in onDestroyView, as initView runs for each new view.
        EventBus.getDefault().register(this)

        titleBar.setContentProvider(MainTitleViewProvider(context!!, MainPageType.MEMBER_CENTER))

        val privilegeText1 = SpannableString("1.每日免费私语提升为10人次(普通用户为3人次)")
        // Indexes 11 to 13, end exclusive, color the two characters "10" in the text above.
        privilegeText1.setSpan(
            ForegroundColorSpan(Color.parseColor("#fb536c")),
            11,
            13,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privilege1.text = privilegeText1

        val privilegeText2 = SpannableString("2.每日喜欢数提升为300次(普通用户为100次)")
        // Indexes 10 to 13 color the three characters "300"; these offsets must move whenever the
        // text changes.
        privilegeText2.setSpan(
            ForegroundColorSpan(Color.parseColor("#fb536c")),
            10,
            13,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privilege2.text = privilegeText2

        vipRecycler.layoutManager = GridLayoutManager(context!!, 2, GridLayoutManager.VERTICAL, false)
        vipRecycler.addItemDecoration(RecyclerSpace(13, Color.WHITE))
        vipRecycler.adapter = adapter
        // Compares the balance with the plan price: with 50.0 diamonds, a 30.0 plan sets type 1
        // and a 68.0 plan sets type 0. A missing user counts as 0.0 diamonds, so any plan with a
        // positive price gets type 0.
        adapter.onItemClick = {
            currentId = it.id
            payButton.text = if ((userInfo?.diamond ?: 0.0) < it.money) {
                type = 0
                "现金支付"
            } else {
                type = 1
                "心钻支付"
            }
        }

        payButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the diamond path shows loading here; onRecharge's complete or error
                // dismisses it, and so does onPayResult.
                if (type == 0) {
                    payPop.show()
                } else {
                    showLoading()

                    onRecharge(currentId, "DIAMONDS")
                }
            }
        })
    }

    override fun lazyLoadData() {
        loadData()
    }

    override fun getPresenter(): VIPPresenter {
        return VIPPresenter(this)
    }

    override fun setUserInfo(userInfo: UserEntity) {
        this.userInfo = userInfo
        setView()
    }

    /**
     * Receives UserEntity posts on the main thread, so account updates made elsewhere redraw the
     * header while this fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(userInfo: UserEntity) {
        this.userInfo = userInfo
        setView()
    }

    private fun setView() {
        // Called from setUserInfo, refreshUserInfo, setData and showToUser; it returns early until
        // both the user and at least one plan are present.
        if (this.userInfo == null || priceList.isEmpty()) {
            return
        }

        // Grades other than 0 and 1 leave the header images and texts as they were.
        when (userInfo?.vipGrade) {
            0 -> {
                bg.setImageResource(R.drawable.image_general_user)
                identity.text = "普通用户"
                identity.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_general_user),
                    null,
                    null,
                    null
                )
                validityPeriod.text = "有效期：未激活"
            }
            1 -> {
                bg.setImageResource(R.drawable.image_vip_user)
                identity.text = "VIP用户"
                identity.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.drawable.ic_vip_user),
                    null,
                    null,
                    null
                )

                // remaining VIP time in ms, rounded up to whole days
                val vipTime = userInfo?.vipTime ?: 0L
                // With 86,400,000 ms per day, a vipTime of 129,600,000 gives 1 whole day plus a
                // remainder of 43,200,000, so 2 days are shown; exactly 86,400,000 shows 1.
                val remainingTime = vipTime % (24 * 60 * 60 * 1000)
                var days = vipTime / (24 * 60 * 60 * 1000)
                if (remainingTime > 0) {
                    days++
                }

                validityPeriod.text = "有效期：剩余${days}天"
            }
        }

        // The pattern drops trailing zeros, so 10.0 shows as 10 and 12.50 shows as 12.5.
        balance.text = "您的心钻账户余额：${DecimalFormat("0.##").format(userInfo?.diamond ?: 0)}钻"

        // Each render marks only the first plan as checked and overwrites any earlier checked
        // state in the list.
        priceList.forEachIndexed { index, vipItemEntity ->
            vipItemEntity.checked = index == 0
        }

        adapter.setNewData(priceList)
    }

    override fun setData(data: BasePageEntity<VIPItemEntity>) {
        priceList.clear()
        priceList.addAll(data.data)

        setView()
    }

    /**
     * The cached user is applied first, and the presenter then fetches the plans, so the screen
     * renders once the plans arrive.
     */
    private fun loadData() {
        AppUtil.getUserInfo()?.let {
            setUserInfo(it)
        }

        mPresenter.loadData()
    }

    fun onRecharge(id: Long, payType: String) {
        // The request is disposed when the fragment is destroyed, so none of the callbacks below
        // run after that.
        UserRepository.recharge(id, payType)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<String?>() {
                override fun complete() {
                    dismissLoading()
                }

                override fun next(data: String?) {
                    // A non-null reply is passed to the payment matching payType, and any other
                    // pay type ignores it. A null reply counts as a finished payment: a toast is
                    // shown and UpdateDynamicEvent is posted.
                    data?.let {
                        when (payType) {
                            "ALIPAY" -> PayUtil.aliPay(activity, data) {
                                EventBus.getDefault().post(UpdateDynamicEvent())
                            }
                            "WECHART" -> {
                                PayUtil.getWxOrder(activity, data)
                            }
                        }
                    } ?: run {
                        ToastUtils.showShort("支付成功")
                        EventBus.getDefault().post(UpdateDynamicEvent())
                    }
                }

                override fun error(error: Throwable) {
                    dismissLoading()
                    showError(error)
                }
            })
    }

    override fun showToUser() {
        // Posts through the view, so nothing runs if no view exists; after 500 ms it redraws and
        // posts UpdateDynamicEvent.
        view?.postDelayed({
            setView()

            EventBus.getDefault().post(UpdateDynamicEvent())
        }, 500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(result: PayResultEvent) {
        dismissLoading()

        // Loading is dismissed for every result, but UpdateDynamicEvent is posted only for a
        // successful one.
        if (result.result) {
            EventBus.getDefault().post(UpdateDynamicEvent())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }
}
