/*
 * Handles clicks on the chat title bar. The left image goes back, and the more button opens
 * ChatMorePop. The item id chosen there routes to clearing history, reporting, unmatching or
 * viewing the profile. These branches read activity.friendEntity, so it must be set before a click
 * arrives.
 */
package com.selbenex.seemore.ui.chat

import android.view.View

import com.selbenex.seemore.R
import com.selbenex.seemore.ui.matchinformation.MatchInformationActivity
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.widget.ChatMorePop
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.ReportPop
import com.selbenex.seemore.widget.UnmatchPop

class ChatProviderClickListener(private val activity: ChatActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // Clicks on any other view id fall through and do nothing.
        when (view.id) {
            R.id.titleLeftImage -> activity.onBackPressed()
            R.id.titleMore -> ChatMorePop(activity) {
                when (it) {
                    // Clearing runs only inside ConfirmPop's confirm callback, keyed by the
                    // friend's string id.
                    R.id.clearChatHistory -> ConfirmPop(
                        activity,
                        "提示",
                        "是否确定清除聊天消息",
                        "确定",
                        "取消",
                        {
                            MessageUtil.cleanHistory(
                                activity.friendEntity.friendIdStr
                            )
                        }
                    ).show()
                    R.id.report -> ReportPop(activity) {
                        activity.report(it)
                    }.show()
                    // The result of friendEntity.whisperSuccess() is handed to UnmatchPop, and the
                    // type and reason it returns go straight to the presenter's unmatch.
                    R.id.unmatch -> UnmatchPop(
                        activity,
                        activity.friendEntity.whisperSuccess()
                    ) { type, reason ->
                        activity.mPresenter.unmatch(
                            activity.friendEntity,
                            type, reason
                        )
                    }.show()
                    R.id.viewProfile -> {
                        MatchInformationActivity.start(activity, activity.friendEntity.friendId)
                    }
                }
            }.show()
        }
    }
}
