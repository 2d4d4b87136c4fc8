/*
 * Renders and stores the user's match preferences (shown gender, age range, distance or region
 * mode) and links to account screens. Preferences live in SPUtils under GENDER, MIN_AGE, MAX_AGE,
 * MAX_DISTANCE, RANGE_MODE and REGION. initSetting loads them once into the widgets and wires
 * seek-bar listeners that write back on each user drag. When a preference that affects matching
 * changes, an UpdateMatchEvent is posted on EventBus. Gender and region pickers report back
 * through onActivityResult, and the distance menu popup switches modes through
 * setRangeSelectionMode, with region mode limited to VIP users.
 */
package com.selbenex.seemore.ui.main.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.PopupWindow
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.enums.MainPageType
import com.selbenex.seemore.event.UpdateMatchEvent
import com.selbenex.seemore.listener.SimpleOnRangeChangedListener
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.ui.WebActivity
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.ui.changephonenumber.ConfirmPasswordActivity
import com.selbenex.seemore.ui.choosegender.ChooseGenderActivity
import com.selbenex.seemore.ui.forgetpassword.ForgetPasswordActivity
import com.selbenex.seemore.ui.push.PushActivity
import com.selbenex.seemore.ui.region.RegionActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.DisplayUtil
import com.selbenex.seemore.utils.RegionHelper
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.MenuPopup
import com.selbenex.seemore.widget.VipPopup
import com.selbenex.seemore.widget.titleview.MainTitleViewProvider
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.jaygoo.widget.RangeSeekBar
import kotlinx.android.synthetic.main.fragment_setting.*
import org.normerix.fropreject.util.goneOrShow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.SPUtils

