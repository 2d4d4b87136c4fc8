/*
 * Makes a ScrollView whose height is limited by its measured width. Before the spec goes to the
 * superclass, a size above the limit is lowered while the mode is kept.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Height is capped at a 137:182 width-to-height ratio
        val height = widthSize * 182 / 137

        // Width 1080 caps the height at 1434. The mode is kept, and only the size is clamped.
        if (mode == MeasureSpec.EXACTLY && heightSize > height) {
            // The three checks are identical, so a size above the cap is clamped in any mode. For
            // example, a width of 720 gives a cap of 720 × 182 / 137, which truncates to 956.
            heightSize = height
        }
        if (mode == MeasureSpec.UNSPECIFIED && heightSize > height) {
            heightSize = height
        }
        if (mode == MeasureSpec.AT_MOST && heightSize > height) {
            heightSize = height
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(heightSize, mode)
        )
    }
}
