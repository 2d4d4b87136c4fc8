/*
 * Sets up a PtrFrameLayout for pull-to-refresh, using a 50dp SeeMoreHeader as both the header view
 * and the UI handler and installing the caller's PtrHandler. A null context leaves the layout
 * untouched.
 */
package com.selbenex.seemore.utils

import android.content.Context
import android.view.ViewGroup
import com.selbenex.seemore.widget.SeeMoreHeader
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

object PtrHelper {

    fun initPtr(context: Context?, ptr: PtrFrameLayout, ptrHandler: PtrHandler) {
        if (context == null) {
            return
        }
        val header = SeeMoreHeader(context)
        // The header is as wide as its parent and 50dp tall.
        header.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 50f))
        ptr.headerView = header
        ptr.addPtrUIHandler(header)
        ptr.setPtrHandler(ptrHandler)
        // False lets the content move down with the pull instead of staying pinned.
        ptr.isPinContent = false
    }
}
