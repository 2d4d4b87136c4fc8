/*
 * Contract views implement for loading, upload progress, dismissal, errors, and empty states.
 */
package com.selbenex.seemore.ui.base

interface BaseView {

    // 写一些base的方法
    fun showLoading()
    fun showUpload()
    fun dismissLoading()
    fun showError(error: Throwable)
    /**
     * retry defaults to false when omitted.
     */
    fun showNoResult(image: Int, message: Int, retry: Boolean = false)

}
