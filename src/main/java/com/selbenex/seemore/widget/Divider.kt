package com.selbenex.seemore.widget

import android.content.Context
import android.support.v7.widget.DividerItemDecoration

/**
 * 列表分割线，分割线图形由 setDrawable 指定
 */
class Divider(context: Context, orientation: Int) : DividerItemDecoration(context, orientation)
