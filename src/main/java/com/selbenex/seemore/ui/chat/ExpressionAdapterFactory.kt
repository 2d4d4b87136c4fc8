/*
 * Function object returning a fresh ExpressionAdapter each time it is invoked.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.adapter.ExpressionAdapter

object ExpressionAdapterFactory : () -> ExpressionAdapter {
    override fun invoke(): ExpressionAdapter {
        return ExpressionAdapter()
    }
}
