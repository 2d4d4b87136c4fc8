/*
 * Holds one gift id, which defaults to 0 when omitted.
 */
package com.selbenex.seemore.event

class LocationGiftEvent(val id: Long = 0)
