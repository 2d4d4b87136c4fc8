/*
 * Wraps a single read-only MatchingMessage with no other fields.
 */
package com.selbenex.seemore.event

import com.selbenex.seemore.message.MatchingMessage

class MatchSuccessEvent(val message: MatchingMessage)
