/*
 * Loads one page of consumption records and passes the outcome to the view: data through setData,
 * failures through showError, and the end through complete. The request is bound to the fragment's
 * DESTROY event, so the view must be an RxFragment.
 */
package com.selbenex.seemore.ui.main.diamondaccount

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.ConsumptionRecordEntity
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment
import org.greenrobot.eventbus.EventBus

class DiamondAccountPresenter(private val mView: DiamondAccountContract.DiamondAccountView) :
    DiamondAccountContract.Presenter {
    override fun loadList(page: Int) {
        // Every load, including load-more, posts UpdateDynamicEvent before the request starts.
        EventBus.getDefault().post(UpdateDynamicEvent())
        UserRepository.consumptionRecord(page).compose((mView as RxFragment).bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<BasePageEntity<ConsumptionRecordEntity>>() {
                // This page parameter is the response body, not the page number.
                override fun next(page: BasePageEntity<ConsumptionRecordEntity>?) {
                    page?.let {
                        mView.setData(it)
                    }
                }

                override fun error(throwable: Throwable) {
                    mView.showError(throwable)
                }

                override fun complete() {
                    mView.complete()
                }

            })
    }
}
