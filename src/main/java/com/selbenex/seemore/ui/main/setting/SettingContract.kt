/*
 * Empty view and presenter contract for settings, adding nothing beyond the base types.
 */
package com.selbenex.seemore.ui.main.setting

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface SettingContract {

    interface SettingView : BaseView {
    }

    interface Presenter : BasePresenter {
    }
}
