/*
 * Holds one immutable flag telling whether a new gift exists.
 */
package com.selbenex.seemore.event

class NewGiftEvent(val hasNewGift: Boolean)
