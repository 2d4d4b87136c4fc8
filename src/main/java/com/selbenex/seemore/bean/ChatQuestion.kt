/*
 * Immutable value holding the text of a single chat question.
 */
package com.selbenex.seemore.bean

data class ChatQuestion(val question: String)
