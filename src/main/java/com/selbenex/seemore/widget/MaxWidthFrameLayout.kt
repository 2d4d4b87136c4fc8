/*
 * Makes a FrameLayout whose width can be limited by `maxWidth`, given in dp. The width it works
 * out is always passed on with EXACTLY mode.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.blankj.utilcode.util.SizeUtils

class MaxWidthFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Given in dp, with -1 meaning no limit. Setting it remeasures the layout.
     */
    var maxWidth: Int = -1
        set(value) {
            field = value
            this.requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(measureWidth(widthMeasureSpec), MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }

    private fun measureWidth(measureSpec: Int): Int {
        var specWidth = MeasureSpec.getSize(measureSpec)
        // For example, a `maxWidth` of 300 at a density of 3 gives 900 px.
        val realMaxWidth = if (maxWidth != -1) SizeUtils.dp2px(maxWidth.toFloat()) else 0
        val specMode = MeasureSpec.getMode(measureSpec)
        // An EXACTLY width from the parent is kept as it is. With AT_MOST, the smaller of the
        // limit and the parent's size is used, so a parent size of 1080 and a limit of 900 px
        // gives 900.
        if (specMode != MeasureSpec.EXACTLY) {
            if (specMode == MeasureSpec.AT_MOST) {
                if (maxWidth != -1) {
                    specWidth = Math.min(realMaxWidth, specWidth)
                }
            } else {
                // With UNSPECIFIED, the width becomes the limit in px, or 0 when no `maxWidth` is
                // set.
                specWidth = realMaxWidth
            }
        }
        return specWidth
    }
}
