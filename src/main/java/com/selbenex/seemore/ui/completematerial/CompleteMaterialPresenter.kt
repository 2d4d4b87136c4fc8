/*
 * Presenter for the profile-completion screen: it uploads a chosen image and submits avatar,
 * nickname, sex and birthday, and reports each outcome back to the view. The upload result comes
 * through a callback from UploadUtil, where a non-empty string counts as success. The profile
 * update goes through UserRepository as an Rx stream tied to the activity lifecycle. On success it
 * stores the returned token and user id in SharedPreferences before notifying the view.
 */
package com.selbenex.seemore.ui.completematerial

import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.UploadUtil
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.io.File

class CompleteMaterialPresenter(private val mView: CompleteMaterialContract.CompleteMaterialView) : CompleteMaterialContract.Presenter {

    override fun uploadImage(path: String, userId: String) {
        val file = File(path)
        // The callback dismisses loading before it branches, so the loading state is cleared on
        // both success and failure.
        UploadUtil.upload(file, userId) {
            mView.dismissLoading()
            if (it.isNotEmpty()) {
                mView.uploadImageSuccess(it)
            } else {
                mView.uploadImageFailure()
            }
        }
    }

    override fun updateUserInfo(avatar: String, nickname: String, sex: Int, birthday: String) {
        mView.showLoading()
        // The smart cast to RxAppCompatActivity gives access to bindUntilEvent inside run; for any
        // other view type no request is made.
        if (mView is RxAppCompatActivity) {
            mView.run {
                // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so
                // no callback reaches a destroyed view.
                UserRepository.completeUserInfo(avatar, nickname, sex, birthday)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : MySubscriber<JsonObject>() {
                            override fun next(data: JsonObject?) {
                                // Success is reported only for a non-null body, and each key is
                                // stored only if present, so a body with neither key still counts
                                // as success.
                                data?.let {
                                    if (data.has("token")) {
                                        SPUtils.getInstance().put("IM_TOKEN", data.get("token").asString)
                                    }
                                    if (data.has("userId")) {
                                        SPUtils.getInstance().put("USER_ID", data.get("userId").asString)
                                    }
                                    mView.updateUserInfoSuccess()
                                }
                            }

                            override fun error(error: Throwable) {
                                mView.updateUserInfoFailure()
                                mView.showError(error)
                            }
                        })
            }
        }
    }

}
