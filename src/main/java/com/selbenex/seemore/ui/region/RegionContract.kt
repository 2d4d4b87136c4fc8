/*
 * Pairs the region screen's presenter and view types; neither adds members to its base.
 */
package com.selbenex.seemore.ui.region

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface RegionContract {

    interface Presenter : BasePresenter

    interface RegionView : BaseView

}
