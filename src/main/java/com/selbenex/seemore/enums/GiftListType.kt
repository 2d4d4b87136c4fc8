/*
 * Two gift list views, Received and Sent, with no extra data.
 */
package com.selbenex.seemore.enums

enum class GiftListType {
    Received, Sent
}
