/*
 * Boolean RongIMClient result callback whose success and error handlers do nothing.
 */
package com.selbenex.seemore.ui.chat

import io.rong.imlib.RongIMClient

class MessageReadCallback : RongIMClient.ResultCallback<Boolean>() {
    override fun onSuccess(result: Boolean?) {
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
    }
}