class SettingFragment : BaseMVPFragment<SettingPresenter>(), SettingContract.SettingView {
    override fun getPresenter(): SettingPresenter {
        return SettingPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun initView() {
        // Registered here so initSetting can also receive a UserEntity posted on EventBus;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
        titleBar.setContentProvider(MainTitleViewProvider(context!!, MainPageType.SETTING))
        // If user info is already cached the settings are filled now; otherwise a later UserEntity
        // event triggers initSetting.
        AppUtil.getUserInfo()?.let {
            initSetting(it)
        }
        showMeDistance.setOnClickListener {
            // Flips the dropdown indicator; the popup's dismiss listener rotates it back to 0.
            triangle.rotationX = 180f
            changeShowDistance()
        }
        regionEditor.setOnClickListener {
            RegionActivity.start(this)
        }
        push.setOnClickListener {
            PushActivity.start(context!!)
        }
        password.setOnClickListener {
            ForgetPasswordActivity.start(context!!, getString(R.string.change_password))
        }
        phone.setOnClickListener {
            ConfirmPasswordActivity.start(context!!)
        }
        showMeGender.setOnClickListener {
            ChooseGenderActivity.start(this, genderText)
        }
        regionContainer.setOnClickListener {
            RegionActivity.start(this)
        }
        guide.setOnClickListener {
            WebActivity.start(context!!, "http://www.app.example/newbie/newbie.html", "新手指南")
        }
        logoutButton.setOnClickListener {
            logout()
        }
    }

    /**
     * Guards initSetting so values and listeners are applied only on the first call, whether it
     * comes from initView or from an event.
     */
    private var init = false

    /**
     * Current gender code, 0 or 1, passed to the gender picker and updated from its result.
     */
    private var genderText: Int = 0

    /**
     * Runs on the main thread because it touches views; once init is set, later calls return
     * immediately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initSetting(userInfo: UserEntity) {
        if (init) return
        init = true
        // With no stored GENDER the default is the opposite of the user's sex: sex 0 gives 1, and
        // any other sex gives 0.
        genderText = SPUtils.getInstance().getInt("GENDER", if (userInfo.sex == 0) 1 else 0)
        this.gender.text = when (genderText) {
            0 -> "女"
            1 -> "男"
            else -> ""
        }

        // Stored bounds default to 18 and 50, and 50 is labelled as open-ended.
        var minAge = SPUtils.getInstance().getInt("MIN_AGE", 18)
        var maxAge = SPUtils.getInstance().getInt("MAX_AGE", 50)
        ageSeekBar.setValue(minAge.toFloat(), maxAge.toFloat())
        // Argument order is max first, then min.
        modifyAgeSelectionText(maxAge, minAge)
        ageSeekBar.setOnRangeChangedListener(object : SimpleOnRangeChangedListener() {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Only user drags store values and relabel, so the setValue call above does not
                // write back.
                if (isFromUser) {
                    modifyAgeSelectionText(rightValue.toInt(), leftValue.toInt())
                    SPUtils.getInstance().put("MIN_AGE", leftValue.toInt())
                    SPUtils.getInstance().put("MAX_AGE", rightValue.toInt())
                }
            }

            // Matching is refreshed once per drag, on release, rather than on every intermediate
            // value.
            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                EventBus.getDefault().post(UpdateMatchEvent())
            }
        })
        var maxDistance = SPUtils.getInstance().getInt("MAX_DISTANCE", 100)
        // This slider carries a single value, read from leftValue; the default of 100 shows as
        // 100km+.
        this.rangeSeekBar.setValue(maxDistance.toFloat())
        modifyRangeSelectionText(maxDistance)
        this.rangeSeekBar.setOnRangeChangedListener(object : SimpleOnRangeChangedListener() {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                if (isFromUser) {
                    modifyRangeSelectionText(leftValue.toInt())
                    SPUtils.getInstance().put("MAX_DISTANCE", leftValue.toInt())
                }
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                EventBus.getDefault().post(UpdateMatchEvent())
            }
        })
        // Mode 0 matches by distance and mode 1 by a stored region, which is VIP only; the default
        // is 0.
        val rangeMode = SPUtils.getInstance().getInt("RANGE_MODE", 0)
        setRangeSelectionMode(rangeMode)
    }

    /**
     * Handles results from the gender and region pickers; a null Intent is ignored for both.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when {
            resultCode == Activity.RESULT_OK && requestCode == Constants.chooseGenderCode -> {
                val gender = data.getIntExtra("gender", -1)
                // A missing extra yields -1 and leaves the stored gender untouched.
                if (gender == -1) {
                    return
                }
                SPUtils.getInstance().put("GENDER", gender)
                EventBus.getDefault().post(UpdateMatchEvent())
                genderText = gender
                this@SettingFragment.gender.text = when (gender) {
                    0 -> "女"
                    1 -> "男"
                    else -> ""
                }

            }
            // The region result is matched by a custom result code, not RESULT_OK; a missing extra
            // stores -1.
            resultCode == Constants.result_region && requestCode == Constants.region -> {
                val regionId = data.getIntExtra("data", -1)
                regionEditor.text = RegionHelper.getRegionTextForSetting(regionId)
                SPUtils.getInstance().put("REGION", regionId)
                EventBus.getDefault().post(UpdateMatchEvent())
            }
        }
    }

    /**
     * Examples: 1 gives 1km, 37 gives 37km, and 100 or more gives 100km+.
     */
    private fun modifyRangeSelectionText(distance: Int) {
        range.text = if (distance == 1) {
            "1km"
        } else if (distance >= 100) {
            "100km+"
        } else {
            "${distance}km"
        }
    }

    /**
     * Examples: (50, 25) gives 25 - 50+, (30, 30) gives 30, and (40, 20) gives 20 - 40.
     */
    private fun modifyAgeSelectionText(maxAge: Int, minAge: Int) {
        age.text = if (maxAge == 50) {
            "$minAge - $maxAge+"
        } else {
            if (minAge == maxAge) {
                "$minAge"
            } else {
                "$minAge - $maxAge"
            }
        }
    }

    /**
     * Stores the mode and toggles the related widgets; both initSetting and the popup call it.
     */
    fun setRangeSelectionMode(mode: Int) {
        SPUtils.getInstance().put("RANGE_MODE", mode)
        rangeContainer.goneOrShow(mode == 1)
        regionContainer.goneOrShow(mode == 0)
        range.goneOrShow(mode == 1)
        // Leaving region mode clears REGION to -1, so the next switch to mode 1 derives the region
        // again from location.
        if (mode == 0) {
            SPUtils.getInstance().put("REGION", -1)
        } else {
            var region = SPUtils.getInstance().getInt("REGION", -1)
            if (region == -1) {
                // Falls back to the region of the last known location's district and saves it.
                region = RegionHelper.getRegionId(BaiduLocationManager.lastLocation?.district).toInt()
                SPUtils.getInstance().put("REGION", region)
            }
            regionEditor.text = RegionHelper.getRegionTextForSetting(region)
        }
        // The VIP icon is attached to the mode button only in mode 1.
        val icVipImg: Drawable? = if (mode == 1) context?.resources?.getDrawable(R.drawable.ic_vip) else null
        showMeDistance.text = if (mode == 0) "范围" else "匹配地区"
        showMeDistance.setCompoundDrawablesWithIntrinsicBounds(null, null, icVipImg, null)
    }

    /**
     * Built on first use because it needs a context. Choosing mode 1 needs svip or a nonzero
     * vipGrade; otherwise a VIP prompt appears and the mode stays unchanged.
     */
    private val distancePopup: MenuPopup by lazy {
        MenuPopup(context!!).apply {
            onClick = { mode ->
                if (mode == 0) {
                    setRangeSelectionMode(mode)
                } else {
                    if (AppUtil.getUserInfo()?.svip == true || AppUtil.getUserInfo()?.vipGrade != 0) {
                        setRangeSelectionMode(mode)
                    } else {
                        ConfirmPop(activity!!, "激活VIP", "漫游至其他地区匹配好友的功能仅对VIP用户开放", "去激活VIP", "确定", {
                            VipPopup(activity!!).show {

                            }
                        }).show()
                    }
                }
            }
            // Restores the indicator flipped by the showMeDistance click.
            setOnDismissListener(PopupWindow.OnDismissListener {
                triangle.rotationX = 0f
            })
        }
    }

    private fun changeShowDistance() {
        // Shown below the mode button, shifted left by 7dp.
        distancePopup.showAsDropDown(showMeDistance, -DisplayUtil.dip2px(context, 7f), 0)
    }

    @SuppressLint("CheckResult")
    private fun test() {
        UserRepository.test()
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                    }

                    override fun error(error: Throwable) {
                    }

                })
    }

    private fun logout() {
        AppUtil.logout(activity!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }
}
