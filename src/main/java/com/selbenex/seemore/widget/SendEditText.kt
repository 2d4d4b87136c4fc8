/*
 * Lets a multi-line field keep its IME action key. After the superclass fills outAttrs,
 * IME_FLAG_NO_ENTER_ACTION is cleared, which makes keyboards show the action instead of a newline.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * 聊天输入框：多行输入时键盘上仍是"发送"键
 */
class SendEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        return connection
    }
}
