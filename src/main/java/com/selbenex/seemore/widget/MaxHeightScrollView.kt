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
        val wSize = MeasureSpec.getSize(widthMeasureSpec)
        // Height is capped at a 137:182 width-to-height ratio
        val height = wSize / 137 * 182

        // Integer division truncates before scaling. Width 1080 gives 1080/137 = 7, so the cap is
        // 1274, not 1435. Any width under 137 caps at 0. The mode is kept, and only the size is
        // clamped.
        if (mode == MeasureSpec.EXACTLY && heightSize > height) {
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
