/*
 * Shows the same friends and chats list as the main screen's right drawer as a screen of its own.
 * initView sets the layout and puts a RightContactsFragment in messageContainer. That fragment
 * detects this activity to show a back action and to skip ToChatEvent.
 */
package com.selbenex.seemore.ui.message

import com.selbenex.seemore.R
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.ui.main.rightcontacts.RightContactsFragment

/**
 * 我的消息：与主界面右侧抽屉相同的好友和会话列表，单独成页
 */
class MessageActivity : BasicActivity() {

    override fun getLayout(): Int = R.layout.activity_message

    override fun initView() {
        setContentView(getLayout())
        supportFragmentManager.beginTransaction()
            .replace(R.id.messageContainer, RightContactsFragment())
            .commit()
    }
}
