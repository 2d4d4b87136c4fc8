/*
 * Holds a short message's id, number and content as an immutable data class that is compared by
 * value.
 */
package com.selbenex.seemore.bean

data class ShortMessageEntity(
	val id: Long,
	val number: Int,
	val content: String
)
