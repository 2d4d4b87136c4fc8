package com.selbenex.seemore.service

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.support.v4.view.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.event.ReceivedGiftEvent
import com.selbenex.seemore.main.Members
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.NotificationUtils
import io.rong.imlib.IMServer
import io.rong.message.TextMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class PushTest {
    class Seen {
        val events = mutableListOf<Any>()
        @Subscribe fun friend(e: FriendEntity) { events += e }
        @Subscribe fun gift(e: ReceivedGiftEvent) { events += e }
    }

    /** Job 31: the backend's MATCH and SOUVENIR_GIVE pushes reach PushIntentService through the push stand-in: the
     *  PushToast banners show, the match message is inserted and posted, a banner tap opens the chat,
     *  ReceivedGiftEvent is posted; with the app in the background a message posts no notification while 新消息通知 is
     *  off, and the gift's message becomes a notification whose tap reopens the app through SplashActivity at that
     *  chat; the gift banner's tap opens the main screen's gift box. */
    @Test
    fun matchAndGiftPushesShowBannersAndNotification() {
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        // one Robolectric sandbox serves all tests: utilcode's count of started screens still holds earlier tests' ones
        Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl").let { c ->
            c.getDeclaredField("mForegroundCount").apply { isAccessible = true }.setInt(c.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null), 0)
        }
        val me = Members.phone(); val friend = Members.phone()
        val myToken = Members.account(me); val friendToken = Members.account(friend)
        val myId = Members.backend(me)["id"].asLong
        Host.api("POST", "/v1/matching/like", json("id" to Members.backend(friend)["id"].asLong), myToken)
        val main = Members.loggedIn(me)
        val seen = Seen().also { EventBus.getDefault().register(it) }
        Host.api("POST", "/v1/matching/like", json("id" to myId), friendToken)
        Host.waitUntil("match banner") { "你有一个新匹配，A${friend}也喜欢了你" in Members.toasts() }
        Host.waitUntil("match message") { seen.events.any { it is FriendEntity } }
        val entity = seen.events.first { it is FriendEntity } as FriendEntity
        assertTrue(entity.isUnread && entity.lastMessage!!.startsWith("咱们匹配成功啦"))
        shadowOf(app).shownToasts.last().view!!.performClick(); Host.idle()
        assertEquals(ChatActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // the user leaves the app (home): its started screens pause and stop
        com.blankj.utilcode.util.ActivityUtils.getActivityList().filter { it.application === app }.forEach {
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, it, "performPause")
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, it, "performStop", ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "home"))
        }
        // with 新消息通知 off her message marks her unread but posts no notification
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        SPUtils.getInstance().put("NOTIFICATION", false)
        IMServer.send(entity.friendIdStr, myId.toString(), "RC:TxtMsg", TextMessage.obtain("在吗").encode())
        Host.waitUntil("her message") { seen.events.any { it is FriendEntity && it.lastMessage == "在吗" && it.isUnread } }
        assertTrue(nm.allNotifications.isEmpty())
        SPUtils.getInstance().put("NOTIFICATION", true)
        val no = Host.api("POST", "/v1/souvenir/give", json("recipientId" to myId, "souvenirId" to 101, "version" to 1, "payType" to "ALIPAY", "gathering" to false), friendToken).first["d"].asString
        Members.paid(no)
        Host.waitUntil("gift banner") { "你收到一份新礼物，请查看" in Members.toasts() }
        Host.waitUntil("gift event") { seen.events.any { it is ReceivedGiftEvent } }
        EventBus.getDefault().unregister(seen)
        Host.waitUntil("notification") { nm.allNotifications.isNotEmpty() }
        val tap = shadowOf(nm.allNotifications.last().contentIntent).savedIntent
        val splash = org.robolectric.Robolectric.buildActivity(com.selbenex.seemore.ui.splash.SplashActivity::class.java, tap).setup().get()
        assertTrue(splash.isFinishing)
        Host.idle()
        assertEquals(ChatActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // the gift banner's tap opens the main screen at the gift box
        shadowOf(app).shownToasts.last { "你收到一份新礼物，请查看" in Members.all(it.view) }.view!!.performClick(); Host.idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(3, main.findViewById<ViewPager>(R.id.fragmentPager).currentItem)
    }

    /** Two friends' messages as notifications: a tap on the older one still opens its own friend. */
    @Test
    fun eachNotificationOpensItsOwnFriend() {
        val app = RuntimeEnvironment.getApplication()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        NotificationUtils.notification(app, "在吗", FriendEntity().apply { friendId = 1 })
        val older = NotificationUtils.NotificationId
        NotificationUtils.notification(app, "你好", FriendEntity().apply { friendId = 2 })
        assertEquals(1L, shadowOf(nm.getNotification(older).contentIntent).savedIntent.getParcelableExtra<FriendEntity>("friend")!!.friendId)
    }
}
