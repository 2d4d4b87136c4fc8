/*
 * Pairs the VIP screen with its presenter: the presenter's loadData fetches plans that come back
 * through setData, and setUserInfo supplies the account.
 */
package com.selbenex.seemore.ui.main.vip

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.bean.VIPItemEntity
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface VIPContract {
    interface VIPView : BaseView {
        fun setUserInfo(userInfo: UserEntity)
        fun setData(data: BasePageEntity<VIPItemEntity>)
    }
    interface Presenter : BasePresenter {
        fun loadData()
    }
}
