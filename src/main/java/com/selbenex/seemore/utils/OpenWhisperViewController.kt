/*
 * Sets up the open-whisper prompt inside a ViewGroup that holds TextViews with ids top, middle and
 * button. A whisperType other than "FREE" turns top into a clickable VIP banner and fills middle
 * with a cost notice that depends on the diamond balance. "FREE" restores top to a plain heading
 * and shows the invitation text. The button gets the given click handler in both cases.
 */
package com.selbenex.seemore.utils

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.chat.ChatContract
import com.selbenex.seemore.widget.VipPopup
import java.util.regex.Pattern
import org.normerix.fropreject.util.setSingleClickListener

object OpenWhisperViewController {

    fun changeDisplayByType(
        view: ChatContract.ChatView,
        whisperType: String, diamond: Double, viewGroup: ViewGroup, function: (p1: View) -> Unit
    ) {
        val top = viewGroup.findViewById<TextView>(R.id.top)
        val middle = viewGroup.findViewById<TextView>(R.id.middle)
        val button = viewGroup.findViewById<TextView>(R.id.button)
        button.setSingleClickListener(function)
        if (whisperType != "FREE") {
            top.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                12f
            )
            top.setCompoundDrawablesWithIntrinsicBounds(
                null,
                viewGroup.resources.getDrawable(R.drawable.ic_vip_crown),
                null,
                null
            )
            top.setTextColor(viewGroup.resources.getColor(R.color.text_hint))
            top.text = "点击加入vip，每日拥有更多免费私语次数"
            top.background =
                viewGroup.resources.getDrawable(R.drawable.shape_round_rect_gray_10dp)
            top.setPadding(
                SizeUtils.dp2px(16f),
                SizeUtils.dp2px(9f),
                SizeUtils.dp2px(16f),
                SizeUtils.dp2px(9f)
            )
            top.setOnClickListener {
                // Opens the VIP popup with a callback that calls view.getWhisperType().
                VipPopup(top.context as Activity).show {
                    view.getWhisperType()
                }
            }
            // A balance of 1 or more gets the text saying one diamond will be spent, with the
            // balance printed as a Double, e.g. 3.0. Anything lower, such as 0.5, gets the text
            // offering a payment.
            if (diamond >= 1) {
                val text =
                    "您今日发起私语请求的免费机会数已经用完，目前您的心钻余额为$diamond," +
                            "发起单次私语原价为[心钻]2心钻，推广期间优惠为1心钻一次，现将使用1心钻来发起本次私语请求"
                // Matches a bracket around exactly two characters in the range U+4E00 to U+9FA5,
                // which in this text is the one bracketed word, so the ImageSpan draws the diamond
                // icon in its place.
                val pattern =
                    Pattern.compile("\\[[\\u4e00-\\u9fa5]{2}]")
                val matcher =
                    pattern.matcher(text)
                if (matcher.find()) {
                    // start是[开始的位置，end是]结束的位置+1
                    val span = SpannableString(text)
                    span.setSpan(
                        ImageSpan(viewGroup.context, R.drawable.ic_diamond),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    middle.text = span
                }
            } else {
                val pattern =
                    Pattern.compile("\\[[\\u4e00-\\u9fa5]{2}]")
                val matcher =
                    pattern.matcher("您今日发起私语请求的免费机会数已经用完，目前您的心钻余额不足，发起单次私语原价为[心钻]2心钻，推广期间优惠为1心钻一次，是否马上支付1元用于补足1心钻来发起本次私语请求")
                if (matcher.find()) {
                    // start是[开始的位置，end是]结束的位置+1
                    val span = SpannableString(
                        "您今日发起私语请求的免费机会数已经用完，目前您的心钻余额不足，发起单次私语原价为[心钻]2心钻，推广期间优惠为1心钻一次，是否马上支付1元用于补足1心钻来发起本次私语请求"
                    )
                    // Unlike the branch above, this span sets ALIGN_BASELINE; the other uses
                    // ImageSpan's default alignment.
                    span.setSpan(
                        ImageSpan(viewGroup.context, R.drawable.ic_diamond, ImageSpan.ALIGN_BASELINE),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    middle.text = span
                }
            }
        } else {
            // Every property set in the other branch is reset here, so a ViewGroup shown earlier
            // for a paid type does not keep its size, icon, color, background or padding.
            top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            top.setCompoundDrawablesWithIntrinsicBounds(
                null,
                viewGroup.resources.getDrawable(R.drawable.ic_open_whisper),
                null,
                null
            )
            top.setTextColor(viewGroup.resources.getColor(R.color.text_black))
            top.text = "开启私语模式"
            top.background = null
            top.setPadding(0, 0, 0, 0)

            middle.text = "邀请对方开启私语模式，你们将能自由沟通，永久有效。发出私语请求，将消耗一次免费私语次数。"
        }
    }
}
