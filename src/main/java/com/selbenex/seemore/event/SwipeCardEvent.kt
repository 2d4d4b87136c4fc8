package com.selbenex.seemore.event

/**
 * Holds a friend id and an Int direction, both required and immutable.
 */
class SwipeCardEvent(val friendId: Long, val direction: Int)
