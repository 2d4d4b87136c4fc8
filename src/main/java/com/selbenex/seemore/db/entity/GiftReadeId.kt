/*
 * Pairs a gift id with a type string, both fixed at construction.
 */
package com.selbenex.seemore.db.entity

class GiftReadeId(val giftId: Long, val type: String)
