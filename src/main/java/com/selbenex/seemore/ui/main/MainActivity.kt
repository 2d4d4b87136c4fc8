/*
 * Hosts the app's main screen: a pager of eight page fragments sits between a left menu drawer and
 * a right contacts drawer, and the activity keeps these in step with EventBus events, left-menu
 * clicks and the Back key. It works with MainPresenter through a call chain: getUserInfo() leads
 * to onUserInfo(), which asks for getStatus(), and a match event runs loadUserInfo() and comes
 * back through onMatchedUserInfo(). Two timers and a minute-tick receiver drive location updates,
 * token refresh and a daily user-info reload. Every EventBus, receiver, IM listener and timer set
 * up in beforeInitView()/initView() is released in onDestroy().
 */
package com.selbenex.seemore.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.KeyEvent
import com.baidu.location.BDLocation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.FragmentPagerAdapter
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.enums.MenuType
import com.selbenex.seemore.event.LocationGiftEvent
import com.selbenex.seemore.event.MatchSuccessEvent
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.QuitGatherEvent
import com.selbenex.seemore.event.ReceivedGiftEvent
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.ui.base.BaseMVPNoTitleActivity
import com.selbenex.seemore.ui.main.cardactivation.CardActivationFragment
import com.selbenex.seemore.ui.main.diamondaccount.DiamondAccountFragment
import com.selbenex.seemore.ui.main.diamondcompany.DiamondCompanyFragment
import com.selbenex.seemore.ui.main.gift.GiftBoxFragment
import com.selbenex.seemore.ui.main.leftmenu.LeftMenuFragment
import com.selbenex.seemore.ui.main.matchfriends.MatchFriendsFragment
import com.selbenex.seemore.ui.main.personalinformation.PersonalInformationFragment
import com.selbenex.seemore.ui.main.rightcontacts.RightContactsFragment
import com.selbenex.seemore.ui.main.setting.SettingFragment
import com.selbenex.seemore.ui.main.vip.VIPFragment
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.utils.NotificationUtils
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.MatchingPopup
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper
import io.rong.imlib.RongIMClient
import kotlinx.android.synthetic.main.activity_main.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseMVPNoTitleActivity<MainPresenter>(), MainContract.MainView {

    private var leftMenuFragment: LeftMenuFragment? = null
    private var mSlidingHelper: SlidingActivityHelper? = null
    /**
     * Background timer that sends location requests to the presenter; onDestroy() cancels it.
     */
    private val locationTimer = Timer()
    /**
     * Timer that refreshes the token on its own thread; onDestroy() cancels it.
     */
    private val tokenTimer = Timer()
    /**
     * Page fragments in pager order: a page's list index is also the number passed to
     * setCurrentItem.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Lazily built two-sided drawer; initSlidingMenu() must run before the menus are opened or
     * closed.
     */
    val slidingMenu: SlidingMenu by lazy { SlidingMenu(this) }
    /**
     * A single popup instance, reused for every match so that only one is shown at a time.
     */
    private val matchingPopup by lazy { MatchingPopup(this) }

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    override fun getPresenter(): MainPresenter {
        return MainPresenter(this)
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Registered before the views are built, so events posted while the screen is set up are
        // not missed; onDestroy() unregisters it.
        EventBus.getDefault().register(this)

    }

    override fun initView() {
        super.initView()

        initSlidingMenu()

        // Switches to the page at the clicked MenuType's ordinal, so the order of the fragments
        // list must follow MenuType's order. ViewMessage opens the right drawer and returns before
        // the page changes.
        leftMenuFragment?.onMenuClicked = onMenuClicked@{
            if (it == MenuType.UserInfo) {
                // UserInfo waits 600 ms before reloading the profile, then still falls through to
                // switch the page and close the drawer.
                Handler().postDelayed({
                    mPresenter.getUserInfo()
                }, 600)
            } else if (it == MenuType.ViewMessage) {
                showRightContacts()
                return@onMenuClicked
            }
            fragmentPager.setCurrentItem(it.ordinal, false)
            slidingMenu.closeMenu()
        }

        fragments.add(PersonalInformationFragment())
        fragments.add(MatchFriendsFragment())
        fragments.add(VIPFragment())
        fragments.add(GiftBoxFragment.newInstance(1))
        fragments.add(CardActivationFragment())
        fragments.add(DiamondAccountFragment())
        fragments.add(SettingFragment())
        fragments.add(DiamondCompanyFragment())

        fragmentPager.adapter =
            FragmentPagerAdapter(supportFragmentManager, fragments)

        // Set above the page count of eight, so no page is destroyed when the user swipes away
        // from it.
        fragmentPager.offscreenPageLimit = 10
        // The app opens on page 1, the MatchFriendsFragment.
        fragmentPager.currentItem = 1
        registerTimeReceiver()
        // The IM client may call this listener off the UI thread, so the confirm popup is built
        // inside runOnUiThread.
        RongIMClient.setConnectionStatusListener { status ->
            runOnUiThread {
                if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    // When the account is signed in on another client, pressing the confirm button
                    // logs the user out.
                    ConfirmPop(
                        this@MainActivity,
                        "提示",
                        "您的账号已在别处登录，请注意账号密码安全",
                        "确定",
                        "",
                        {
                            AppUtil.logout(this@MainActivity)
                        }).show(0)

                }
            }
        }
        mPresenter.getUserInfo()
        GiftRedPointUtil.loadAllIds()
        // First location request after 10 s, then one every 300 000 ms (5 min); a null location
        // result is dropped in updateLocation().
        locationTimer.schedule(object : TimerTask() {
            override fun run() { BaiduLocationManager.getLocation(this@MainActivity::updateLocation) }

        }, 10000, 300000)
        // Runs first after 110 min and then every 110 min (6 600 000 ms), on the Timer's thread
        // rather than the main thread.
        tokenTimer.schedule(object : TimerTask() {
            override fun run() = updateToken()

        }, 1000 * 60 * 110L, 1000 * 60 * 110L)
    }

    /**
     * Works because timeReceiver is a property set when the activity is constructed, before
     * initView() calls this method.
     */
    private fun registerTimeReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
        }
        registerReceiver(timeReceiver, filter)
    }

    // Refreshes the user info once a day at 06:01
    private val timeReceiver = object : BroadcastReceiver() {
        // ACTION_TIME_TICK arrives once a minute while registered, so the check on hour 6 and
        // minute 1 is true on one tick a day.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_TIME_TICK) {
                val calendar = GregorianCalendar.getInstance()
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minute = calendar.get(Calendar.MINUTE)
                if (hour == 6 && minute == 1) {
                    mPresenter.getUserInfo()
                }
            }
        }
    }

    internal fun updateLocation(location: BDLocation?) {
        if (null != location) {
            mPresenter.updateLocation(location)
        }
    }

    private fun updateToken() = mPresenter.updateToken()

    /**
     * Runs after the presenter has loaded the user info, and then asks it for the status.
     */
    override fun onUserInfo() {
        mPresenter.getStatus()
    }

    /**
     * Confirming the popup posts QuitGatherEvent so that its subscribers can leave the gather.
     */
    override fun exitGather(reason: String) {
        ConfirmPop(this@MainActivity, "提示", reason, "确定", "", {
            EventBus.getDefault().post(QuitGatherEvent())
        }).show(0)
    }

    private fun initSlidingMenu() {
        //设置滑动方式
        slidingMenu.mode = SlidingMenu.LEFT_RIGHT
        //设置触摸模式
        slidingMenu.touchModeAbove = SlidingMenu.TOUCHMODE_NONE
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset)
        slidingMenu.setFadeDegree(0.35f)
        leftMenuFragment = LeftMenuFragment()
        val rightContactsFragment = RightContactsFragment()
        //设置左面的Menu
        slidingMenu.setMenu(layoutInflater.inflate(R.layout.left_menu_frame, null))
        supportFragmentManager.beginTransaction()
            .replace(R.id.left_menu_frame, leftMenuFragment!!)
            .commit()
        //设置右面的Menu
        slidingMenu.setSecondaryMenu(layoutInflater.inflate(R.layout.right_contacts_frame, null))
        supportFragmentManager.beginTransaction()
            .replace(R.id.right_contacts_frame, rightContactsFragment)
            .commit()
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT)
        // The helper is created only once, even if this method runs again.
        if (mSlidingHelper == null) {
            mSlidingHelper = SlidingActivityHelper(this)
            mSlidingHelper?.setSlidingMenu(slidingMenu)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDrawer(event: OpenDrawerEvent) {
        // A target page other than -1 takes priority over the drawer type: any open drawer closes
        // and the pager jumps to that page.
        if (event.target != -1) {
            slidingMenu.closeMenu()
            fragmentPager.setCurrentItem(event.target, false)
        } else if (event.type == DrawerType.LeftMenu) {
            showLeftMenu()
        } else if (event.type == DrawerType.RightContacts) {
            showRightContacts()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveGift(event: ReceivedGiftEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun locationGift(event: LocationGiftEvent) {
        // Closes every other activity so that the gift box, page 3 of the pager, shows in front.
        ActivityUtils.finishOtherActivities(MainActivity::class.java)
        slidingMenu.closeMenu()
        fragmentPager.setCurrentItem(3, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun matched(event: MatchSuccessEvent) {
        // Fetches the matched user's profile; the presenter returns it through
        // onMatchedUserInfo().
        mPresenter.loadUserInfo(event.message)

    }

    override fun onMatchedUserInfo(userEntity: UserEntity, message: MatchingMessage) {

        // On the last matching message, any open popup is dismissed and shown again with the new
        // user. Otherwise a notification is posted, and the launcher badge is set only while the
        // app is in the background.
        if (message.extra2.isLast) {
            if (matchingPopup.isShowing) {
                matchingPopup.dismiss()
            }
            matchingPopup.show(userEntity, message)
        } else {
            NotificationUtils.notification(this, MessageUtil.preview(message))
            if (!AppUtils.isAppForeground()) {
                ShortcutBadger.applyCount(this, NotificationUtils.NotificationId)
            }
        }
    }

    override fun showLeftMenu() {
        slidingMenu.showMenu()
    }

    override fun showRightContacts() {
        slidingMenu.showSecondaryMenu()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // If closeMenu() reports true, the method returns false before any other handling of the
        // key.
        if (slidingMenu.closeMenu()) {
            return false
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns to the Home page first, but only when AppUtil.approvalStatus is true;
            // otherwise it opens the launcher home screen, moving the app to the background rather
            // than finishing this activity.
            if (fragmentPager.currentItem != MenuType.Home.ordinal && AppUtil.approvalStatus) {
                fragmentPager.setCurrentItem(MenuType.Home.ordinal, false)
                return true
            }
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(timeReceiver)
        // Clears the IM listener so that it no longer refers to this destroyed activity.
        RongIMClient.setConnectionStatusListener(null)
        locationTimer.cancel()
        tokenTimer.cancel()
        // Clears any launcher badge count that onMatchedUserInfo() may have set.
        ShortcutBadger.removeCount(this)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP reuses an existing instance in the task and clears the activities above
            // it. NEW_TASK lets a service (a push banner's tap) start it; singleTask implies it anyway.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
