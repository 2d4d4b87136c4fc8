/*
 * Function object that creates a new ShortMessageAdapter whenever it is invoked.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.adapter.ShortMessageAdapter

object ShortMessageAdapterFactory : () -> ShortMessageAdapter {
    override fun invoke(): ShortMessageAdapter {
        return ShortMessageAdapter()
    }
}
