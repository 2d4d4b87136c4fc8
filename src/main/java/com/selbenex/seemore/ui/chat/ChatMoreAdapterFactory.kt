/*
 * Zero-argument function object that builds a new ChatMoreAdapter on every invocation.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.adapter.ChatMoreAdapter

object ChatMoreAdapterFactory : () -> ChatMoreAdapter {
    override fun invoke(): ChatMoreAdapter {
        return ChatMoreAdapter()
    }
}
