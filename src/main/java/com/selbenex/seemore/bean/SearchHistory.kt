/*
 * Holds a search entry whose content is its text. Its creation time in epoch milliseconds defaults
 * to when the object is built.
 */
package com.selbenex.seemore.bean

class SearchHistory(val text: String, val createDate: Long = System.currentTimeMillis()) :
	SearchItem {
	override val content: String
		get() = text
}
