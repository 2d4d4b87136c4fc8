/*
 * Logs a user in by sending the credentials and optional location to AuthRepository, then connects
 * to RongIMClient with the returned token. Control flows from the authentication result, which
 * stores USER_ID and calls imConnect, to the IM callbacks, which report loginSuccess or
 * loginFailure to the view. Authentication errors are split by business code. The request is bound
 * to the activity's DESTROY event, so the view must be an RxAppCompatActivity.
 */
package com.selbenex.seemore.ui.login

import com.baidu.location.BDLocation
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.RegionHelper
import com.orhanobut.logger.Logger
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.rong.imlib.RongIMClient

class LoginPresenter(private val mView: LoginContract.LoginView) : LoginContract.Presenter {

    override fun login(username: String, password: String, location: BDLocation?) {
        // If the view is not an RxAppCompatActivity, login returns without sending a request or
        // calling back the view.
        if (mView is RxAppCompatActivity) {
            // When location is null, a null district goes to getRegionId, and null latitude and
            // longitude go to authentication.
            val cityId = RegionHelper.getRegionId(location?.district)
            AuthRepository.authentication(username, password, location?.latitude, location?.longitude, cityId)
                    .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : MySubscriber<LoginResultEntity>() {
                        override fun next(data: LoginResultEntity?) {
                            // A null result is ignored, so the view gets no callback.
                            if (data != null) {
                                // USER_ID is stored before the IM connection, so it stays stored
                                // even if imConnect later fails.
                                SPUtils.getInstance().put("USER_ID", data.userId)
                                imConnect(data.token)
                            }
                        }

                        override fun error(error: Throwable) {
                            // Codes 9974, 9973 and 4001 are passed to loginFailure without
                            // dismissLoading here. Any other error, including non-business ones,
                            // dismisses loading and shows the error.
                            if (error is BusinessException && error.code == 9974) {
                                mView.loginFailure(error.code)
                            } else if (error is BusinessException && error.code == 9973) {
                                mView.loginFailure(error.code)
                            } else if (error is BusinessException && error.code == 4001) {
                                mView.loginFailure(error.code)
                            } else {
                                mView.dismissLoading()
                                mView.showError(error)
                            }
                        }
                    })
        }
    }

    private fun imConnect(token: String) {
        RongIMClient.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                // Success is reported only after the IM connection succeeds, not when
                // authentication returns.
                mView.loginSuccess()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                // IM failures report 0 rather than a business code.
                mView.loginFailure(0)
                Logger.e(errorCode?.message ?: "")
            }

            override fun onTokenIncorrect() {
                mView.loginFailure(0)
                // Of the IM failure callbacks, only the incorrect-token one also dismisses
                // loading.
                mView.dismissLoading()
            }
        })
    }

}
