/*
 * Plays a burst of three hearts that rise from the view's centre along random zigzag paths,
 * shrinking and fading near the end. start() picks the whole or broken heart image, builds a fresh
 * nine-point path per heart from the current size, and starts three animators that share one set
 * of keyframes but begin 0, 500 and 1000 ms apart. Each animator's listener turns its progress
 * into bounds and alpha for its own drawable and invalidates, and onDraw paints all three.
 */
package com.selbenex.seemore.widget

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.selbenex.seemore.R
import com.selbenex.seemore.utils.BezierUtil
import kotlin.random.Random
import kotlin.random.nextInt
import kotlin.ranges.IntRange

class BubbleAnimatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    private var heart1: Drawable
    private var heart2: Drawable
    private var heart3: Drawable

    /**
     * Half the heart's side in raw pixels, not scaled by density, so a full-size heart is 30×30
     * px.
     */
    private val heartWidthHalf = 15

    private val animator: ValueAnimator = ValueAnimator()

    private val animator2: ValueAnimator

    private val animator3: ValueAnimator

    /**
     * Vertical rise in pixels between consecutive anchors; four steps put the last anchor 160 px
     * above the centre.
     */
    private val animatorStep = 40

    private var mHeight = 0

    private var mWidth = 0

    /**
     * Filled by start() with nine points, anchors at even indices and midpoints at odd ones;
     * setLocation reads indices 0 to 8.
     */
    private val heart1Path = arrayListOf<PointF>()

    private val heart2Path = arrayListOf<PointF>()

    private val heart3Path = arrayListOf<PointF>()

    init {
        heart1 = context.resources.getDrawable(R.drawable.ic_bubble_heart)
        heart1.mutate()
        heart2 = heart1.constantState!!.newDrawable()
        heart2.mutate()
        heart3 = heart1.constantState!!.newDrawable()
        heart3.mutate()

        // Five keyframes sit at 0, 0.25, 0.5, 0.75 and 1 of progress: alpha holds 255 until 0.75
        // then fades to 0, scale grows to 1 in the first quarter, holds, then shrinks to 0.3, and
        // transY runs 0 to 1 along the path.
        animator.setValues(
            PropertyValuesHolder.ofInt("alpha", 255, 255, 255, 255, 0),
            PropertyValuesHolder.ofFloat("scale", 0.0F, 1.0f, 1.0f, 1.0f, 0.3f),
            PropertyValuesHolder.ofFloat("transY", 0f, 1f)
        )
        with(animator) {
            duration = 3000
            interpolator = AccelerateDecelerateInterpolator()
        }
        // Cloned after values, duration and interpolator are set but before any listener is added,
        // so the clones share timing while each gets only its own listener below.
        animator2 = animator.clone()
        animator3 = animator.clone()
        animator2.startDelay = 500
        animator3.startDelay = 1000

        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // The heart fields are read on every update, so drawables swapped in by
                // setDrawable are the ones animated.
                heart1.alpha = animation.getAnimatedValue("alpha") as Int
                setLocation(heart1, heart1Path, animation.getAnimatedValue("transY") as Float,
                    animation.getAnimatedValue("scale") as Float)
                invalidate()
            }
        })
        animator2.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                heart2.alpha = animation.getAnimatedValue("alpha") as Int
                setLocation(heart2, heart2Path, animation.getAnimatedValue("transY") as Float,
                    animation.getAnimatedValue("scale") as Float)
                invalidate()
            }
        })
        animator3.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                heart3.alpha = animation.getAnimatedValue("alpha") as Int
                setLocation(heart3, heart3Path, animation.getAnimatedValue("transY") as Float,
                    animation.getAnimatedValue("scale") as Float)
                invalidate()
            }

        })
    }

    /**
     * Splits transY into four equal quarters, one per path segment, rescales it to a local t in
     * 0..1 and passes t with that segment's start anchor, midpoint and end anchor to BezierUtil.
     * For example, 0.6 takes the third branch with t = (0.6 - 0.5) / 0.25 = 0.4 on points 4, 5, 6.
     * Exactly 0.25 stays in the first branch with t = 1.
     */
    private fun setLocation(
        drawable: Drawable,
        bezierPoints: java.util.ArrayList<PointF>,
        transY: Float,
        scale: Float,
    ) {
        when {
            transY <= 0.25f -> {
                setBoundsWithScale(drawable,
                    BezierUtil.CalculateBezierPointForQuadratic(transY / 0.25f,
                        bezierPoints[0],
                        bezierPoints[1],
                        bezierPoints[2]), scale)
            }
            transY <= 0.5f -> {
                setBoundsWithScale(drawable,
                    BezierUtil.CalculateBezierPointForQuadratic((transY - 0.25f) / 0.25f,
                        bezierPoints[2],
                        bezierPoints[3],
                        bezierPoints[4]), scale)
            }
            transY <= 0.75f -> {
                setBoundsWithScale(drawable,
                    BezierUtil.CalculateBezierPointForQuadratic((transY - 0.5f) / 0.25f,
                        bezierPoints[4],
                        bezierPoints[5],
                        bezierPoints[6]), scale)
            }
            transY <= 1f -> {
                setBoundsWithScale(drawable,
                    BezierUtil.CalculateBezierPointForQuadratic((transY - 0.75f) / 0.25f,
                        bezierPoints[6],
                        bezierPoints[7],
                        bezierPoints[8]), scale)
            }
        }
    }

    /**
     * Only start() reads these, so a resize does not move paths already running; before the first
     * layout both are 0.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHeight = h
        mWidth = w
    }

    /**
     * All three are drawn even while animator2 and animator3 wait out their delays; later hearts
     * paint over earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        heart1.draw(canvas)
        heart2.draw(canvas)
        heart3.draw(canvas)
    }

    fun start(upDown: Boolean) {
        // A new burst is refused while any heart is still moving, so paths and drawables are not
        // replaced mid-flight.
        if (animator.isRunning || animator2.isRunning || animator3.isRunning) {
            return
        }
        // The new drawables keep their default bounds until their animator's first update sets
        // them.
        setDrawable(upDown)
        heart1Path.clear()
        // Each path gets its own PointF because bezierPointArray moves the point it is given; all
        // three start at the centre but take independent random turns.
        heart1Path.addAll(bezierPointArray(PointF(mWidth / 2f, mHeight / 2f)))
        heart2Path.clear()
        heart2Path.addAll(bezierPointArray(PointF(mWidth / 2f, mHeight / 2f)))
        heart3Path.clear()
        heart3Path.addAll(bezierPointArray(PointF(mWidth / 2f, mHeight / 2f)))
        animator.start()
        animator2.start()
        animator3.start()
    }

    private fun setDrawable(isUp: Boolean) {
        // Mutated as in init, so each heart fades on its own.
        heart1 =
            context.resources.getDrawable(if (isUp) R.drawable.ic_bubble_heart else R.drawable.ic_bubble_heart_break).mutate()
        heart2 = heart1.constantState!!.newDrawable().mutate()
        heart3 = heart1.constantState!!.newDrawable().mutate()
    }

    /**
     * Bounds form a square of side 2 × 15 × scale around the point: (100, 200) at scale 1 gives
     * 85, 185, 115, 215; at 0.3 toInt truncation gives 95, 195, 104, 204.
     */
    private fun setBoundsWithScale(drawable: Drawable, pointF: PointF, scale: Float) {
        drawable.let {
            it.setBounds(
                (pointF.x - heartWidthHalf * scale).toInt(),
                (pointF.y - heartWidthHalf * scale).toInt(),
                (pointF.x + heartWidthHalf * scale).toInt(),
                (pointF.y + heartWidthHalf * scale).toInt()
            )
        }
    }

    /**
     * Makes five anchors, each 40 px above the last, then interleaves the four midpoints between
     * them. With height 400 the anchor ys are 200, 160, 120, 80, 40 and the midpoint ys 180, 140,
     * 100, 60.
     */
    private fun bezierPointArray(startPointF: PointF): ArrayList<PointF> {
        //获取起始点
        val array = arrayListOf<PointF>()
        (0..4).forEach { _ ->

            if (array.isEmpty()) {
                array.add(PointF(startPointF.x, startPointF.y))
            } else {
                // x is anywhere in 0..mWidth inclusive; y is fixed relative to the previous
                // anchor.
                val point = getRandomPoint(IntRange(0, mWidth),
                    y = startPointF.y.toInt() - animatorStep
                )
                array.add(point)
                // Moves the caller's point so the next anchor rises from this one.
                startPointF.set(point)
            }
        }
        // Four midpoints, one per neighbouring pair of anchors.
        val array2 = arrayListOf<PointF>()
        array.forEachIndexed { index, _ ->
            if (index < array.size - 1) {
                array2.add(getCenterPointF(array[index], array[index + 1]))
            }
        }
        val array3 = arrayListOf<PointF>()
        array.forEach {
            array3.add(it)
            // After the last anchor no midpoints remain, so the list ends on an anchor with nine
            // points in all.
            if (array2.isNotEmpty()) {
                array3.add(array2.removeAt(0))
            }

        }
        return array3
    }

    private fun getRandomPoint(
        rangeX: IntRange,
        rangeY: IntRange = IntRange.EMPTY,
        x: Int? = null,
        y: Int? = null,
    ): PointF {
        // null means "not given" and draws a random value instead, so a missing y falls through
        // to rangeY, which is empty by default. Any given value, -1 too, is kept.
        val x1 = x ?: Random.nextInt(rangeX)
        // With neither y nor a non-empty rangeY, Random.nextInt throws IllegalArgumentException
        // for the empty range.
        val y1 = y ?: Random.nextInt(rangeY)
        return PointF(x1.toFloat(), y1.toFloat())
    }

    /**
     * average() returns a Double, so each coordinate is converted back to Float.
     */
    private fun getCenterPointF(pointF1: PointF, pointF2: PointF): PointF {
        return PointF(
            floatArrayOf(pointF1.x, pointF2.x).average().toFloat(),
            floatArrayOf(pointF1.y, pointF2.y).average().toFloat()
        )
    }
}
