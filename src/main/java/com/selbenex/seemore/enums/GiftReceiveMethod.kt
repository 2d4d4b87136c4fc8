/*
 * Five gift receive methods, each with a method string equal to its constant name.
 */
package com.selbenex.seemore.enums

enum class GiftReceiveMethod(val method: String) {
    TAKE("TAKE"),
    SEND("SEND"),
    EXPRESS("EXPRESS"),
    ELECTRONIC_CODE("ELECTRONIC_CODE"),
    SEND2TAKE("SEND2TAKE")
}
