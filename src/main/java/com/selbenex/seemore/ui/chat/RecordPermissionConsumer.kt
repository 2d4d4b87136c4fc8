/*
 * Takes a permission result and, only when it is denied, shows a toast asking the user to enable
 * the microphone for recording.
 */
package com.selbenex.seemore.ui.chat

import com.blankj.utilcode.util.ToastUtils

import io.reactivex.functions.Consumer

object RecordPermissionConsumer : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (!granted) {
            ToastUtils.showShort("请开启麦克风权限进行录音")
        }
    }
}
