/*
 * Pairs a photo url with an isAddButton flag that defaults to false, so a plain photo needs only
 * its url.
 */
package com.selbenex.seemore.bean

data class PhotoEntity(
	val url: String,
	val isAddButton: Boolean = false
)
