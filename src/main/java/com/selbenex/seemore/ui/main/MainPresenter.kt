/*
 * Runs the main screen's background server calls: it fetches and caches the signed-in user, checks
 * approval status, reports location against the current gather point, re-authenticates from stored
 * credentials, and loads a matched sender's profile. Results go out two ways, as direct callbacks
 * on the MainView and as EventBus posts that other screens subscribe to. Four of the five calls
 * bind their request to the activity's DESTROY event, and getUserInfo does nothing unless the view
 * is an RxAppCompatActivity.
 */
package com.selbenex.seemore.ui.main

import com.baidu.location.BDLocation
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.bean.UpdateAppEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.UpdateMatchEvent
import com.selbenex.seemore.message.MatchingMessage
import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.RegionHelper
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus

class MainPresenter(private val mView: MainContract.MainView) : MainContract.Presenter {

    override fun getUserInfo() {
        if (mView is RxAppCompatActivity) {
            UserRepository.getUserInfo().compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<UserEntity>() {
                    override fun next(t: UserEntity?) {
                        t?.let {
                            // The user is cached in preferences and AppUtil before the sticky
                            // post, so subscribers that react to the post can already read it from
                            // AppUtil.
                            SPUtils.getInstance().put("USER_ID", t.id.toString())
                            AppUtil.setUserInfo(t)

                            EventBus.getDefault().postSticky(t)
                        }
                    }

                    override fun error(throwable: Throwable) {}

                    // The view is told from complete, not next, so a null user still reaches
                    // onUserInfo; the error callback does not call it.
                    override fun complete() {
                        mView.onUserInfo()
                    }
                })
        }
    }

    override fun getStatus() {
        UserRepository.status().compose((mView as RxAppCompatActivity).bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(t: Any?) {
                    t?.let {
                        // These are equality checks against two strings, so any other value,
                        // including a non-String result, marks the user as not approved; a null
                        // result changes nothing.
                        if (it != "PASS" && it != "NORMAL") {
                            AppUtil.approvalStatus = false
                            EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu, 0))
                        }
                    }
                }

                override fun error(throwable: Throwable) {}

                // This event is posted whether or not the status passed.
                override fun complete() {
                    EventBus.getDefault().post(UpdateMatchEvent())
                }
            })
    }

    override fun updateLocation(location: BDLocation) {
        // The server gets regionId as returned, while only its Int form is used to look up the
        // region text.
        val regionId = RegionHelper.getRegionId(location.district)
        val regionText = RegionHelper.getRegionTextForUpdate(regionId.toInt())

        UserRepository.updateLocation(location.latitude, location.longitude, regionId, regionText)
            .compose((mView as RxAppCompatActivity).bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<UpdateAppEntity>() {
                override fun next(t: UpdateAppEntity?) {
                    t?.let { entity ->
                        if (entity.isLocation) {
                            if (!entity.isGatheringStatus) {
                                mView.exitGather("当前聚点已关闭，请前往其他聚点")
                            }
                        } else {
                            AppUtil.gather?.let {
                                if (!entity.isLocation) {
                                    mView.exitGather("您已离开${it.name}聚点范围，已自动退出聚点")
                                }
                            }

                        }

                        // Both switch flags are copied in either branch; with no current gather,
                        // the safe calls skip them.
                        AppUtil.gather?.isAdoreSwitch = entity.isAdoreSwitch

                        // 耳语
                        AppUtil.gather?.isWhisperSwitch = entity.isWhisperSwitch
                    }
                }

                override fun error(throwable: Throwable) {
                }

            })
    }

    override fun updateToken() {
        // Success is ignored here, and only failures reach the view.
        val phone = SPUtils.getInstance().getString("PHONE")
        val password = SPUtils.getInstance().getString("PASSWORD")

        AuthRepository.refreshAuth(phone, password)
            .compose((mView as RxAppCompatActivity).bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(t: Any?) {
                }

                override fun error(throwable: Throwable) {
                    mView.showError(throwable)
                }
            })
    }

    override fun loadUserInfo(message: MatchingMessage) {
        // The message is passed back with the user so the view can pair them. This request has no
        // bindUntilEvent.
        UserRepository.getUserInfo(message.senderId.toLong())
            .subscribe(object : MySubscriber<UserEntity>() {
                override fun next(user: UserEntity?) {
                    user?.let {
                        mView.onMatchedUserInfo(it, message)
                    }
                }

                override fun error(throwable: Throwable) {
                    mView.showError(throwable)
                }
            })
    }
}
