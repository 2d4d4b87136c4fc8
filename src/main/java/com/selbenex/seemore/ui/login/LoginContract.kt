/*
 * Pairs the login screen with its presenter: login takes credentials and an optional location, and
 * results return through loginSuccess or loginFailure.
 */
package com.selbenex.seemore.ui.login

import com.baidu.location.BDLocation
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

/**
@description : 登录契约类
 */

interface LoginContract {

    interface LoginView : BaseView {
        fun loginSuccess()

        fun loginFailure(code: Int)
    }

    interface Presenter : BasePresenter {
        fun login(username: String, password: String, location: BDLocation?)
    }
}
