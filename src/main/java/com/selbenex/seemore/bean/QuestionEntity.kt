/*
 * A question with its answer choices, each answer keeping its own id; both default to empty.
 */
package com.selbenex.seemore.bean

/**
 * 问题及其备选答案
 */
data class QuestionEntity(
    val id: Long = 0,
    val content: String = "",
    val answers: List<AnswerEntity> = listOf()
) {
    data class AnswerEntity(val id: Long = 0, val content: String = "")
}
