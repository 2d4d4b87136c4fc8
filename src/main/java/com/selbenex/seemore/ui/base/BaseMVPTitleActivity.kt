/*
 * Titled MVP activities build the presenter and then the shared title layout with the subclass
 * content inside.
 */
package com.selbenex.seemore.ui.base

import com.selbenex.seemore.R
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import kotlinx.android.synthetic.main.activity_base.*

/**
 * 有标题的Activity继承这个基类
 */
abstract class BaseMVPTitleActivity<T: BasePresenter> : BasicActivity() {

    lateinit var mPresenter: T

    override fun initView() {
        // Unlike the other MVP bases, the presenter is created here at the start of initView, so
        // it is already set when getLayout and getProvider are called.
        mPresenter = getPresenter()
        setContentView(R.layout.activity_base)
        resetBaseLayoutContainer(getLayout())
        titleBar.setContentProvider(getProvider())
    }

    protected fun resetBaseLayoutContainer(layout: Int) {
        // Same steps as in BaseActivity: clear, then inflate with a null root, which drops the
        // inflated root's layout params.
        baseLayoutContainer.removeAllViews()
        baseLayoutContainer.addView(layoutInflater.inflate(layout, null))
    }

    abstract fun getPresenter(): T

    abstract fun getProvider(): BaseTitleViewProvider
}
