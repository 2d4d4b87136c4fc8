/*
 * Builds the views placed on the right side of a title bar: an image button, a text button, and a
 * text button inflated from a layout with a dot. Each factory gives the view LinearLayout params
 * that wrap its width and fill the bar's height. It converts the left and right paddings from dp
 * to pixels through DisplayUtil and sends clicks to an optional lambda. Callers add the returned
 * view to the bar themselves.
 */
package com.selbenex.seemore.widget.titleview

import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.utils.DisplayUtil

object UniversalTitleRightItemFactory {

    /**
     * 创建一个图片按钮
     */
    fun createImageItem(
        context: Context,
        @DrawableRes src: Int,
        leftPadding: Float = 0f,
        rightPadding: Float = 12f,
        onClick: ((View) -> Unit)? = null
    ): ImageView {
        val result = ImageView(context)
        result.setImageResource(src)
        // The listener is set even when onClick is null, which makes the view clickable; a null
        // lambda is simply skipped on tap.
        result.setOnClickListener { onClick?.invoke(it) }
        result.scaleType = ImageView.ScaleType.CENTER_INSIDE
        result.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Paddings are in dp, so with the defaults only a 12dp gap sits on the right. Vertical
        // padding is zero so the item spans the full bar height.
        result.setPadding(
            DisplayUtil.dip2px(context, leftPadding), 0,
            DisplayUtil.dip2px(context, rightPadding), 0
        )
        return result
    }

    /**
     * 创建一个文字按钮
     */
    fun createTextItem(
        context: Context,
        stringId: Int,
        textColor: Int = Color.WHITE,
        textSize: Float = 14f,
        leftPadding: Float = 0f,
        rightPadding: Float = 12f,
        onClick: ((View) -> Unit)? = null
    ): TextView {
        val result = TextView(context)
        result.text = context.getText(stringId)
        result.setTextColor(textColor)
        // COMPLEX_UNIT_DIP makes textSize a dp value, so unlike sp it does not follow the user's
        // font scale.
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        result.setOnClickListener { onClick?.invoke(it) }
        result.gravity = Gravity.CENTER
        result.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        result.setPadding(
            DisplayUtil.dip2px(context, leftPadding), 0,
            DisplayUtil.dip2px(context, rightPadding), 0
        )
        return result
    }

    /**
     * 创建一个带红点的文字按钮
     */
    fun createTextItemWithRedDot(
        context: Context,
        stringId: Int,
        textColor: Int = Color.WHITE,
        textSize: Float = 14f,
        leftPadding: Float = 0f,
        rightPadding: Float = 12f,
        onClick: ((View) -> Unit)? = null
    ): View {
        // Inflating with a null parent drops the root's layout_ attributes from the layout file,
        // which is why layout params are assigned just below.
        val result = LayoutInflater.from(context).inflate(R.layout.layout_text_with_dot, null, false)
        result.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        result.setOnClickListener { onClick?.invoke(it) }
        // Text settings go to the inner view with id text, while padding and the click listener go
        // to the inflated root.
        result.findViewById<TextView>(R.id.text).text = context.getText(stringId)
        result.findViewById<TextView>(R.id.text).setTextColor(textColor)
        result.findViewById<TextView>(R.id.text).gravity = Gravity.CENTER
        result.findViewById<TextView>(R.id.text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        result.setPadding(
            DisplayUtil.dip2px(context, leftPadding), 0,
            DisplayUtil.dip2px(context, rightPadding), 0
        )
        return result
    }
}
