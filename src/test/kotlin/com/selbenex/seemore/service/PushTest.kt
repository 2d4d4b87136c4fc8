package com.selbenex.seemore.service

import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.event.ReceivedGiftEvent
import com.selbenex.seemore.main.Members
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTest {
    class Seen {
        val events = mutableListOf<Any>()
        @Subscribe fun friend(e: FriendEntity) { events += e }
        @Subscribe fun gift(e: ReceivedGiftEvent) { events += e }
    }

    /** Job 31: the backend's MATCH and SOUVENIR_GIVE pushes reach PushIntentService through the push stand-in: the
     *  PushToast banners show, the incoming match message is inserted and posted, ReceivedGiftEvent is posted. */
    @Test
    fun matchAndGiftPushesShowBanners() {
        val me = Members.phone(); val friend = Members.phone()
        val myToken = Members.account(me); val friendToken = Members.account(friend)
        val myId = Members.backend(me)["id"].asLong
        Host.api("POST", "/v1/matching/like", json("id" to Members.backend(friend)["id"].asLong), myToken)
        Members.loggedIn(me)
        val seen = Seen().also { EventBus.getDefault().register(it) }
        Host.api("POST", "/v1/matching/like", json("id" to myId), friendToken)
        Host.waitUntil("match banner") { "你有一个新匹配，A${friend}也喜欢了你" in Members.toasts() }
        Host.waitUntil("match message") { seen.events.any { it is FriendEntity } }
        val entity = seen.events.first { it is FriendEntity } as FriendEntity
        assertTrue(entity.isUnread && entity.lastMessage!!.startsWith("咱们匹配成功啦"))
        val no = Host.api("POST", "/v1/souvenir/give", json("recipientId" to myId, "souvenirId" to 101, "version" to 1, "payType" to "ALIPAY", "gathering" to false), friendToken).first["d"].asString
        Members.paid(no)
        Host.waitUntil("gift banner") { "你收到一份新礼物，请查看" in Members.toasts() }
        Host.waitUntil("gift event") { seen.events.any { it is ReceivedGiftEvent } }
        EventBus.getDefault().unregister(seen)
    }
}
