/*
 * Loads the recharge plans from CodeRepository and passes each non-null page to the view's
 * setData, or sends errors to showError.
 */
package com.selbenex.seemore.ui.main.vip

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.VIPItemEntity
import com.selbenex.seemore.model.repository.CodeRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment

class VIPPresenter(private val mView: VIPContract.VIPView) : VIPContract.Presenter {
    override fun loadData() {
        // The request runs only when the view is an RxFragment, which gives the smart cast that
        // bindUntilEvent needs; any other view gets no data and no error.
        if(mView is RxFragment) {
            CodeRepository.vipRecharge()
                .compose(mView.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<BasePageEntity<VIPItemEntity>>() {
                    override fun next(data: BasePageEntity<VIPItemEntity>?) {
                        // Null pages are dropped, and the view keeps its previous plans.
                        if (data != null) {
                            mView.setData(data)
                        }
                    }

                    override fun error(error: Throwable) {
                        mView.showError(error)
                    }
                })
        }
    }

}
