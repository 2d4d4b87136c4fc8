/*
 * Marker type with no members, used as the presenter bound in the MVP base classes.
 */
package com.selbenex.seemore.ui.base

interface BasePresenter {
    // 写一些Presenter中通用方法
}
