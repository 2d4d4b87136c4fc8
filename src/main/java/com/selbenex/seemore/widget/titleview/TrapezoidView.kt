/*
 * Draws a filled tab outline whose sides flare outward at the bottom, sized from its own measured
 * width and height. onMeasure stores the size that onDraw later builds the path from. The 12dp
 * inset sets both the side margins and the curve reach. The paint starts as a fill with a
 * transparent colour.
 */
package com.selbenex.seemore.widget.titleview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.SizeUtils

import kotlin.math.min

class TrapezoidView : View {

    private val mPath = Path()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dp = SizeUtils.dp2px(12f).toFloat()

    private var mWidth = 0
    private var mHeight = 0

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        mPaint.apply {
            style = Paint.Style.FILL
            color = Color.TRANSPARENT
        }
    }

    /**
     * The sizes are kept in fields because onDraw builds the path from them rather than from
     * getWidth and getHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measureWidth(widthMeasureSpec)
        mHeight = measureHeight(heightMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
    }

    private fun measureWidth(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        // EXACTLY uses the given size, and AT_MOST takes the smaller of the 50dp default and the
        // limit, so a 30dp limit gives 30dp; UNSPECIFIED gets the default.
        if (specMode != MeasureSpec.EXACTLY) {
            val defaultWidth = SizeUtils.dp2px(50f)
            return if (specMode == MeasureSpec.AT_MOST) min(defaultWidth, specSize)
            else defaultWidth
        }
        return specSize
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        // Same rule as the width, with a 48dp default.
        if (specMode != MeasureSpec.EXACTLY) {
            val defaultHeight = SizeUtils.dp2px(48f)
            return if (specMode == MeasureSpec.AT_MOST) min(defaultHeight, specSize)
            else defaultHeight
        }
        return specSize
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val h = mHeight.toFloat()
        val w = mWidth.toFloat()
        val rw = w - dp
        mPath.apply {
            reset()
            // With w=100, h=48 and an inset of 12, the outline runs from (0,48) to (12,32), up to
            // (12,16), round to (24,0), across to (76,0), round to (88,16), down to (88,32), out
            // to (100,48), then closes back along the bottom.
            moveTo(0f, h)
            quadTo(dp, h, dp, h / 3 * 2)
            lineTo(dp, h / 3f)
            quadTo(dp, 0f, dp * 2, 0f)
            lineTo(w - dp * 2, 0f)
            quadTo(rw, 0f, rw, h / 3)
            lineTo(rw, h / 3 * 2)
            quadTo(rw, h, w, h)
            close()
        }
        canvas?.drawPath(mPath, mPaint)
    }
}
