/*
 * Boolean RongIMClient result callback whose success and error handlers take no action.
 */
package com.selbenex.seemore.ui.chat

import io.rong.imlib.RongIMClient

class ChatStartCallback : RongIMClient.ResultCallback<Boolean>() {
    override fun onSuccess(result: Boolean?) {
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
    }
}
