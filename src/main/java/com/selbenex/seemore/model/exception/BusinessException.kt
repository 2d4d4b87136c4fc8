/*
 * Carries a numeric server result code alongside the error message.
 */
package com.selbenex.seemore.model.exception

class BusinessException(val code: Int, message: String) : Exception(message)
