/*
 * Returns its input unchanged, so the delayed insert scroll runs at constant speed.
 */
package com.selbenex.seemore.widget

import android.view.animation.Interpolator

internal object IdentityInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return input
    }
}
