/*
 * Holds a shared Rect and forwards heights passed to set to reButton, if one is assigned.
 */
package com.selbenex.seemore.utils

import android.graphics.Rect

object ButtonLocationHelper {
    var cardRect = Rect()

    var reButton: ((Int) -> Unit)? = null

    fun set(height: Int) {
        reButton?.invoke(height)
    }


}
