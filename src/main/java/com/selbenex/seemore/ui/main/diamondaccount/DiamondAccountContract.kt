/*
 * Pairs a loader for paged consumption records with a view that receives each page and a
 * completion signal.
 */
package com.selbenex.seemore.ui.main.diamondaccount

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.ConsumptionRecordEntity
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface DiamondAccountContract {
    interface Presenter : BasePresenter {
        fun loadList(page: Int)
    }

    interface DiamondAccountView : BaseView {
        /**
         * Called when a load finishes.
         */
        fun complete()

        fun setData(data: BasePageEntity<ConsumptionRecordEntity>)
    }
}
