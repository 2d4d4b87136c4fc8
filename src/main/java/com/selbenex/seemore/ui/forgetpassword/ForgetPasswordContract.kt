/*
 * Declares both sides of the password-reset flow: the reset and send-code requests the presenter
 * handles, and the success and failure callbacks the view receives for each.
 */
package com.selbenex.seemore.ui.forgetpassword

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface ForgetPasswordContract {

    interface Presenter : BasePresenter {
        fun resetPassword(phone: String, verificationCode: String, newPassword: String)
        fun sendCode(phone: String)
    }

    interface ForgetPasswordView : BaseView {
        fun resetSuccess()
        fun resetFailure()
        fun sendSuccess()
        fun sendFailure()
    }

}
