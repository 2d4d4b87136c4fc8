/*
 * Shows in-app banners for new chat messages, matches and gifts as custom toasts pinned to the top
 * of the screen over the status bar. init must run first. It builds two toasts with the same
 * layout and window settings. Each push method cancels the toast filled last, swaps to the other
 * one, fills its view, and then calls showPush. showPush vibrates if enabled, plays the
 * notification ringtone and shows the toast. Message text follows a stored preview setting, and a
 * tap on the banner posts an event or opens the main screen before cancelling the current toast.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.SystemMessage
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.ToChatEvent
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.Expression
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.MessageUtil
import com.igexin.sdk.GTServiceManager

import io.rong.imlib.model.Message

import org.greenrobot.eventbus.EventBus

object PushToast {

    /**
     * Created on first show from the Getui service context and the system default notification
     * ringtone. If that setup throws, the exception is swallowed and the player is still returned.
     * With looping off, each sound plays once per start.
     */
    private val mediaPlayer: MediaPlayer by lazy {
        val player = MediaPlayer()
        try {
            player.setDataSource(GTServiceManager.context, getSystemDefaultRingtoneUri(GTServiceManager.context))
            player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            player.prepare()
            player.isLooping = false
        } catch (e: Exception) {
            // without a usable ringtone the player stays silent
        }
        player
    }

    /**
     * current points at whichever of the two toasts was filled last. All three are lateinit, so a
     * push before init throws UninitializedPropertyAccessException.
     */
    private lateinit var current: Toast
    private lateinit var toast1: Toast
    private lateinit var toast2: Toast

    fun init(context: Context) {
        toast1 = Toast(context).apply { setToast(context, this) }
        toast2 = Toast(context).apply { setToast(context, this) }
        // Starting at toast2 makes the first push switch to toast1.
        current = toast2
    }

    private fun setToast(context: Context, toast: Toast) {
        val statusBarHeight = AppUtil.getStatusBarHeight(context)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_push, null)

        toast.setView(view)
        // The negative y offset moves the toast up by the status bar height.
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, -statusBarHeight)
        toast.duration = Toast.LENGTH_LONG

        try {
            // Reads the toast's internal mTN object and its mParams window parameters by
            // reflection, so the banner can span the full width and overlap the status bar. If
            // either field is missing, the exception is printed and the toast keeps its default
            // window settings.
            val mTN = getField(toast, "mTN")

            if (mTN != null) {
                val mParams = getField(mTN, "mParams")

                if (mParams != null && mParams is WindowManager.LayoutParams) {
                    mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    mParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    // Example: with a 72 px status bar and a density of 3, the height is 72 + 186
                    // = 258 px.
                    mParams.height = statusBarHeight + SizeUtils.dp2px(62f)
                    mParams.windowAnimations = android.R.style.Animation_Activity
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pushMessage(friendEntity: FriendEntity, message: Message) {
        // Same swap as changeCurrent: the toast filled last is cancelled and the other one,
        // cancelled at an earlier swap or never shown, receives the new content.
        if (current === toast1) {
            toast1.cancel()
            current = toast2
        } else {
            toast2.cancel()
            current = toast1
        }

        val view = current.view
        val context = view.context
        val statusBarHeight = AppUtil.getStatusBarHeight(context)
        val tvMessage = view.findViewById<TextView>(R.id.message)

        val mask = view.findViewById<View>(R.id.mask)
        // The mask is resized to the current status bar height on every push, before the toast is
        // shown.
        mask.layoutParams.height = statusBarHeight
        mask.requestLayout()

        setUserInfo(view.context, friendEntity.photo, friendEntity.nickName, view)

        tvMessage.text =

                if (SPUtils.getInstance().getBoolean("PREVIEW", true)) {
                    if (message.content is SystemMessage) {
                        systemPreview(friendEntity, message.content as SystemMessage)
                    } else {
                        Expression.replaceExpression(view.context, MessageUtil.preview(message.content), SizeUtils.dp2px(11f))
                    }
                } else {
                    "你有一条新消息"
                }

        // The listener is replaced on every push, so it carries the latest friend. When tapped, it
        // cancels whichever toast is current at that moment.
        view.setOnClickListener {
            EventBus.getDefault().post(ToChatEvent(friendEntity))
            current.cancel()
        }

        showPush(view.context)
    }

    /**
     * Plain-text variant: the given text is shown unchanged when preview is on.
     */
    fun pushMessage(context: Context, friendEntity: FriendEntity, message: String) {
        changeCurrent()
        val view = current.view
        val statusBarHeight = AppUtil.getStatusBarHeight(view.context)
        val tvMessage = view.findViewById<TextView>(R.id.message)

        val mask = view.findViewById<View>(R.id.mask)
        mask.layoutParams.height = statusBarHeight
        mask.requestLayout()

        setUserInfo(context, friendEntity.photo, friendEntity.nickName, view)

        tvMessage.text = if (SPUtils.getInstance().getBoolean("PREVIEW", true)) {
            message
        } else {
            "你有一条新消息"
        }

        view.setOnClickListener {
            EventBus.getDefault().post(ToChatEvent(friendEntity))
            current.cancel()
        }

        showPush(context)
    }

    fun pushMatch(context: Context, userEntity: UserEntity) {
        changeCurrent()
        val view = current.view
        val statusBarHeight = AppUtil.getStatusBarHeight(view.context)
        val tvMessage = view.findViewById<TextView>(R.id.message)

        val mask = view.findViewById<View>(R.id.mask)
        mask.layoutParams.height = statusBarHeight
        mask.requestLayout()

        // A null photo or nickname becomes an empty string because setUserInfo takes non-null
        // values.
        setUserInfo(context, userEntity.photo ?: "", userEntity.nickName ?: "", view)

        tvMessage.text = if (SPUtils.getInstance().getBoolean("PREVIEW", true)) {
            "你有一个新匹配，${userEntity.nickName}也喜欢了你"
        } else {
            "你有一条新消息"
        }

        view.setOnClickListener {
            // No friend object exists for a match, so the chat event carries null together with
            // the user id.
            EventBus.getDefault().post(ToChatEvent(null, userEntity.id))
            current.cancel()
        }

        showPush(context)
    }

    fun pushGift(context: Context, message: String) {
        changeCurrent()
        val view = current.view
        val statusBarHeight = AppUtil.getStatusBarHeight(view.context)
        val ivIcon = view.findViewById<ImageView>(R.id.icon)
        val tvMessage = view.findViewById<TextView>(R.id.message)

        val mask = view.findViewById<View>(R.id.mask)
        mask.layoutParams.height = statusBarHeight
        mask.requestLayout()

        tvMessage.text = if (SPUtils.getInstance().getBoolean("PREVIEW", true)) {
            message
        } else {
            "你有一条新消息"
        }

        // The icon is a fixed drawable, not a user photo, and is loaded circle-cropped from a task
        // posted to the view's queue.
        view.post {
            GlideUtil.circleCrop(context, R.drawable.push, ivIcon)
        }

        view.setOnClickListener {
            // A tap opens MainActivity, finishes every other activity, and requests the left menu
            // drawer with argument 3.
            MainActivity.start(context)
            ActivityUtils.finishOtherActivities(MainActivity::class.java)
            EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu, 3))
            current.cancel()
        }

        showPush(context)
    }

    private fun systemPreview(friendEntity: FriendEntity, systemMessage: SystemMessage): String {
        // Only SOUVENIR tips produce text. A true status gives one sentence, and false or null
        // gives the other. Every other tip type gives an empty string.
        return when (systemMessage.tipType) {
            "SOUVENIR" -> {
                if (systemMessage.status?.booleanValue() == true) {
                    "对方已经收到了您的礼物"
                } else {
                    "已成功领取对方赠送的礼物"
                }
            }
            else -> ""
        }
    }

    private fun changeCurrent() {
        if (current === toast1) {
            toast1.cancel()
            current = toast2
        } else {
            toast2.cancel()
            current = toast1
        }
    }

    private fun showPush(context: Context) {

        // Vibration for 500 ms happens only while the stored SHOCK flag is true, which is the
        // default. After that, the ringtone starts and the toast is shown.
        if (SPUtils.getInstance().getBoolean("SHOCK", true)) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(500)
        }

        mediaPlayer.start()
        current.show()
    }

    private fun getSystemDefaultRingtoneUri(context: Context): Uri {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION)
    }

    private fun setUserInfo(context: Context, photo: String, name: String, view: View) {
        val ivPhoto = view.findViewById<ImageView>(R.id.icon)
        val tvNickname = view.findViewById<TextView>(R.id.nickname)

        // The photo load is posted to the view's queue and uses the application context, while the
        // nickname is set immediately.
        view.post {
            GlideUtil.circleCrop(context.applicationContext, photo, ivPhoto)
        }

        tvNickname.text = name
    }

    @Throws(NoSuchFieldException::class, IllegalAccessException::class)
    private fun getField(obj: Any, fieldName: String): Any? {
        // getDeclaredField searches only the fields declared by the object's own class, not
        // inherited ones. It throws NoSuchFieldException when the name is absent, which setToast
        // catches.
        val declaredField = obj.javaClass.getDeclaredField(fieldName)
        if (declaredField != null) {
            declaredField.isAccessible = true
            return declaredField.get(obj)
        }
        return null
    }

    private fun notification() {
    }
}
