/*
 * Draws a heart drawable in the middle of a square view, with two rings around it that grow
 * outward and fade. Two 2000 ms ValueAnimators drive the rings through the shared radius and alpha
 * fields. When either one reaches its halfway point, it starts the other if that one is idle, so
 * the rings keep taking turns half a cycle apart. invalidateOrder lets only the most recently
 * started animator call invalidate(), giving one redraw per frame for both rings. show() and
 * attaching to a window start the loop; hide() and detaching cancel both animators.
 */
package com.selbenex.seemore.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R

/**
 * desc   : 红心动效
 */
class HeartView : View {

    private lateinit var mPaint: Paint
    private lateinit var centerPoint: PointF
    private lateinit var heartDrawable: Drawable
    /**
     * Side length of the square view, set in onMeasure and read by the animators on every frame,
     * so later re-measures change the ring size.
     */
    internal var mWidth = 0
    private var strokeWidth = SizeUtils.dp2px(2f)
    private val strokeColor = Color.parseColor("#e6aab9")
    private val fillColor = Color.parseColor("#fde5ec")

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        centerPoint = PointF()
        heartDrawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_circle)!!
    }

    /**
     * Half the drawable's intrinsic width. Rings are drawn at this radius plus their animated
     * radius, so they start at the heart's edge.
     */
    internal var drawableRadius = 0

    /**
     * Centers the drawable on both axes using mWidth alone, which relies on the view being square.
     */
    private fun drawableSetBounds() {
        val dw = heartDrawable.intrinsicWidth
        val dh = heartDrawable.intrinsicHeight
        drawableRadius = dw / 2

        val left = mWidth / 2 - drawableRadius
        val top = mWidth / 2 - dh / 2
        heartDrawable.setBounds(left, top, left + dw, top + dh)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Takes the raw width from the spec whatever its mode. The height spec is ignored and the
        // height is forced equal to the width below.
        mWidth = MeasureSpec.getSize(widthMeasureSpec)

        // Must run before any ring is drawn, because the animators read drawableRadius to size the
        // rings.
        drawableSetBounds()

        centerPoint.set(mWidth / 2f, mWidth / 2f)
        setMeasuredDimension(mWidth, mWidth)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawCircle1(canvas)
        drawCircle2(canvas)
        heartDrawable.draw(canvas)
    }

    /**
     * Holds 0 while animator1 was started last and 1 while animator2 was started last. Only that
     * animator invalidates, so the two do not both redraw on the same frame.
     */
    internal var invalidateOrder = 0
    internal var radius1 = 0f
    internal var radius2 = 0f
    internal var alpha1 = 255.0
    internal var alpha2 = 255.0
    /**
     * Built lazily on first use by show() or onAttachedToWindow(), so the two lazies can refer to
     * each other.
     */
    internal val animator1: ValueAnimator by lazy {
        return@lazy ValueAnimator().apply {
            setFloatValues(0f, 1f)
            duration = 2000L
            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                // The ring grows from the drawable edge to the view edge. Example: mWidth 300 and
                // drawableRadius 50 give 0.5 × (150 − 50) = 50, so drawCircle1 draws a circle of
                // radius 100.
                radius1 = animatedValue * (mWidth / 2f - drawableRadius)
                // Fades linearly from fully opaque to transparent. At 0.5 this is 127.5, which
                // toInt() in drawCircle1 cuts to 127.
                alpha1 = 255.0 - animatedValue * 255.0
                // The isRunning check stops the other ring from restarting on every frame after
                // halfway. Calling start() on a running ValueAnimator restarts it.
                if (animatedValue >= 0.5f && !animator2.isRunning) {
                    animator2.start()
                }
                if (invalidateOrder == 0) {
                    invalidate()
                }
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // A zero radius makes drawCircle1 skip this ring. The Android framework also
                    // calls onAnimationEnd after a cancel.
                    radius1 = 0f
                }

                override fun onAnimationCancel(animation: Animator) {
                    radius1 = 0f
                }

                override fun onAnimationStart(animation: Animator) {
                    invalidateOrder = 0
                }
            })
        }
    }
    internal val animator2: ValueAnimator by lazy {
        return@lazy ValueAnimator().apply {
            setFloatValues(0f, 1f)
            duration = 2000L
            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                radius2 = animatedValue * (mWidth / 2f - drawableRadius)
                alpha2 = 255.0 - animatedValue * 255.0
                if (animatedValue >= 0.5f && !animator1.isRunning) {
                    animator1.start()
                }
                if (invalidateOrder == 1) {
                    invalidate()
                }
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    radius2 = 0f
                }

                override fun onAnimationCancel(animation: Animator) {
                    radius2 = 0f
                }

                override fun onAnimationStart(animation: Animator) {
                    invalidateOrder = 1
                }
            })
        }
    }

    private fun drawCircle1(canvas: Canvas?) {
        // Zero before the first update and after end or cancel, so no circle of just the
        // drawable's size is drawn.
        if (radius1 == 0f) {
            return
        }
        // The ring is filled and then stroked at the same radius and alpha, so the outline sits on
        // the fill's edge.
        mPaint.style = Paint.Style.FILL
        mPaint.color = fillColor
        mPaint.alpha = alpha1.toInt()
        canvas?.drawCircle(centerPoint.x, centerPoint.y, radius1 + drawableRadius, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.color = strokeColor
        mPaint.alpha = alpha1.toInt()
        mPaint.strokeWidth = strokeWidth.toFloat()

        canvas?.drawCircle(centerPoint.x, centerPoint.y, radius1 + drawableRadius, mPaint)
    }

    private fun drawCircle2(canvas: Canvas?) {
        if (radius2 == 0f) {
            return
        }
        mPaint.style = Paint.Style.FILL
        mPaint.color = fillColor
        mPaint.alpha = alpha2.toInt()
        canvas?.drawCircle(centerPoint.x, centerPoint.y, radius2 + drawableRadius, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.color = strokeColor
        mPaint.alpha = alpha2.toInt()

        mPaint.strokeWidth = strokeWidth.toFloat()

        canvas?.drawCircle(centerPoint.x, centerPoint.y, radius2 + drawableRadius, mPaint)
    }

    fun show() {
        // The visibility check makes repeated calls do nothing. A view that is visible when
        // attached is already started by onAttachedToWindow.
        if (visibility == VISIBLE) return
        visibility = VISIBLE
        animator1.start()
    }

    fun hide() {
        if (visibility == GONE) return
        // Cancelling triggers the end listeners, which reset both radii to zero.
        visibility = GONE
        stop()
    }

    /**
     * Cancels both animators, because either one could start the other again.
     */
    private fun stop() {
        animator1.cancel()
        animator2.cancel()
    }

    // Off the window the two animators would go on starting each other; they start again when the
    // still visible view comes back.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only from animator1. animator2 follows once animator1 reaches halfway.
        if (visibility == VISIBLE) animator1.start()
    }
}
