/*
 * Predicate that matches messages whose messageId equals that of the failed message it was built
 * with.
 */
package com.selbenex.seemore.ui.chat

class FailedMessageMatcher(private val failedMessage: io.rong.imlib.model.Message) : (io.rong.imlib.model.Message) -> Boolean {
    override fun invoke(message: io.rong.imlib.model.Message): Boolean {
        return message.messageId == failedMessage.messageId
    }
}
