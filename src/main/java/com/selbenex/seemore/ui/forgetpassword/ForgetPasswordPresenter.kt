/*
 * Presenter for the password-reset screen: it turns the view's reset and send-code requests into
 * AuthRepository calls and reports each result through the view's callbacks. Both calls run only
 * when the view is an RxAppCompatActivity, and each stream is bound to that activity so it stops
 * when the activity is destroyed.
 */
package com.selbenex.seemore.ui.forgetpassword

import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ForgetPasswordPresenter(private val mView: ForgetPasswordContract.ForgetPasswordView) : ForgetPasswordContract.Presenter {

    override fun resetPassword(phone: String, verificationCode: String, newPassword: String) {
        if (mView is RxAppCompatActivity) {
            mView.run {
                // forgetPassword receives phone, newPassword, verificationCode, which is not this
                // method's parameter order.
                AuthRepository.forgetPassword(phone, newPassword, verificationCode)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : MySubscriber<String>() {
                            // Any emitted value, including null, counts as success; the body is
                            // not inspected.
                            override fun next(data: String?) {
                                mView.resetSuccess()
                            }

                            override fun error(error: Throwable) {
                                // The generic error is shown before the specific failure callback,
                                // so the view handles both.
                                error.run {
                                    mView.showError(this)
                                    mView.resetFailure()
                                }
                            }
                        })
            }
        }
    }

    override fun sendCode(phone: String) {
        if (mView is RxAppCompatActivity) {
            mView.run {
                // The code is requested with the fixed type "FORGET".
                AuthRepository.getVerificationCode(phone, "FORGET")
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : MySubscriber<String>() {
                            override fun next(data: String?) {
                                mView.sendSuccess()
                            }

                            override fun error(error: Throwable) {
                                error.run {
                                    mView.showError(this)
                                    mView.sendFailure()
                                }
                            }
                        })
            }
        }
    }

}
