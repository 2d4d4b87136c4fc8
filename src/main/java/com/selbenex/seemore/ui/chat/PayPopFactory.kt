/*
 * Builds a PayPop whose choice starts a whisper through the presenter for the current friend.
 */
package com.selbenex.seemore.ui.chat

class PayPopFactory(private val activity: ChatActivity) : () -> com.selbenex.seemore.widget.PayPop {
    override fun invoke(): com.selbenex.seemore.widget.PayPop {
        return com.selbenex.seemore.widget.PayPop(activity) {
            // Only "WECHART" and "ALIPAY" are handled, each forwarded as the pay type; any other
            // value does nothing.
            when (it) {
                "WECHART" -> activity.mPresenter.whisper(
                    activity,
                    "WECHART", activity.friendEntity
                )
                "ALIPAY" -> activity.mPresenter.whisper(
                    activity, "ALIPAY",
                    activity.friendEntity
                )
            }
        }
    }
}
