/*
 * Gates app startup behind a splash screen. A notification tap, or a launch while MainActivity is
 * already running, forwards its chat or gift target through EventBus and closes. Otherwise startup
 * runs in order: four runtime permissions, a version check, a notice fetch and a location fix. The
 * shared fields granted, update, notice and location record how far each step has got, and several
 * callbacks call startApp. It continues only once every gate is passed, then initializes push and
 * logs in with saved credentials.
 */
package com.selbenex.seemore.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.IntentFilter
import android.os.Build
import com.baidu.location.BDLocation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.selbenex.seemore.DownLoadReceiver
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.NoticeEntity
import com.selbenex.seemore.bean.VersionEntity
import com.selbenex.seemore.event.LocationGiftEvent
import com.selbenex.seemore.event.ToChatEvent
import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.service.PushIntentService
import com.selbenex.seemore.service.SeeMorePushService
import com.selbenex.seemore.ui.anonymousidentity.AnonymousIdentityActivity
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.ui.base.SeeMoreApplication
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.ActivityManager
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.LimitUtil
import com.selbenex.seemore.utils.NotificationUtils
import com.selbenex.seemore.widget.CheckUpdateDialog
import com.selbenex.seemore.widget.ConfirmPopup
import com.selbenex.seemore.widget.DownloadDialog
import com.igexin.sdk.PushManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus

class SplashActivity : BasicActivity() {

    /**
     * Counts granted permissions; requestEach emits once per permission and any denial exits, so
     * this reaches 4 only when all four are granted.
     */
    private var granted = 0
    /**
     * Set once startApp passes its gates, so a later location callback does not start the login
     * flow again.
     */
    private var hasLocation = false
    private var location: BDLocation? = null
    private var isNotification = false
    private var registered = false
    /**
     * update and notice start true and are cleared when the version and notice steps finish;
     * startApp requires both to be false.
     */
    internal var update = true
    internal var notice = true

