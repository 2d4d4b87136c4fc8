/*
 * Holds a login response's code, optional message, token and user id as immutable values.
 */
package com.selbenex.seemore.bean

data class LoginResultEntity(
	val code: Int,
	val msg: String?,
	val token: String,
	val userId: String
)
