/*
 * Checks that a like answering an earlier like ends in a match. She likes me through the API with
 * her token before the app opens. The app, logged in as me, then likes her card, waits for the
 * popup whose text starts with the mutual-like message, taps its chat button, and checks both the
 * chat screen it opens and her friend list on the server.
 */
package com.selbenex.seemore.main

import android.view.View
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.ui.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 16: two users like each other; the match message comes through IM, the popup leads to the chat. */
@RunWith(RobolectricTestRunner::class)
class MatchSuccessTest {
    /**
     * JUnit runs this after every test in the class, passed or failed.
     */
    @After fun leave() = MainKit.leave()

    @Test
    fun mutualLikeShowsThePopupAndItsChatButtonOpensTheChat() {
        val her = MainKit.user(0, nick = "小芳")
        val me = MainKit.user(1)
        MainKit.hereWith(her)
        // Her like is on the server before the app starts, so the app's like is the second of the
        // pair.
        Host.api("POST", "/v1/matching/like", json("id" to me.id), her.token) // she liked me first, on her device
        val a = MainKit.main(me)
        // The test likes only once her card shows; an earlier tap would hit whatever card the
        // square held.
        Host.waitUntil("her card") { MainKit.viewWithText(MainKit.square(a), "小芳") != null }
        MainKit.square(a).findViewById<View>(R.id.like).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Host.waitUntil("matching popup") {
            app.latestPopupWindow?.isShowing == true && Host.texts(app.latestPopupWindow.contentView).any { it.startsWith("你与 小芳互相喜欢了对方") }
        }
        app.latestPopupWindow.contentView.findViewById<View>(R.id.chat).performClick()
        // The peek leaves the intent queued, so the next line can still take it.
        Host.waitUntil("chat opened") { shadowOf(a).peekNextStartedActivity()?.component?.className == ChatActivity::class.java.name }
        val friend = shadowOf(a).nextStartedActivity.getParcelableExtra<FriendEntity>("entity")!!
        assertEquals(her.id, friend.friendId)
        // This passes only if her own list, read with her token, has an entry whose friendId is my
        // id.
        assertTrue(Host.api("POST", "/v1/friend/list", json(), her.token).first["d"].asJsonArray.any { it.asJsonObject["friendId"].asLong == me.id })
    }
}