    override fun getLayout(): Int = R.layout.activity_splash

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Records the top cutout inset from the first inset dispatch only, then detaches
            // itself; a screen with no cutout gives 0.
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                AppUtil.displayCutoutHeight = insets?.displayCutout?.safeInsetTop ?: 0
                window.decorView.setOnApplyWindowInsetsListener(null)
                v.onApplyWindowInsets(insets)
            }
        }
        ShortcutBadger.removeCount(this)
        isNotification = intent.getBooleanExtra("startApp", false)
        // The splash is not shown here; a friend posts a chat event and a non-zero giftId posts a
        // gift event, with 0 meaning no gift.
        if (isNotification || ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
            NotificationUtils.NotificationId = 0
            val friend = intent.getParcelableExtra<FriendEntity>("friend")
            val giftId = intent.getLongExtra("giftId", 0)
            if (friend != null) EventBus.getDefault().post(ToChatEvent(friend))
            if (giftId != 0L) EventBus.getDefault().post(LocationGiftEvent(giftId))
            finish()
        } else {
            setContentView(getLayout())
            ScreenUtils.setFullScreen(this)
            // Registered before any download dialog can start; the registered flag lets onDestroy
            // skip unregistering on the early-finish path.
            registerDownloadReceiver()
            requestPermission()
            BaiduLocationManager.getLocation(this::dispatchLocation)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermission() {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        // Each grant increments granted and calls version, which returns early until the count is
        // 4, so the version check runs after the fourth grant; both denial branches exit the app.
        RxPermissions(this).requestEach(*permissions)
                .subscribe { permission ->
                    if (permission.granted) {
                        granted += 1
                        version()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ActivityManager.AppExit()
                    } else {
                        ActivityManager.AppExit()
                    }
                }
    }

    internal fun startApp() {
        // Example: all four permissions granted and both dialogs closed, but no location yet, so
        // this returns and dispatchLocation calls it again when the fix arrives.
        if (granted == 4 && location != null) {
            if (!update && !notice) {
                // Marks startup as begun so dispatchLocation stops re-entering here.
                hasLocation = true
                PushManager.getInstance().initialize(applicationContext, PushIntentService::class.java)
                PushManager.getInstance().registerPushIntentService(applicationContext, PushIntentService::class.java)
                LimitUtil.preLoading()

                PushManager.getInstance().initialize(applicationContext, SeeMorePushService::class.java)
                PushManager.getInstance().registerPushIntentService(applicationContext, PushIntentService::class.java)
                val phone = SPUtils.getInstance().getString("PHONE")
                val password = SPUtils.getInstance().getString("PASSWORD")
                // Both stored values must be non-empty to auto-login; otherwise the user goes to
                // the login screen.
                if (phone.isNotEmpty() && password.isNotEmpty()) {
                    login(phone, password)
                } else {
                    LoginActivity.start(this)
                    finish()
                }
            }
        }
    }

    private fun dispatchLocation(location: BDLocation) {
        this.location = location
        // Before the version step clears update, the location is only stored and the notice
        // callback drives startApp later; startApp checks the notice flag itself.
        if (!hasLocation && !update) {
            startApp()
        }
    }

    private fun login(phone: String, password: String) {
        // Every outcome finishes the splash: success opens the main screen, codes 9973 and 9974
        // open their own screens, and anything else returns to login.
        AppUtil.login(this, phone, password, location) { success, _: String, code: Int ->
            when {
                success -> {
                    MainActivity.start(this)
                    finish()
                }
                code == 9973 -> {
                    AnonymousIdentityActivity.start(this)
                    finish()
                }
                code == 9974 -> {
                    CompleteMaterialActivity.start(this)
                    finish()
                }
                else -> {
                    LoginActivity.start(this)
                    finish()
                }
            }
        }
    }

    private fun version() {
        // Guard for the calls made by earlier grants, which arrive before all four permissions are
        // in.
        if (granted != 4) return
        AppUtil.loadShortMessage()
        AuthRepository.checkVersion()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<VersionEntity>() {
                    override fun next(data: VersionEntity?) {
                        // Only a versionNo above 11 counts as an update. For example, 12 shows the
                        // dialog if it is compulsory or has not yet been shown in this application
                        // instance (hasUpDate). Choosing download does not continue startup;
                        // choosing delay clears update and moves on to the notice.
                        if (null != data && 11 < data.versionNo) {
                            val application = application as SeeMoreApplication
                            if (data.isCompulsory || !application.hasUpDate) {
                                val dialog = CheckUpdateDialog.createDialog(data)
                                dialog.onDownload = {
                                    DownloadDialog
                                            .createDialog(data.link)
                                            .show(supportFragmentManager, "downloadDialog")
                                }
                                dialog.onDelayed = {
                                    update = false
                                    notice()
                                }
                                dialog.show(supportFragmentManager, "uploadDialog")
                                application.hasUpDate = true
                                // Skips the fall-through below so startup waits for the dialog's
                                // delay callback.
                                return
                            }
                        }
                        update = false
                        notice()
                    }

                    // A failed version check sends the user to login, bypassing the notice step
                    // and push setup.
                    override fun error(error: Throwable) {
                        LoginActivity.start(this@SplashActivity)
                        finish()
                    }
                })
    }

    internal fun notice() {
        AuthRepository.notice()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<NoticeEntity>() {
                    override fun next(data: NoticeEntity?) {
                        // A shown notice continues startup only when its popup callback fires;
                        // with no notice, or on error, startup continues at once, so the notice
                        // never blocks login.
                        if (data != null && data.isNoticeShow) {
                            ConfirmPopup(this@SplashActivity, "公告", data.notice) {
                                notice = false
                                startApp()
                            }.show()
                        } else {
                            notice = false
                            startApp()
                        }
                    }

                    override fun error(error: Throwable) {
                        notice = false
                        startApp()
                    }
                })
    }

    //注册下载广播
    private fun registerDownloadReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downLoadReceiver, intentFilter)
        registered = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // registered is set only on the splash-layout path, so the early-finish path never
        // unregisters a receiver it did not register.
        if (registered) {
            unregisterReceiver(downLoadReceiver)
        }
    }

    /**
     * Created lazily when first registered; the lazy delegate returns the same instance to
     * unregisterReceiver.
     */
    private val downLoadReceiver by lazy { DownLoadReceiver(application as SeeMoreApplication) }
}
