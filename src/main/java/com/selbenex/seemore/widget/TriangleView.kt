/*
 * Draws a single filled triangle that fills the view's measured box, pointing left, up, right or
 * down. The XML attributes are read once at construction and set the fill colour and the starting
 * direction. onMeasure stores the final size in mWidth and mHeight, and onDraw uses those fields
 * as the triangle's bounds. Calling setDirection redraws the view but does not change its size.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R

import kotlin.math.min

/**
 * 三角型的view
 */
class TriangleView : View {
    /**
     * This path is reused and rebuilt on every draw, so no path is allocated while drawing.
     */
    private val mPath: Path = Path()
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mWidth = 0
    private var mHeight = 0
    /**
     * 要被绘制成的方位（默认左）
     */
    private var direction = Direction.Left
    private var color = Color.WHITE

    constructor(context: Context) : super(context) {
        setAttributes(context, null)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) : super(
        context, attrs, defStyle) {
        setAttributes(context, attrs)
    }

    /**
     * The paint's style and colour are set only when attributes are present, after the array has
     * been read.
     */
    private fun setAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView)
        // Indices into R.styleable.TriangleView: 1 is the color, 0 the direction
        color = array.getColor(R.styleable.TriangleView_triangleColor, Color.WHITE)
        // The enum values 0 to 3 map to Left, Top, Right and Bottom in that order, and any other
        // value falls back to Left.
        val direct = array.getInt(R.styleable.TriangleView_direction, 0)
        direction =
            when (direct) {
                0 -> Direction.Left;
                1 -> Direction.Top;
                2 -> Direction.Right;
                3 -> Direction.Bottom;
                else -> Direction.Left;
            }

        mPaint.style = Paint.Style.FILL
        mPaint.color = color

        // The TypedArray is recycled only after all reads, because reading from it after recycle()
        // is not allowed.
        array.recycle()
    }

    /**
     * Without an exact size, the view defaults to 6dp wide and 12dp tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measureWidth(widthMeasureSpec)
        mHeight = measureHeight(heightMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
    }

    private fun measureWidth(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        val defaultWidth = SizeUtils.dp2px(6f)
        when (specMode) {
            MeasureSpec.EXACTLY -> {
            }
            // For example, with AT_MOST 100px at a density of 3, the width is min(18, 100), which
            // gives 18px.
            MeasureSpec.AT_MOST -> specSize = min(defaultWidth, specSize)
            else -> specSize = defaultWidth
        }
        return specSize
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        val defaultHeight = SizeUtils.dp2px(12f)
        when (specMode) {
            MeasureSpec.EXACTLY -> {
            }
            MeasureSpec.AT_MOST -> specSize = min(defaultHeight, specSize)
            else -> specSize = defaultHeight
        }
        return specSize
    }

    /**
     * mPath.close() draws the third edge back to the first point. For Left at 18 by 36, the points
     * are (0,18), (18,0) and (18,36).
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val width = mWidth.toFloat()
        val height = mHeight.toFloat()
        mPath.reset()
        when (direction) {
            Direction.Left -> {
                mPath.moveTo(0f, height / 2)
                mPath.lineTo(width, 0f)
                mPath.lineTo(width, height)
            }
            Direction.Top -> {
                mPath.moveTo(0f, height)
                mPath.lineTo(width / 2, 0f)
                mPath.lineTo(width, height)
            }
            Direction.Right -> {
                mPath.moveTo(0f, 0f)
                mPath.lineTo(width, height / 2)
                mPath.lineTo(0f, height)
            }
            Direction.Bottom -> {
                mPath.moveTo(0f, 0f)
                mPath.lineTo(width / 2, height)
                mPath.lineTo(width, 0f)
            }
        }
        mPath.close()
        canvas?.drawPath(mPath, mPaint)
    }

    /**
     * Only a redraw is needed here, not a relayout, because the measured size does not depend on
     * the direction. postInvalidate() may also be called from a thread other than the UI thread.
     */
    fun setDirection(direction: Direction) {
        this.direction = direction
        postInvalidate()
    }

    enum class Direction {
        Left,
        Top,
        Right,
        Bottom
    }
}
