/*
 * Declares the left-menu MVP pair: the view receives a UserEntity through setUserInfo, and the
 * presenter offers two user-info loads, getUserInfo and getUserInfoDynamic.
 */
package com.selbenex.seemore.ui.main.leftmenu

import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface LeftMenuContract {

    interface LeftMenuView : BaseView {
        fun setUserInfo(userInfo: UserEntity)
    }

    interface Presenter : BasePresenter {
        fun getUserInfo()

        fun getUserInfoDynamic()
    }
}
