/*
 * Empty TextWatcher callbacks; a subclass overriding only afterTextChanged leaves the other two
 * doing nothing.
 */
package com.selbenex.seemore.listener

import android.text.Editable
import android.text.TextWatcher

/**
 * 只需要重写用到的回调
 */
open class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
