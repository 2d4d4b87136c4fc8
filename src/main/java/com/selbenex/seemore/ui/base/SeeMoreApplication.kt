/*
 * Runs process-wide setup once at app start: utility, logging, image, location and region
 * libraries first, then RongIM. Custom message classes are registered after RongIMClient.init so
 * that incoming messages with their tags decode into them. Every received message is handed to
 * MessageUtil.onReceived.
 */
package com.selbenex.seemore.ui.base

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.facebook.drawee.backends.pipeline.Fresco
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.selbenex.seemore.bean.AnswerMessage
import com.selbenex.seemore.bean.GiftMessage
import com.selbenex.seemore.bean.NotificationMessage
import com.selbenex.seemore.bean.SystemMessage
import com.selbenex.seemore.bean.WhisperMessage
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.message.QuestionMessage
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.utils.RegionHelper
import com.selbenex.seemore.widget.PushToast
import io.rong.imlib.RongIMClient

/**
 * hasUpDate lives on the Application, so it lasts as long as the process and starts false again on
 * the next launch.
 */
class SeeMoreApplication : Application() {

    /**
     * 本次运行是否已经提示过可选更新
     */
    var hasUpDate = false

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        Fresco.initialize(this)
        BaiduLocationManager.initLocation(this)
        RegionHelper.initRegion(this)
        RongIMClient.init(this, "YOUR_RONG_APP_KEY")
        RongIMClient.registerMessageType(SystemMessage::class.java)
        RongIMClient.registerMessageType(AnswerMessage::class.java)
        RongIMClient.registerMessageType(MatchingMessage::class.java)
        RongIMClient.registerMessageType(QuestionMessage::class.java)
        RongIMClient.registerMessageType(GiftMessage::class.java)
        RongIMClient.registerMessageType(NotificationMessage::class.java)
        RongIMClient.registerMessageType(WhisperMessage::class.java)
        // Each message and its left count from RongIM go to MessageUtil.onReceived unchanged; the
        // lambda's result is what the listener returns.
        RongIMClient.setOnReceiveMessageListener { message, left -> MessageUtil.onReceived(message, left) }
        PushToast.init(this)
    }
}
