/*
 * Converts dp to pixels, rounding half up: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
 */
package com.selbenex.seemore.utils

import android.content.Context
import android.content.res.Resources

object DisplayUtil {

    /**
     * dp 转 px；context 为空时用系统的屏幕密度
     */
    fun dip2px(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
