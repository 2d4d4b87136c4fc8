package com.selbenex.seemore.event

/**
 * Holds one immutable unread flag, which must be given at construction.
 */
class UnreadEvent(val unread: Boolean)
