/*
 * Contract for title bar content: getTitleViewContent builds the inner view and modifyTitleBar
 * styles the bar itself.
 */
package com.selbenex.seemore.widget.titleview

import android.view.View
import android.view.ViewGroup

abstract class BaseTitleViewProvider {

    abstract fun modifyTitleBar(titleBar: TitleView)
    abstract fun getTitleViewContent(parent: ViewGroup? = null): View
}
