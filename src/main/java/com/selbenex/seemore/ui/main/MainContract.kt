/*
 * Defines the contract between the main screen and its presenter: the view shows drawers, match
 * popups and gather-exit notices, and the presenter loads the user info, status and match profiles
 * and sends token and location updates.
 */
package com.selbenex.seemore.ui.main

import com.baidu.location.BDLocation
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface MainContract {
    interface MainView : BaseView {
        fun showLeftMenu()
        fun showRightContacts()
        fun onUserInfo()
        fun exitGather(reason: String)
        fun onMatchedUserInfo(userEntity: UserEntity, message: MatchingMessage)
    }

    interface Presenter : BasePresenter {
        fun getUserInfo()
        fun getStatus()
        fun updateToken()
        fun loadUserInfo(message: MatchingMessage)
        fun updateLocation(location: BDLocation)
    }
}
