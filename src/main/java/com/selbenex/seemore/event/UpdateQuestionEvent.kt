package com.selbenex.seemore.event

/**
 * Holds a friend id as a String and a question id as a Long.
 */
class UpdateQuestionEvent(val friendId: String, val questionId: Long)
