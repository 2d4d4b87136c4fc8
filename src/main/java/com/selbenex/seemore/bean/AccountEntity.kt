/*
 * Immutable holder for an account's type, validity period, balance and four period prices.
 */
package com.selbenex.seemore.bean

data class AccountEntity(
    val accountType: Int,
    val validityPeriod: Int,
    val balance: Int,
    val weekPrice: Int,
    val monthPrice: Int,
    val seasonPrice: Int,
    val yearPrice: Int
)
