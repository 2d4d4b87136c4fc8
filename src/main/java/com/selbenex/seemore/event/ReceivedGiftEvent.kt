package com.selbenex.seemore.event

/**
 * Holds a gift id, gift name and sender, which default to 0 and empty strings.
 */
class ReceivedGiftEvent(val id: Long = 0, val giftName: String = "", val sender: String = "")
