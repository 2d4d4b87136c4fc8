/*
 * Creates the presenter in beforeInitView so it exists before view setup; only subclasses can
 * reassign it.
 */
package com.selbenex.seemore.ui.base

abstract class BaseMVPFragment<T: BasePresenter> : BasicFragment(){

    lateinit var mPresenter: T
        protected set

    override fun beforeInitView() {
        super.beforeInitView()
        mPresenter = getPresenter()
    }

    abstract fun getPresenter(): T
}
