/*
 * Encodes content as a 500-pixel QR matrix at level H, maps it to black and white pixels, and
 * paints the logo over the centre of a mutable copy.
 */
package com.selbenex.seemore.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCode {

    private const val SIZE = 500

    /**
     * 生成中间带logo的二维码；纠错等级H，logo占边长的1/5，不影响识别
     */
    fun createQRCodeWithLogo(content: String, logo: Bitmap): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints)
        // Pixels run row by row: index 501 reads column 1, row 1.
        val pixels = IntArray(SIZE * SIZE) { if (matrix[it % SIZE, it / SIZE]) Color.BLACK else Color.WHITE }
        // The bitmap made from a pixel array is immutable, and a Canvas needs a mutable one, hence
        // the copy.
        val bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        // half is 50, so the logo is stretched into the square from 200 to 300 on both axes, 100
        // px wide.
        val half = SIZE / 10
        Canvas(bitmap).drawBitmap(logo, null, Rect(SIZE / 2 - half, SIZE / 2 - half, SIZE / 2 + half, SIZE / 2 + half), null)
        return bitmap
    }
}
