/*
 * Four gift read types, each holding a string key in type, so NewSent maps to newSent.
 */
package com.selbenex.seemore.enums

enum class GiftReadType(val type: String) {
    NewReceive("newReceive"),
    NewSent("newSent"),
    OldReceive("oldReceive"),
    OldSent("oldSent"),
}
