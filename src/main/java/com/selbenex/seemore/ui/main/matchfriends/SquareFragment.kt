/*
 * Shows a swipeable stack of match candidates fetched for the current location, and turns each
 * swipe into a like or dislike request. loadData fills MatchCardAdapter. The
 * CardStackLayoutManager tracks the top card. onCardSwiped reads the card just under topPosition,
 * sends its request and records its id through AppUtil.addVanishedData, which pageChanged later
 * consumes. checkVanish gates swipes from the drag censor, both buttons and activity results,
 * using SVIP status, the superLike flag or a positive AppUtil.likeCount. EventBus registration
 * starts in initView and ends in onDestroyView.
 */
package com.selbenex.seemore.ui.main.matchfriends

import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDLocation
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.MatchCardAdapter
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.SwipeCardEvent
import com.selbenex.seemore.event.UpdateMatchEvent
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.MatchRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicFragment
import com.selbenex.seemore.ui.matchinformation.MatchInformationActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.TimeUtil
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.HeartView
import com.selbenex.seemore.widget.VipPopup
import com.trello.rxlifecycle2.android.FragmentEvent
import com.yuyakaido.android.cardstackview.CardDisappearCensor
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SquareFragment : BasicFragment(), CardStackListener {

    private val matchCardAdapter by lazy { MatchCardAdapter() }
    /**
     * Set when loadData starts a request and cleared in complete; the noMoreData and heartView
     * clicks return early while it is true.
     */
    var onProcess = false

    /**
     * Reads the int "result" extra without checking the request code: 0 replays a like-button
     * click and 1 a dislike-button click, each posted 120 ms later on the card stack. Any other
     * value or a null intent does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        val result = data.getIntExtra("result", -1)
        // Checked here so a blocked user sees the toast or VIP popup at once; the clicked button
        // runs checkVanish again.
        if (!checkVanish()) {
            return
        }
        when (result) {
            0 -> {
                requireView()
                    .findViewById<CardStackView>(R.id.cardStackView)
                    .postDelayed({
                        requireView().findViewById<ImageView>(R.id.like).callOnClick()
                    }, 120)
            }
            1 -> {
                requireView()
                    .findViewById<CardStackView>(R.id.cardStackView)
                    .postDelayed({
                        requireView().findViewById<ImageView>(R.id.dislike).callOnClick()
                    }, 120)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: UpdateMatchEvent) {
        this.showAnimator()
        requireView().findViewById<CardStackView>(R.id.cardStackView).gone()
        requireView().findViewById<ImageView>(R.id.like).gone()
        requireView().findViewById<ImageView>(R.id.dislike).gone()
        requireView().findViewById<ImageView>(R.id.showWithGift).gone()
        BaiduLocationManager.getLocation(::loadData)
    }

    @Subscribe
    fun swipe(event: SwipeCardEvent) {
        if (matchCardAdapter.data.isEmpty()) {
            return
        }
        if (matchCardAdapter.data[manager.topPosition].id != event.friendId) {
            matchCardAdapter.data.remove(matchCardAdapter.data.firstOrNull { it.id == event.friendId })
            matchCardAdapter.notifyDataSetChanged()
            return
        }
        // Sets superLike before clicking like, so checkVanish passes and onCardSwiped clears the
        // flag instead of calling like().
        requireView().findViewById<ImageView>(R.id.like).postDelayed({
            superLike = true
            requireView().findViewById<ImageView>(R.id.like).callOnClick()
        }, 500)
    }

    /**
     * Built with this fragment as its CardStackListener, so swipes arrive in onCardSwiped; its
     * topPosition indexes matchCardAdapter.data.
     */
    private val manager by lazy { CardStackLayoutManager(context, this) }
    /**
     * Set only by swipe(); it lets checkVanish pass and makes the next right swipe skip the like
     * request.
     */
    private var superLike = false
    override fun initView() {
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // A dragged card may leave only if the drag is not too soon after the last one per
        // TimeUtil.isFastDoubleClick and checkVanish allows it.
        manager.setCensor(object : CardDisappearCensor {
            override fun canDisappear(): Boolean {
                if (TimeUtil.isFastDoubleClick()) {
                    return false
                }
                return checkVanish()
            }

        })

        // Card clicks open MatchInformationActivity with this fragment and the clicked item.
        matchCardAdapter.onItemClicked = { MatchInformationActivity.start(this, it, 0) }

        requireView()
            .findViewById<CardStackView>(R.id.cardStackView)
            .apply {
                setLayoutManager(manager)
                adapter = matchCardAdapter
            }
        requireView().findViewById<ImageView>(R.id.like).setOnClickListener {
            if (TimeUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (!checkVanish()) {
                return@setOnClickListener
            }
            // The setting is stored on the manager before swipe(), because CardStackView.swipe()
            // animates with the manager's current setting.
            val setting = SwipeAnimationSetting.Builder()
                .setDirection(Direction.Right)
                .setDuration(Duration.Slow.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
            manager.setSwipeAnimationSetting(setting)
            requireView().findViewById<CardStackView>(R.id.cardStackView).swipe()
        }
        requireView().findViewById<ImageView>(R.id.dislike).setOnClickListener {
            if (TimeUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (!checkVanish()) {
                return@setOnClickListener
            }
            // Same as the like button but swiping left, which onCardSwiped turns into a dislike
            // request.
            val setting = SwipeAnimationSetting.Builder()
                .setDirection(Direction.Left)
                .setDuration(Duration.Slow.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
            manager.setSwipeAnimationSetting(setting)
            requireView().findViewById<CardStackView>(R.id.cardStackView).swipe()
        }
        requireView().findViewById<ImageView>(R.id.showWithGift).setOnClickListener {
            // Uses the id of the card at topPosition, the one currently shown.
            SuperLikeActivity.start(
                context!!,
                matchCardAdapter.data[manager.topPosition].id,
                false
            )
        }
        // Retry from the empty state: shows the heart animation at once, then requests a location
        // after 2000 ms unless a load is running.
        requireView().findViewById<TextView>(R.id.noMoreData).setOnClickListener {
            this.showAnimator()
            if (onProcess) {
                return@setOnClickListener
            }
            requireView().findViewById<TextView>(R.id.noMoreData).postDelayed({ BaiduLocationManager.getLocation(::loadData) }, 2000)
        }
        requireView().findViewById<HeartView>(R.id.heartView).setOnClickListener {
            if (onProcess) {
                return@setOnClickListener
            }
            BaiduLocationManager.getLocation(::loadData)
        }

        // initView starts no load itself; the heart keeps showing until UpdateMatchEvent or a
        // click leads to loadData completing.
        showAnimator()
    }

    // 判断当前卡片能否划走，喜欢次数不足时给出提示
    private fun checkVanish(): Boolean {
        // SVIP users and super likes pass without reading likeCount.
        if (AppUtil.getUserInfo()?.svip == true || superLike) {
            return true
        }
        // Warns only at exactly 10; the count itself drops in like()'s success callback.
        if (AppUtil.likeCount == 10) {
            ToastUtils.showShort("您今日喜欢次数仅剩余10人次，请认真选择")
        }
        // At zero or below, users with vipGrade 0 get a popup offering VIP, others a toast; the
        // method then returns false.
        if (AppUtil.likeCount <= 0) {
            //非VIP用户显示激活VIP弹窗

            if (AppUtil.getUserInfo()?.vipGrade == 0) {
                ConfirmPop(activity!!, "激活VIP", "喜欢次数已用完，激活VIP可获得更多的喜欢次数", "去激活VIP", "确定", {
                    VipPopup(activity!!).show {

                    }
                }).show()
            } else {
                ToastUtils.showShort("今日喜欢次数已用完，每日6:00次数重置")
            }
        }
        if (AppUtil.likeCount <= 0) {
            return false
        }
        return true
    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {
    }

    override fun onCardAppeared(view: View?, position: Int) {
    }

    /**
     * The manager has already advanced topPosition when this runs. For example, with 3 cards,
     * swiping the first moves topPosition from 0 to 1, so currentPosition is 0.
     */
    override fun onCardSwiped(direction: Direction?) {
        val currentPosition = manager.topPosition - 1
        when (direction) {
            Direction.Right -> {
                if (superLike) {
                    superLike = false
                } else {
                    like(matchCardAdapter.data[currentPosition])
                }
            }
            Direction.Left -> {
                dislike(matchCardAdapter.data[currentPosition].id)
            }
            else -> {
            }
        }
        // Recorded whatever the direction, for pageChanged to remove later.
        AppUtil.addVanishedData(matchCardAdapter.data[currentPosition].id)
        // After the last card, e.g. currentPosition 2 with size 3, the empty view shows and the
        // adapter gets an empty list.
        if (currentPosition == matchCardAdapter.data.size - 1) {
            showNoData(true)
            matchCardAdapter.setNewData(ArrayList<UserEntity>())
        }
    }

    override fun onCardCanceled() {
    }

    override fun onCardRewound() {
    }

    override fun onCardDisappeared(view: View?, position: Int) {
    }

    /**
     * Callback for BaiduLocationManager.getLocation. A null location returns before onProcess is
     * set. Filters come from SPUtils with defaults 18, 50, 100 and -1.
     */
    fun loadData(bdLocation: BDLocation?) {
        bdLocation ?: return
        onProcess = true
        val minAge = SPUtils.getInstance().getInt("MIN_AGE", 18)
        var maxAge = SPUtils.getInstance().getInt("MAX_AGE", 50)
        var maxDistance = SPUtils.getInstance().getInt("MAX_DISTANCE", 100)
        // Top slider values send a wider limit: a distance of 100 or more becomes Int.MAX_VALUE,
        // and a max age of exactly 50 becomes 100.
        if (maxDistance >= 100)
            maxDistance = Int.MAX_VALUE
        if (maxAge == 50)
            maxAge = 100
        val regionId = SPUtils.getInstance().getInt("REGION", -1)
        // With no saved gender, it defaults to 1 when the user's sex is 0 and to 0 otherwise,
        // including when no user info exists.
        val gender = SPUtils.getInstance().getInt(
            "GENDER",
            if (AppUtil.getUserInfo()?.sex == 0) 1 else 0
        )
        MatchRepository
            .squareMatch(
                bdLocation.latitude,
                bdLocation.longitude,
                minAge,
                maxAge,
                regionId,
                maxDistance,
                gender
            )
            .observeOn(Schedulers.io())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MySubscriber<ArrayList<UserEntity>>() {
                // Only this callback hides the heart and clears onProcess.
                override fun complete() {
                    dismissAnimator()
                    onProcess = false
                }

                // A null or empty list shows the empty view and leaves the old data in place;
                // otherwise the list replaces the adapter data.
                override fun next(data: ArrayList<UserEntity>?) {
                    if (data.isNullOrEmpty()) {
                        showNoData(true)
                        return
                    }
                    showNoData(false)
                    matchCardAdapter.setNewData(data)
                }

                override fun error(error: Throwable) {
                    showError(error)
                    showNoData(true)
                }
            });
    }

    /**
     * On success likeCount drops by one unless the user is SVIP or the count is already 0, so this
     * path never takes it below zero.
     */
    private fun like(user: UserEntity) {
        MatchRepository.like(user.id)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(data: Any?) {
                    if (AppUtil.getUserInfo()?.svip == true || AppUtil.likeCount == 0) {

                    } else {
                        AppUtil.likeCount = AppUtil.likeCount - 1
                    }
                }

                override fun error(error: Throwable) {
                    // Code 9983 sets likeCount to 0, 9978 and 9979 post OpenDrawerEvent for the
                    // left menu, and any other code or non-business error goes to showError.
                    if (error is BusinessException) {
                        when (error.code) {
                            9983 -> {
                                //喜欢次数已用完，归0
                                AppUtil.likeCount = 0
                            }
                            9978, 9979 -> {

                                //打开左侧抽屉菜单
                                EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu, 0))
                            }
                            else -> {
                                showError(error)
                            }
                        }
                    } else
                        showError(error)
                }
            })
    }

    /**
     * Fire-and-forget: both the result and any error are ignored.
     */
    private fun dislike(id: Long) {
        MatchRepository.dislike(id)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(data: Any?) {

                }

                override fun error(error: Throwable) {
                }
            })
    }

    /**
     * noMoreData always gets the opposite flag from the card stack and the three buttons.
     */
    private fun showNoData(show: Boolean) {
        requireView().findViewById<TextView>(R.id.noMoreData).goneOrShow(!show)
        requireView().findViewById<CardStackView>(R.id.cardStackView).goneOrShow(show)
        requireView().findViewById<ImageView>(R.id.like).goneOrShow(show)
        requireView().findViewById<ImageView>(R.id.dislike).goneOrShow(show)
        requireView().findViewById<ImageView>(R.id.showWithGift).goneOrShow(show)
    }

    /**
     * Hides the empty label and shows the heart; dismissAnimator hides only the heart, so
     * showNoData decides what shows next.
     */
    fun showAnimator() {
        requireView().findViewById<TextView>(R.id.noMoreData).gone()
        requireView().findViewById<HeartView>(R.id.heartView).show()
    }

    private fun dismissAnimator() {
        requireView().findViewById<HeartView>(R.id.heartView).hide()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_square
    }

    /**
     * Copies and clears the ids collected by onCardSwiped, removes those cards from the list and
     * shifts topPosition back so the same card stays on top. With an empty list it only clears the
     * ids.
     */
    fun pageChanged() {
        val list = matchCardAdapter.data
        if (list.isEmpty()) {
            AppUtil.clearVanishedData()
            return
        }
        val vanishedData: MutableList<Long> = AppUtil.getVanishedDataCopy()
        AppUtil.clearVanishedData()
        if (vanishedData.isEmpty()) {
            return
        }
        // Cards already swiped here lie before the top card, so the top moves back by as many.
        val top = manager.topPosition
        val removedBeforeTop = list.take(top).count { vanishedData.contains(it.id) }
        list.removeAll { vanishedData.contains(it.id) }
        // Example: top 3, with vanished ids matching cards at 0, 2 and 5, gives removedBeforeTop 2
        // and a new top of 1. That is where the card formerly at 3 now sits.
        manager.topPosition = top - removedBeforeTop
        if (list.isEmpty()) {
            // An emptied list switches to the empty view instead of refreshing the adapter.
            showNoData(true)
        } else {
            matchCardAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in initView, so events stop once the view is gone and before
        // any later initView registers again.
        EventBus.getDefault().unregister(this)
    }
}
