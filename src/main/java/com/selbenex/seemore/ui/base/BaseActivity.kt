/*
 * Gives titled screens a shared base layout: the subclass's layout is inflated into its container,
 * and the title bar takes the subclass's provider.
 */
package com.selbenex.seemore.ui.base

import com.selbenex.seemore.R
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import kotlinx.android.synthetic.main.activity_base.*

/**
 * 有标题的Activity继承这个基类
 */
abstract class BaseActivity : BasicActivity() {

    override fun initView() {
        setContentView(R.layout.activity_base)
        // setContentView must run first, since baseLayoutContainer and titleBar come from
        // activity_base.
        resetBaseLayoutContainer(getLayout())
        titleBar.setContentProvider(getProvider())
    }

    protected fun resetBaseLayoutContainer(layout: Int) {
        // Clearing the container first lets a later call swap the content instead of stacking it.
        // Inflating with a null root drops the layout params of the inflated root.
        baseLayoutContainer.removeAllViews()
        baseLayoutContainer.addView(layoutInflater.inflate(layout, null))
    }

    abstract fun getProvider(): BaseTitleViewProvider
}
