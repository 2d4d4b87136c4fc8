/*
 * Evaluates quadratic and cubic Bézier curves at parameter t using the Bernstein form, returning a
 * new PointF each call.
 */
package com.selbenex.seemore.utils

import android.graphics.PointF

object BezierUtil {
    fun CalculateBezierPointForQuadratic(t: Float, p0: PointF, p1: PointF, p2: PointF): PointF {
        val point = PointF()
        val temp = 1 - t
        // E.g. t=0.5 with p0=(0,0), p1=(1,2), p2=(2,0) gives x=0.25·0+0.5·1+0.25·2=1 and
        // y=0.5·2=1; t is not clamped.
        point.x = temp * temp * p0.x + 2 * t * temp * p1.x + t * t * p2.x
        point.y = temp * temp * p0.y + 2 * t * temp * p1.y + t * t * p2.y
        return point
    }

    fun CalculateBezierPointForCubic(t: Float, p0: PointF, p1: PointF, p2: PointF, p3: PointF): PointF {
        val point = PointF()
        val temp = 1 - t
        // At t=0 this returns p0 and at t=1 it returns p3.
        point.x = temp * temp * temp * p0.x + 3 * t * temp * temp * p1.x + 3 * t * t * temp * p2.x + t * t * t * p3.x
        point.y = temp * temp * temp * p0.y + 3 * t * temp * temp * p1.y + 3 * t * t * temp * p2.y + t * t * t * p3.y
        return point
    }
}
