/*
 * Untitled activities create their presenter in beforeInitView and set their own layout directly,
 * without the base title layout.
 */
package com.selbenex.seemore.ui.base

/**
 * 无标题的Activity继承这个基类
 */
abstract class BaseMVPNoTitleActivity<T: BasePresenter> : BasicActivity() {

    lateinit var mPresenter: T

    override fun beforeInitView() {
        super.beforeInitView()
        mPresenter = getPresenter()
    }

    override fun initView() {
        // The subclass layout becomes the whole content view, so no titleBar exists here.
        setContentView(getLayout())
    }

    abstract fun getPresenter(): T
}
