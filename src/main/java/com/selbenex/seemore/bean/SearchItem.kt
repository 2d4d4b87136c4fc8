/*
 * Declares the shared type for search entries, each of which exposes its text as content.
 */
package com.selbenex.seemore.bean

interface SearchItem {
	val content: String
}
