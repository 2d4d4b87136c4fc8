/*
 * Presenter that keeps a reference to its view but defines no behaviour of its own.
 */
package com.selbenex.seemore.ui.main.rightcontacts

class RightContactsPresenter(private val mView: RightContactsContract.RightContactsView) : RightContactsContract.Presenter {
}
