/*
 * Pairs a view that is told either a refusal message or a point count with a presenter that runs
 * the redemption check.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface DiamondCompanyContract{
    interface DiamondCompanyView : BaseView{
        fun noRedemption(message: String)
        fun canRedemption(integral: Int)
    }
    interface Presenter : BasePresenter{
        fun checkCanRedemption()
    }
}
