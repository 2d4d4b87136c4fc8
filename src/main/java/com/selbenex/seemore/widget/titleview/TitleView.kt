/*
 * Frame that hosts one title provider at a time, padded at the top by the status bar height so the
 * content sits below it.
 */
package com.selbenex.seemore.widget.titleview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.utils.AppUtil

class TitleView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        setPadding(0, AppUtil.getStatusBarHeight(context), 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ){
        setPadding(0, AppUtil.getStatusBarHeight(context), 0, 0)
    }

    private var contentProvider: BaseTitleViewProvider? = null

    /**
     * Clears the old content, then adds the provider's view at full width and 37dp high before the
     * provider restyles the bar, so a background set in modifyTitleBar is the one shown.
     */
    fun setContentProvider(value: BaseTitleViewProvider?) {
            removeAllViews()
            val params = LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(37f))
            addView(value?.getTitleViewContent(this), params)
            value?.modifyTitleBar(this)
            contentProvider = value
        }
}
