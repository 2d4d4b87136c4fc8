/*
 * Pairs the register screen's callbacks for a sent code and a finished registration with the two
 * presenter actions the activity calls.
 */
package com.selbenex.seemore.ui.register

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface RegisterContract {

    interface RegisterView : BaseView {
        fun sendCodeSuccess()

        fun registerComplete()
    }

    interface Presenter : BasePresenter {
        fun sendCode(phone: String)

        fun register(phone: String, verificationCode: String, password: String)
    }
}
