/*
 * A side-menu fragment that fills a user header from a UserEntity and turns clicks on its entries
 * into MenuType values for the onMenuClicked callback. User data arrives either through the
 * presenter calling setUserInfo or as a UserEntity posted on EventBus. An UpdateDynamicEvent asks
 * the presenter to reload it through getUserInfoDynamic. UnreadEvent and UpdateGiftReadEvent
 * toggle two badge icons, and the gift badge reads the four flags shared in GiftRedPointUtil.
 * EventBus delivery is limited to the span between initView and onDestroyView.
 */
package com.selbenex.seemore.ui.main.leftmenu

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.MenuType
import com.selbenex.seemore.event.UnreadEvent
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.event.UpdateGiftReadEvent
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.utils.GlideUtil
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.hideOrShow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeftMenuFragment : BaseMVPFragment<LeftMenuPresenter>(), LeftMenuContract.LeftMenuView, View.OnClickListener {

    /**
     * Set by the host; while it is null, onClick does nothing.
     */
    var onMenuClicked: ((menuType: MenuType) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_left_menu
    }

    override fun getPresenter(): LeftMenuPresenter {
        return LeftMenuPresenter(this)
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.vipStatus).setOnClickListener(this)
        view!!.findViewById<View>(R.id.mask).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.matchFriends).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.viewMessge).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.vipActivation).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.giftBox).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.cardActivation).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.diamondAccount).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.setting).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.diamondCompany).setOnClickListener(this)

        // Sizes the filler view to the status bar height so the menu content starts below it.
        view!!.findViewById<View>(R.id.statusFill).layoutParams.height = AppUtil.getStatusBarHeight(context!!)

        // Registered here and unregistered in onDestroyView. The subscribers below use `view!!`,
        // so events must stop arriving once the view is gone.
        EventBus.getDefault().register(this)
    }

    override fun setUserInfo(userInfo: UserEntity) {
        // The view is gone (destroyed or not yet created): nothing to show the user on.
        if (context == null || view == null) return
        GlideUtil.loadImage(context!!, BlurUtil.upCloudBlur(userInfo.photo), view!!.findViewById(R.id.menuBackground))
        GlideUtil.circleCrop(context!!, userInfo.photo, view!!.findViewById(R.id.userAvatar))
        view!!.findViewById<TextView>(R.id.userName).text = userInfo.nickName
        var drawable: Drawable?
        val vipStatus: String
        // svip takes precedence over vipGrade; only vipGrade exactly 1 counts as VIP, and any
        // other non-svip value falls to the not-activated branch.
        if (userInfo.svip) {
            drawable = ContextCompat.getDrawable(context!!, R.drawable.icon_diamond)
            view!!.findViewById<TextView>(R.id.vipStatus).isSelected = false
            vipStatus = "钻石伙伴"
        } else if (userInfo.vipGrade == 1) {
            drawable = ContextCompat.getDrawable(context!!, R.drawable.icon_vip)
            // Remaining VIP time in milliseconds, rounded up to whole days
            val vipTime = userInfo.vipTime
            // Example: vipTime 90000000 ms is one day of 86400000 plus 3600000, so vipTimeDay is
            // 1, hasRemainder is true and 2 days are shown; exactly 86400000 shows 1 day.
            val hasRemainder = vipTime % (24 * 60 * 60 * 1000) > 0
            val vipTimeDay = vipTime / (24 * 60 * 60 * 1000)
            vipStatus = "VIP剩余时长：${if (hasRemainder) {
                vipTimeDay + 1
            } else {
                vipTimeDay
            }}天"
            view!!.findViewById<TextView>(R.id.vipStatus).isSelected = false
        } else {
            drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_deactivation)
            // vipStatus is marked selected only in the not-activated branch; both other branches
            // reset it, because the same view is reused across calls.
            view!!.findViewById<TextView>(R.id.vipStatus).isSelected = true
            vipStatus = "VIP未激活"
        }

        view!!.findViewById<TextView>(R.id.vipStatus).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        view!!.findViewById<TextView>(R.id.vipStatus).text = vipStatus
        // The partner-center entry is shown only to svip users.
        view!!.findViewById<ImageView>(R.id.iconDiamondCompany).goneOrShow(!userInfo.svip)
        view!!.findViewById<TextView>(R.id.diamondCompany).goneOrShow(!userInfo.svip)
    }

    override fun onClick(v: View?) {
        onMenuClicked?.let {
            // A null view or an unlisted id falls back to UserInfo, the same result as the mask.
            val menuType = when (v?.id) {
                R.id.mask -> MenuType.UserInfo
                R.id.matchFriends -> MenuType.Home
                R.id.viewMessge -> MenuType.ViewMessage
                R.id.vipStatus -> {
                    // Reads the stored user from AppUtil rather than the one last shown; when no
                    // user is stored, the status entry leads to VIPActivation.
                    val userInfo = AppUtil.getUserInfo()
                    if (userInfo != null && userInfo.svip) {
                        MenuType.PartnerCenter
                    } else {
                        MenuType.VIPActivation
                    }
                }
                R.id.vipActivation -> MenuType.VIPActivation
                R.id.giftBox -> MenuType.GiftBox
                R.id.cardActivation -> MenuType.CardActivation
                R.id.diamondAccount -> MenuType.DiamondAccount
                R.id.setting -> MenuType.Settings
                R.id.diamondCompany -> MenuType.PartnerCenter
                else -> MenuType.UserInfo
            }
            it(menuType)
        }
    }

    /**
     * Any UserEntity posted on the bus refreshes the header on the main thread; the null checks in
     * setUserInfo cover a post that arrives after the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(userInfo: UserEntity) {
        setUserInfo(userInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(event: UpdateDynamicEvent) {
        // Reloads instead of updating directly; the presenter is expected to answer through
        // setUserInfo.
        mPresenter.getUserInfoDynamic()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unread(event: UnreadEvent) {
        // `view!!` depends on the unregister in onDestroyView; hideOrShow receives the negated
        // unread flag.
        view!!.findViewById<ImageView>(R.id.unread).hideOrShow(!event.unread)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGiftRed(event: UpdateGiftReadEvent) {
        // The event carries no data and only triggers a recheck; the badge depends on whether any
        // of the four shared flags is set.
        view!!.findViewById<ImageView>(R.id.newGift).hideOrShow(!(GiftRedPointUtil.newReceivedPoint || GiftRedPointUtil.newSentPoint || GiftRedPointUtil.oldReceivedPoint || GiftRedPointUtil.oldSentPoint))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this unregister, the subscribers above would keep receiving events and reach
        // `view!!` after the view is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
