/*
 * Turns the activity's code and register requests into AuthRepository calls and sends each outcome
 * back to the view. Each stream is bound to the view's lifecycle until DESTROY, so it ends when
 * the activity is destroyed. Both methods do nothing when the view is not an RxAppCompatActivity.
 * Success calls sendCodeSuccess or registerComplete, errors go to showError, and completion
 * dismisses the loading indicator.
 */
package com.selbenex.seemore.ui.register

import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class RegisterPresenter(private val mView: RegisterContract.RegisterView) : RegisterContract.Presenter {
    override fun sendCode(phone: String) {
        if (mView is RxAppCompatActivity) {
            // The smart cast from the check above is what allows calling bindUntilEvent on mView.
            AuthRepository.getVerificationCode(phone, "REGIST")
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<String>() {
                    override fun complete() {
                        mView.dismissLoading()
                    }

                    override fun next(data: String?) {
                        mView.sendCodeSuccess()
                    }

                    override fun error(error: Throwable) {
                        mView.showError(error)
                    }
                })
        }
    }

    override fun register(phone: String, verificationCode: String, password: String) {
        if (mView is RxAppCompatActivity) {
            // AuthRepository.register takes the password before the code, so the arguments go in a
            // different order from this method's own parameters.
            AuthRepository.register(phone, password, verificationCode)
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<String>() {
                    override fun complete() {
                        mView.dismissLoading()
                    }

                    override fun next(data: String?) {
                        mView.registerComplete()
                    }

                    override fun error(error: Throwable) {
                        mView.showError(error)
                    }
                })
        }
    }
}
