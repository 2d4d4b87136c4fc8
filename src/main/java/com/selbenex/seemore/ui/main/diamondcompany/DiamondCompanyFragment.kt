/*
 * Shows the diamond partner center screen, with clickable tiles that open the points details,
 * invite, code manager, downline and rules screens. The redemption button asks the presenter for a
 * check, and the presenter answers through `noRedemption` or `canRedemption`. The current points
 * and the start date are filled in from `UserEntity` events received on the main thread. The menu
 * icon does not open the drawer here; it posts an `OpenDrawerEvent` on the event bus.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.ui.WebActivity
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.widget.ConfirmPopup
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider

import kotlinx.android.synthetic.main.fragment_diamon_company.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiamondCompanyFragment : BaseMVPFragment<DiamondCompanyContract.Presenter>(), DiamondCompanyContract.DiamondCompanyView {

    /**
     * Passes this fragment as the view, and the presenter casts it to `RxFragment` to bind
     * requests to the fragment's lifecycle.
     */
    override fun getPresenter(): DiamondCompanyContract.Presenter = DiamondCompanyPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_diamon_company

    override fun initView() {
        // Registered here and unregistered in onDestroyView, so refreshUserInfo gets UserEntity posts
        // while the view lives.
        EventBus.getDefault().register(this)
        titleBar.setContentProvider(UniversalTitleProvider(context!!, "钻石伙伴中心")
        { EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu)) }
                .apply { setLeftIcon(R.drawable.ic_menu) })
        // The title bar background is made transparent.
        titleBar.background = ColorDrawable(Color.TRANSPARENT)
        integralDetailContainer.setOnClickListener {
            PointsDetailsActivity.start(this@DiamondCompanyFragment)
        }
        redemptionPoints.setOnClickListener {
            // The result comes back through `noRedemption` or `canRedemption`, not as a return
            // value.
            mPresenter.checkCanRedemption()
        }

        inviteNewContainer.setOnClickListener {
            InviteActivity.start(this@DiamondCompanyFragment)
        }
        codeManagerContainer.setOnClickListener {
            CodeManagerActivity.start(this@DiamondCompanyFragment)
        }
        inviteNewDiamondCompanyContainer.setOnClickListener {
            InviteDownLineActivity.start(this@DiamondCompanyFragment)
        }
        integralRulerContainer.setOnClickListener {
            // The rules page is loaded from a file bundled in the app's assets.
            WebActivity.start(context!!, "file:///android_asset/www/score.html", "积分规则")
        }
    }

    override fun noRedemption(message: String) {
        // Requires the fragment to be attached to an activity, because `activity!!` throws
        // otherwise.
        ConfirmPopup(activity!!, "提示", message).show()
    }

    override fun canRedemption(integral: Int) {
        // The point count from the presenter is passed on to the redemption screen.
        RedemptionPointsActivity.start(context!!, integral)
    }

    override fun showToUser() {
        // Nothing is posted if the view is already gone, and the event is sent 500 ms after the
        // call.
        view?.postDelayed({
            EventBus.getDefault().post(UpdateDynamicEvent())
        }, 500)
    }

    /**
     * Runs on the main thread, so the text views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(userInfo : UserEntity){
        currentIntegral.text = "当前钻石积分：${userInfo.integral}"
        effectiveDate.text = "身份生效日期：${userInfo.svipStartTime}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the `register` call in `initView`.
        EventBus.getDefault().unregister(this)
    }
}
