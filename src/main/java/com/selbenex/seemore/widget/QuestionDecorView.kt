/*
 * Draws a fixed-size vertical marker: a white bar ending in a white dot at the bottom, overlaid by
 * a thinner pink line ending in a smaller pink dot. The rectangles are computed once from the 9dp
 * by 70dp intrinsic size. onMeasure reports that size for wrap_content, and onDraw paints at those
 * fixed coordinates whatever size was measured.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.SizeUtils

class QuestionDecorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val mWidth = SizeUtils.dp2px(9f)
    private val mHeight = SizeUtils.dp2px(70f)

    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val mWhiteRect = Rect().apply {
        // Centres a 6dp bar in the 9dp width: at density 2 the gap is (18 - 12) / 2 = 3, so the
        // bar spans x 3..15 and stops at y 131, the dot's centre.
        val gap = (mWidth - SizeUtils.dp2px(6f)) / 2
        set(gap, 0, mWidth - gap, mHeight - mWidth / 2)
    }

    /**
     * Same centring for a 1dp line: at density 2 it spans x 8..10.
     */
    private val mRedRect = Rect().apply {
        val gap = (mWidth - SizeUtils.dp2px(1f)) / 2
        set(gap, 0, mWidth - gap, mHeight - mWidth / 2)
    }
    private val redCircleRadius = SizeUtils.dp2px(2f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)


        // An AT_MOST axis takes the intrinsic size; EXACTLY and UNSPECIFIED keep the spec's size.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            width = mWidth
            height = mHeight
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = mWidth
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = mHeight
        }
        setMeasuredDimension(width, height)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // White shapes are painted first so the pink ones, drawn with the same Paint, land on top.
        mPaint.color = Color.WHITE
        canvas?.drawCircle(mWidth / 2f, mHeight - mWidth / 2f, mWidth / 2f, mPaint)
        canvas?.drawRect(mWhiteRect, mPaint)
        mPaint.color = Color.parseColor("#fd66b7")
        canvas?.drawCircle(
            mWidth / 2f,
            mHeight - mWidth / 2f,
            redCircleRadius.toFloat(),
            mPaint
        )
        canvas?.drawRect(mRedRect, mPaint)
    }
}
