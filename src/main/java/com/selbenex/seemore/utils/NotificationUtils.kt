/*
 * Posts a notification that opens SplashActivity, carrying an optional friend and gift id, and
 * sets the launcher badge for it. On Android O and later it first creates channel "100" from the
 * NOTIFICATION and SHOCK preferences, both true by default. The PREVIEW preference decides whether
 * the message text is shown. A counter that only grows within the process gives each notification
 * its own id.
 */
package com.selbenex.seemore.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.ui.splash.SplashActivity
import me.leolin.shortcutbadger.ShortcutBadger

object NotificationUtils {
    /**
     * Starts at 0 and goes back to 0 when the process restarts, so the first notification uses id
     * 1.
     */
    var NotificationId = 0

    fun notification(context: Context, message: String, friendEntity: FriendEntity? = null, giftId : Long=0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "100", "SeeMore", NotificationManager.IMPORTANCE_HIGH
            )
            channel.setBypassDnd(SPUtils.getInstance().getBoolean("NOTIFICATION", true))
            channel.canBypassDnd()
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.description = "您有新的通知"
            channel.lightColor = Color.GREEN
            channel.name = "私慕"
            channel.setShowBadge(true)
            channel.enableVibration(SPUtils.getInstance().getBoolean("SHOCK", true))
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val intent = Intent(context, SplashActivity::class.java)
        intent.putExtra("startApp", true)
        intent.putExtra("friend", friendEntity)
        intent.putExtra("giftId", giftId)
        // Using the new value as the request code keeps each PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification. Passing
        // the same value to notify adds a notification instead of replacing the last one.
        NotificationId++
        val contentIntent = PendingIntent.getActivity(context, NotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, "100")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("私慕")
            .setContentText(if (SPUtils.getInstance().getBoolean("PREVIEW", true).not()) "你收到了一条消息" else message)
            .setTicker("私慕通知")
            .setPriority(1000)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            .setContentIntent(contentIntent)
            .setOngoing(false)
        val notification = builder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NotificationId, notification)
        //小红点
        ShortcutBadger.applyNotification(context, notification, NotificationId)
    }
}
