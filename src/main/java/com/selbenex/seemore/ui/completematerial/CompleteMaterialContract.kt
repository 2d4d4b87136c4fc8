/*
 * Defines how the profile-completion screen and its presenter talk: image upload and profile save
 * requests, and the success or failure callbacks for each.
 */
package com.selbenex.seemore.ui.completematerial

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface CompleteMaterialContract {
    interface Presenter : BasePresenter {
        fun uploadImage(path: String, userId: String)

        /**
         * The activity passes sex as 0 or 1 and birthday as its MM/dd/yyyy text.
         */
        fun updateUserInfo(avatar: String, nickname: String, sex: Int, birthday: String)
    }

    interface CompleteMaterialView : BaseView {

        fun uploadImageFailure()

        fun uploadImageSuccess(url: String)

        fun updateUserInfoSuccess()

        fun updateUserInfoFailure()
    }
}
