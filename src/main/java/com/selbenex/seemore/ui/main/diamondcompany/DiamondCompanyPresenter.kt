/*
 * Checks whether the user may redeem points by calling `UserRepository.trade` while a loading
 * indicator is shown. A success passes the returned amount to `canRedemption` as a whole number.
 * Business code 4012 is turned into `noRedemption` with the server's message, and any other
 * failure goes to `showError`.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment

class DiamondCompanyPresenter(val mView: DiamondCompanyContract.DiamondCompanyView)
    : DiamondCompanyContract.Presenter {
    override fun checkCanRedemption() {
        mView.showLoading()
        // The cast means the view must be an `RxFragment`; the request is dropped when that
        // fragment is destroyed.
        UserRepository.trade()
                .compose((mView as RxFragment).bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun complete() {
                        mView.dismissLoading()
                    }
                    override fun next(data: Any?) {
                        // The payload must be a `Double` or the cast throws, and `toInt` truncates
                        // it, so 99.9 becomes 99.
                        mView.canRedemption((data as Double).toInt())
                    }

                    override fun error(error: Throwable) {
                        if(error is BusinessException){
                            when(error.code){
                                // A null message becomes an empty string.
                                4012 -> mView.noRedemption(error.message ?: "")
                                else -> mView.showError(error)
                            }
                        }else mView.showError(error)
                    }
                })
    }
}
