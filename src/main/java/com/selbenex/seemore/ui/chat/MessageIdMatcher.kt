/*
 * Predicate matching messages by messageId, for lookups by a bare integer id.
 */
package com.selbenex.seemore.ui.chat

class MessageIdMatcher(private val messageId: Int) : (io.rong.imlib.model.Message) -> Boolean {
    override fun invoke(message: io.rong.imlib.model.Message): Boolean {
        return message.messageId == messageId
    }
}
