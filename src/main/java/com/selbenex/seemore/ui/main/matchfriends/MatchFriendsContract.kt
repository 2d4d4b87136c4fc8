/*
 * Declares an empty view interface and an empty presenter interface on top of BaseView and
 * BasePresenter.
 */
package com.selbenex.seemore.ui.main.matchfriends

import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface MatchFriendsContract {
    interface MatchFriendsView : BaseView {

    }

    interface Presenter : BasePresenter {

    }
}
