/*
 * Gives RangeSeekBar's value, start and stop callbacks empty bodies. An open subclass or object
 * expression then overrides only the one it needs, e.g. onRangeChanged alone.
 */
package com.selbenex.seemore.listener

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

/**
 * 只需要重写用到的回调
 */
open class SimpleOnRangeChangedListener : OnRangeChangedListener {

    override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {}

    override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}

    override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
}
