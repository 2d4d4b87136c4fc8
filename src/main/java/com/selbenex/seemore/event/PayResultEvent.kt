package com.selbenex.seemore.event

/**
 * Holds one immutable Boolean result, with no default value given.
 */
class PayResultEvent(val result: Boolean)
