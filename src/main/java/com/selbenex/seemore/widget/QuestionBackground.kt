/*
 * Draws a filled, shadowed card with square top corners, rounded bottom corners and a bottom edge
 * that bows downward once the view grows taller than its first laid-out height. onSizeChanged
 * works out the four corner points and the curve's control point from the size and padding, then
 * marks the cached path stale. onDraw rebuilds the path only when it is marked stale, then fills
 * it.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class QuestionBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mWidth = 0
    private var mHeight = 0
    /**
     * Bottom edge taken at the first size change and never reset, so every later size curves
     * relative to it.
     */
    private var originalHeight = 0
    private val path = Path()
    private val ovalRect = RectF()
    private val controlPointF = PointF()
    private val ltPoint = Point()
    private val rtPoint = Point()
    private val rbPoint = Point()
    private val lbPoint = Point()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#fffafc")
        style = Paint.Style.FILL
        setShadowLayer(dp2px(7f).toFloat(), 0f, 0f, Color.parseColor("#88c58ca4"))
    }
    private var sizeChanged = true

    /**
     * Corner radius in pixels; it shortens the right edge and sets the 2r square that each corner
     * arc is drawn in.
     */
    private var ovalRatio = dp2px(8f)

    init {
        // Shadow layers need software rendering before Android P
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mWidth = w
        mHeight = h

        if (originalHeight == 0) {
            originalHeight = mHeight - paddingBottom
        }

        ltPoint.set(paddingStart, 0)
        rtPoint.set(mWidth - paddingEnd, 0)
        rbPoint.set(mWidth - paddingEnd, mHeight - paddingBottom)
        lbPoint.set(paddingStart, mHeight - paddingBottom)
        // The control point sits below the bottom edge by how much the view has grown, capped at
        // 15dp, and a quadratic curve reaches half that depth at its middle. At density 2, growing
        // 40dp gives min(30, 80) = 30px and a 15px bulge; at the first size the offset is 0 and
        // the bottom is straight.
        controlPointF.set(
            mWidth / 2f,
            rbPoint.y + min(dp2px(15f), rbPoint.y - originalHeight).toFloat()
        )
        sizeChanged = true
    }

    override fun onDraw(canvas: Canvas?) {
        if (sizeChanged) {
            path.reset()
            path.moveTo(ltPoint.x.toFloat(), ltPoint.y.toFloat())
            path.lineTo(rtPoint.x.toFloat(), rtPoint.y.toFloat())
            path.lineTo(rbPoint.x.toFloat(), rbPoint.y - ovalRatio.toFloat())
            // 画右下角弧线
            ovalRect.set(
                rbPoint.x - ovalRatio * 2f, rbPoint.y - ovalRatio * 2f,
                rbPoint.x.toFloat(), rbPoint.y.toFloat()
            )
            // Starts at angle 0, the oval's right edge where the line ended, and sweeps 90 degrees
            // to its bottom, ending r pixels left of the corner.
            path.arcTo(ovalRect, 0f, 90f)

            path.quadTo(
                controlPointF.x,
                controlPointF.y, (lbPoint.x + ovalRatio).toFloat(), lbPoint.y.toFloat()
            )

            // 画左下角弧线
            ovalRect.set(
                lbPoint.x.toFloat(), lbPoint.y - ovalRatio * 2f,
                lbPoint.x + ovalRatio * 2f, lbPoint.y.toFloat()
            )
            // Runs from the oval's bottom, where the curve ended, to its left edge; close() then
            // draws the straight left side back to the top.
            path.arcTo(ovalRect, 90f, 90f)
            path.close()

            sizeChanged = false
        }
        canvas?.drawPath(path, paint)
        super.onDraw(canvas)

    }

    private fun dp2px(dp: Float): Int {
        // Rounds to the nearest pixel: at density 1.5, 7dp is 10.5 + 0.5 = 11.
        return (resources.displayMetrics.density * dp + 0.5f).toInt()
    }
}
