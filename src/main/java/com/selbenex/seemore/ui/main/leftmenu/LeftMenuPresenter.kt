/*
 * Loads the user profile and its dynamic data through UserRepository and passes each non-null
 * result on. getUserInfo saves the profile through AppUtil, shows it in the view and posts it on
 * EventBus. getUserInfoDynamic only hands non-null data to AppUtil.updateDynamicData.
 */
package com.selbenex.seemore.ui.main.leftmenu

import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.AppUtil
import org.greenrobot.eventbus.EventBus

class LeftMenuPresenter(val mView: LeftMenuContract.LeftMenuView) : LeftMenuContract.Presenter{
    override fun getUserInfo() {
        UserRepository.getUserInfo()
                .subscribe(object : MySubscriber<UserEntity>() {
                    override fun next(data: UserEntity?) {
                        if (data != null) {
                            AppUtil.setUserInfo(data)
                            mView.setUserInfo(data)
                            // A sticky post keeps this latest UserEntity in EventBus, so a
                            // subscriber that registers later still receives it when it registers.
                            EventBus.getDefault().postSticky(data)
                        }
                    }

                    override fun error(error: Throwable) {

                    }
                })

    }

    override fun getUserInfoDynamic() {
        UserRepository.getUserInfoDynamic()
                .subscribe(object : MySubscriber<UserEntity>() {
                    override fun next(data: UserEntity?) {
                        if (data != null) {
                            AppUtil.updateDynamicData(data)
                        }
                    }

                    override fun error(error: Throwable) {

                    }
                })

    }
}
