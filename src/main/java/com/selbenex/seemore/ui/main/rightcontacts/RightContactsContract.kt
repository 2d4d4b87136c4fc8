/*
 * Empty view and presenter contract for right contacts, adding nothing beyond the base types.
 */
package com.selbenex.seemore.ui.main.rightcontacts

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface RightContactsContract {

    interface RightContactsView : BaseView {
    }

    interface Presenter : BasePresenter {
    }
}
