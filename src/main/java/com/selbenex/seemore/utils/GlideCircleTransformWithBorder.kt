/*
 * Glide transformation that crops the image to a circle with TransformationUtils.circleCrop and
 * then strokes a border ring on it. The width and color take part in equals, hashCode and the disk
 * cache key. Results with different borders are therefore cached as different images.
 */
package com.selbenex.seemore.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * 圆形裁剪并在外圈画一道边框
 */
class GlideCircleTransformWithBorder(private val borderWidth: Int, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
            color = borderColor
        }
        // Half the shorter side, so the circle fits the cropped bitmap.
        val radius = Math.min(circle.width, circle.height) / 2f
        // A stroke is centred on the path, so pulling the radius in by half the width keeps the
        // whole ring inside. A 100px bitmap with width 4 gives radius 48, and the ring covers 46
        // to 50.
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius - borderWidth / 2f, paint)
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideCircleTransformWithBorder$borderWidth,$borderColor".toByteArray())
    }

    override fun equals(other: Any?) =
        other is GlideCircleTransformWithBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode() = 31 * borderWidth + borderColor
}
