/*
 * Shows emoji sent in messages as bracketed two-character tags by drawing images over them.
 * replaceExpression finds each tag with pattern and looks it up in the expression list. It puts a
 * square ImageSpan over each tag it can resolve. Tags missing from the list, or whose drawable
 * fails to load, stay as plain text.
 */
package com.selbenex.seemore.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import java.util.regex.Pattern

/**
 * 表情：消息里以 [两字] 的文字发送，显示时换成对应的图片
 */
object Expression {

    /**
     * The lookup takes the first pair whose tag equals the matched text, so if a tag were added
     * twice, the earlier drawable would be used.
     */
    val expression: MutableList<Pair<String, Int>> = mutableListOf(
        Pair("[微笑]", R.drawable.ic_expression_01),
        Pair("[大笑]", R.drawable.ic_expression_02),
        Pair("[害羞]", R.drawable.ic_expression_03),
        Pair("[偷笑]", R.drawable.ic_expression_04),
        Pair("[调皮]", R.drawable.ic_expression_05),
        Pair("[得意]", R.drawable.ic_expression_06),
        Pair("[惊讶]", R.drawable.ic_expression_07),
        Pair("[疑问]", R.drawable.ic_expression_08),
        Pair("[难过]", R.drawable.ic_expression_09),
        Pair("[流泪]", R.drawable.ic_expression_10),
        Pair("[发怒]", R.drawable.ic_expression_11),
        Pair("[尴尬]", R.drawable.ic_expression_12),
        Pair("[点赞]", R.drawable.ic_expression_13),
        Pair("[爱心]", R.drawable.ic_expression_14),
        Pair("[玫瑰]", R.drawable.ic_expression_15),
        Pair("[再见]", R.drawable.ic_expression_16)
    )

    private val pattern = Pattern.compile("\\[[\\u4e00-\\u9fa5]{2}]")

    /**
     * 把文字中的表情换成 size 像素见方的图片；null 得到空文字
     */
    fun replaceExpression(context: Context, text: String?, size: Int = SizeUtils.dp2px(20f)): CharSequence {
        text ?: return ""
        val span = SpannableString(text)
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            // A tag with the right shape but not in the list is skipped and stays as text.
            val res = expression.firstOrNull { it.first == matcher.group() }?.second ?: continue
            val drawable = ContextCompat.getDrawable(context, res) ?: continue
            // The bounds make the image size by size pixels whatever the drawable's own size is.
            drawable.setBounds(0, 0, size, size)
            // Spans only cover the tag's characters; the string itself is unchanged.
            span.setSpan(ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }
}
