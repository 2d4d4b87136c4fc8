/*
 * Seven gift status constants, carrying no extra fields.
 */
package com.selbenex.seemore.enums

enum class GiftStatus {
    TAKE,
    EXTRACT,
    RECEIV,
    DELIVERY,
    DROP_SHIP,
    FINISH,
    PAST_DUE,
}
