/*
 * Base for fragments, requiring two conditions before any data work: the view must exist and
 * userVisibleHint must be true. Either event, view creation or a hint change, rechecks both
 * through visibleToUser. BaseView calls use a LoadingDialog on the child fragment manager and draw
 * the empty state over the fragment's root view.
 */
package com.selbenex.seemore.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.widget.LoadingDialog
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * 所有Fragment的基类：视图创建后依次调用 beforeInitView、initView；
 * 第一次对用户可见时调用 lazyLoadData，每次可见时调用 showToUser
 */
abstract class BasicFragment : RxFragment(), BaseView {

    private var viewCreated = false
    private var loaded = false
    private val loadingDialog by lazy { LoadingDialog() }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun beforeInitView() {}

    open fun lazyLoadData() {}

    open fun showToUser() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        beforeInitView()
        initView()
        viewCreated = true
        visibleToUser()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser()
    }

    override fun onDestroyView() {
        viewCreated = false
        super.onDestroyView()
    }

    private fun visibleToUser() {
        // A hint set before the view exists is ignored here and picked up when onViewCreated calls
        // this again.
        if (!viewCreated || !userVisibleHint) return
        // loaded is never reset, even when the view is destroyed, so a recreated view gets
        // showToUser but not lazyLoadData again.
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
        showToUser()
    }

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    override fun showLoading() {
        loadingDialog.show(childFragmentManager, R.string.loading)
    }

    override fun showUpload() {
        loadingDialog.show(childFragmentManager, R.string.uploading)
    }

    override fun dismissLoading() {
        loadingDialog.dismiss()
    }

    override fun showError(error: Throwable) {
        ToastUtils.showShort(error.message ?: "未知错误")
    }

    override fun showNoResult(image: Int, message: Int, retry: Boolean) {
        // If the root view is not a ViewGroup, the cast gives null and nothing is shown.
        showNoResultIn(view as? ViewGroup, image, message, retry)
    }
}
