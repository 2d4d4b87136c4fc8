package com.selbenex.seemore.inter

/**
 * Memberless interface, so implementing it adds a type tag but no methods.
 */
interface SendGiftResult
