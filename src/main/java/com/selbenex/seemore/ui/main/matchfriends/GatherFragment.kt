/*
 * Shows either a list of nearby gathers or, once the user is in one, a swipeable stack of match
 * cards for that gather. initView, or a later UserEntity event, calls initGather, which picks the
 * mode from the user's gatheringId. In a gather it loads cards and gather info; otherwise it
 * fetches a location and loads a sorted gather list. Picking a gather opens JoinGatherPop, whose
 * onJoin fetches a location and calls join or change; these call GatherRepository and then refresh
 * the cards and header. Button clicks, drags and EventBus events all pass through checkVanish and
 * onCardSwiped, which send like or dislike requests and track AppUtil.likeCount, while gatherId,
 * siteId, gender, inTheGather and superLike carry state between these paths.
 */
package com.selbenex.seemore.ui.main.matchfriends

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.SpatialRelationUtil
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.GatherAdapter
import com.selbenex.seemore.adapter.MatchCardAdapter
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.bean.GatherNotice
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.bean.SiteNotice
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.ExitGatherEvent
import com.selbenex.seemore.event.JoinGatherEvent
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.SwipeCardEvent
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.GatherRepository
import com.selbenex.seemore.model.repository.MatchRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicFragment
import com.selbenex.seemore.ui.matchinformation.MatchInformationActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.utils.RegionHelper
import com.selbenex.seemore.utils.TimeUtil
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.ConfirmPopup
import com.selbenex.seemore.widget.GatherGenderPop
import com.selbenex.seemore.widget.JoinGatherPop
import com.selbenex.seemore.widget.RecyclerSpace
import com.selbenex.seemore.widget.VipPopup
import com.selbenex.seemore.widget.titleview.MatchTitleProvider
import com.trello.rxlifecycle2.android.FragmentEvent
import com.yuyakaido.android.cardstackview.CardDisappearCensor
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_gather.*
import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GatherFragment : BasicFragment(), PtrHandler, CardStackListener {


    /**
     * Card stack layout manager that reports swipes back to this fragment through the
     * CardStackListener callbacks; its topPosition is the index in matchCardAdapter.data of the
     * card now on top.
     */
    private val manager by lazy {
        CardStackLayoutManager(context, this)
    }
    private val matchCardAdapter by lazy {
        MatchCardAdapter()
    }
    /**
     * Passed to MatchRepository.gatherMatch and changed only through the gender popup or the
     * stored "GENDER" preference.
     */
    private var gender = 0//意中性别 0女 1男
    private var gatherName = ""
    /**
     * Site name picked in JoinGatherPop, written into siteName only after join or change succeeds;
     * set to the no-site text when the popup returns no site.
     */
    private var placeName = ""
    /**
     * Kept so that join and change can dismiss the popup once the request succeeds.
     */
    private var joinGatherPop: JoinGatherPop? = null
    /**
     * Non-null only while the gender popup is open; the click handler uses it as a toggle, and the
     * dismiss listener clears it.
     */
    private var gatherGenderPop: GatherGenderPop? = null
    var titleProvider: MatchTitleProvider? = null
    /**
     * Set by swipe(SwipeCardEvent) just before it clicks like: checkVanish then passes without
     * counting likes, and onCardSwiped clears the flag instead of sending a like request.
     */
    private var superLike = false

    init {
        // Defaults to the opposite of the user's sex. initView and initGather replace it with the
        // stored "GENDER" value, if any.
        gender =
            if (AppUtil.userInfo?.sex == 0) 1 else 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_gather

    /**
     * Registers with EventBus before anything else so that receiveUserInfo can still start the
     * screen when AppUtil.userInfo is not yet loaded; onDestroyView unregisters.
     */
    override fun initView() {
        EventBus.getDefault().register(this)

        val userInfo = AppUtil.userInfo
        gender = SPUtils.getInstance()
                .getInt("GENDER", if (userInfo?.sex == 0) 1 else 0)
        setMatch()
        setGatherList()
        if (userInfo != null) initGather(userInfo)
    }

    /**
     * Wires the card stack and its buttons; a swipe itself sends nothing, because the like and
     * dislike requests go out from onCardSwiped after the card leaves.
     */
    private fun setMatch() {
        matchCardAdapter.onItemClicked = {
            MatchInformationActivity.start(
                this@GatherFragment, it, 1
            )
        }
        // The censor is asked before a dragged card may leave; a false return keeps the card in
        // the stack, so drags follow the same double-tap guard and like quota as the buttons.
        manager.setCensor(object : CardDisappearCensor {
            override fun canDisappear(): Boolean {
                return !TimeUtil.isFastDoubleClick() && checkVanish()
            }
        })
        cardStackView.layoutManager = manager
        cardStackView.adapter = matchCardAdapter
        // Sets a slow right-swipe animation and swipes the top card; the animation setting is
        // shared on the manager, so each button sets its own direction before every swipe.
        like.setOnClickListener {
            if (TimeUtil.isFastDoubleClick()) return@setOnClickListener
            if (checkVanish()) {
                val setting = SwipeAnimationSetting.Builder()
                        .setDirection(Direction.Right)
                        .setDuration(Duration.Slow.duration)
                        .setInterpolator(AccelerateInterpolator())
                        .build();
                manager.setSwipeAnimationSetting(setting);
                cardStackView.swipe()
            }
        }
        dislike.setOnClickListener {
            if (TimeUtil.isFastDoubleClick()) return@setOnClickListener
            if (checkVanish()) {
                val setting = SwipeAnimationSetting.Builder()
                        .setDirection(Direction.Left)
                        .setDuration(Duration.Slow.duration)
                        .setInterpolator(AccelerateInterpolator())
                        .build();
                manager.setSwipeAnimationSetting(setting);
                cardStackView.swipe()
            }
        }
        // Reads the card at topPosition, so it relies on the stack still holding a card at that
        // index.
        showWithGift.setOnClickListener {
            SuperLikeActivity.start(
                context!!,
                matchCardAdapter.data[manager.topPosition].id,
                false
            )
        }
        // Shows the heart animation, then after 2000 ms reloads cards and gather info;
        // loadMatchData hides the animation when its request completes.
        noData.setOnClickListener {
            showAnimator()
            noData.postDelayed({
                loadMatchData()
                loadGatherInfo()
            }, 2000)
        }
        changeSite.setOnClickListener {
            showJoinPop(false)
        }
        // A tap while the popup is open only closes it. Picking the gender already in use does
        // nothing; a different one reloads the cards and the label.
        gatherGender.setOnClickListener { view ->
            if (gatherGenderPop != null) {
                gatherGenderPop?.dismiss()
                return@setOnClickListener
            }
            gatherGenderPop = GatherGenderPop(view, gender) {
                if (it != gender) {
                    gender = it
                    loadMatchData()
                    changeGender()
                }
            }
            gatherGenderPop?.setOnDismissListener {
                gatherGenderPop = null
            }
            gatherGenderPop?.show()
        }
    }

    /**
     * Decides whether a card may leave. It passes without counting when the gather has
     * isAdoreSwitch, the user is svip, or a super-like is in progress. Otherwise it reads
     * AppUtil.likeCount: exactly 10 shows a warning toast but still passes, and 0 or less blocks,
     * showing a VIP prompt when vipGrade is 0 or a toast otherwise. It never lowers the count;
     * like() does that after the server accepts. Example: count 1 passes, a successful like makes
     * it 0, and the next swipe in either direction is blocked.
     */
    private fun checkVanish(): Boolean {
        if (AppUtil.gather?.isAdoreSwitch == true || AppUtil.userInfo?.svip == true || superLike) {
            return true
        }
        if (AppUtil.likeCount == 10)
            ToastUtils.showShort("您今日喜欢次数仅剩10人次，请认真选择")
        if (AppUtil.likeCount <= 0) {
            if (AppUtil.userInfo?.vipGrade == 0) {
                ConfirmPop(
                    activity!!,
                    "激活VIP",
                    "喜欢次数已用完，激活VIP可获得更多的喜欢次数",
                    "去激活VIP",
                    "确定",
                    {
                        VipPopup(activity!!).show {}
                    }
                ).show()
            } else {
                ToastUtils.showShort("今日喜欢次数已用完，每日6:00次数重置")
            }
        }
        if (AppUtil.likeCount <= 0) {
            return false
        }
        return true
    }

    override fun onCardDisappeared(view: View?, position: Int) {

    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {

    }

    /**
     * By the time this runs, the manager has already advanced topPosition, so the swiped card is
     * at topPosition - 1. Example: with 3 cards, swiping the third gives topPosition 3 and
     * currentPosition 2, which equals size - 1, so the stack is cleared and the no-data view
     * shown.
     */
    override fun onCardSwiped(direction: Direction?) {
        val currentPosition = manager.topPosition - 1
        when (direction) {
            Direction.Right -> {
                if (superLike) superLike = false
                else like(matchCardAdapter.data[currentPosition].id)
            }
            Direction.Left -> {
                dislike(matchCardAdapter.data[currentPosition].id)
            }
            else -> {
            }
        }
        // Every swiped id is recorded, whatever the direction; pageChanged later removes the
        // recorded ids from the card list.
        AppUtil.addVanishedData(matchCardAdapter.data[currentPosition].id)
        if (currentPosition == matchCardAdapter.data.size - 1) {
            showNoData(true)
            matchCardAdapter.setNewData(arrayListOf())
        }
    }

    override fun onCardRewound() {

    }

    override fun onCardCanceled() {

    }

    override fun onCardAppeared(view: View?, position: Int) {

    }


    /**
     * Pull-to-refresh on gatherRefresh calls back into onRefreshBegin and checkCanDoRefresh below.
     */
    private fun setGatherList() {
        PtrHelper.initPtr(context, gatherRefresh, this)
        gatherRecycler.layoutManager =
            LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        gatherRecycler.adapter = gatherAdapter
        gatherRecycler.addItemDecoration(
            RecyclerSpace(
                SizeUtils.dp2px(10f),
                Color.parseColor("#f0f0f5")
            )
        )
        // Stores the tapped gather's id and name before opening the popup; join later finds the
        // gather again by this id in gatherAdapter.data.
        gatherAdapter.setOnItemClickListener { _, _, position ->
            val gather = gatherAdapter.data[position]
            gatherName = gather.name
            gatherId = gather.id
            showJoinPop(true)
        }
    }

    /**
     * Each refresh fetches a new location before reloading; loadGatherData ends the refresh in its
     * complete callback.
     */
    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        BaiduLocationManager.getLocation(this::loadGatherData)
    }

    override fun checkCanDoRefresh(
        frame: PtrFrameLayout?,
        content: View?,
        header: View?
    ): Boolean {
        // Lets the pull start only when the list content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    /**
     * isJoin true joins the gather in gatherId, and false switches site inside the current gather.
     * onJoin receives the chosen site or null; null gives siteId 0 and the no-site label. A false
     * return from getLocation is treated as failure at once: loading is dismissed and the failure
     * toast shown.
     */
    private fun showJoinPop(isJoin: Boolean) {
        joinGatherPop = JoinGatherPop(activity!!, gatherId, isJoin)
        joinGatherPop?.onJoin = {
            showLoading()
            siteId = it?.id ?: 0
            placeName = it?.name ?: "未进入场所"
            if (isJoin) {
                val success = BaiduLocationManager.getLocation(this::join)
                if (!success) {
                    dismissLoading()
                    ToastUtils.showShort("加入聚点失败，请稍后再试")
                }
            } else {
                val success = BaiduLocationManager.getLocation(this::change)
                if (!success) {
                    dismissLoading()
                    ToastUtils.showShort("加入聚点失败，请稍后再试")
                }
            }
        }
        joinGatherPop?.show()
    }

    @SuppressLint("CheckResult")
    private fun loadGatherData(location: BDLocation?) {
        val regionId = RegionHelper.getRegionId(location?.city)
        GatherRepository.gatherList(regionId.toString())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<ArrayList<GatherEntity>>() {
                    override fun complete() {
                        dismissLoading()
                        gatherRefresh.refreshComplete()
                    }

                    override fun next(data: ArrayList<GatherEntity>?) {
                        if (data != null) {
                            // Sorted in place before being shown, so the gathers that contain the
                            // user's position come first.
                            data.sortWith(gatherComparator)
                            gatherAdapter.setNewData(data)
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }

                })
    }

    //当前位置所在的聚点在前（按创建时间倒序），其他聚点按距离排序
    private val gatherComparator = object : Comparator<GatherEntity> {
        // Checks both gathers against BaiduLocationManager.lastLatlng on every call. Example: A
        // and B contain the point, and B was created later; C is 2 km away and D is 1 km away,
        // both outside. The order is B, A, D, C.
        override fun compare(o1: GatherEntity, o2: GatherEntity): Int {
            return if (o2.isInPolygon(BaiduLocationManager.lastLatlng) && o1.isInPolygon(
                    BaiduLocationManager.lastLatlng
                )
            ) {
                o2.createDate.compareTo(o1.createDate)
            } else if (o2.isInPolygon(BaiduLocationManager.lastLatlng)
                && !o1.isInPolygon(BaiduLocationManager.lastLatlng)
            )
                1
            else if (!o2.isInPolygon(BaiduLocationManager.lastLatlng)
                && o1.isInPolygon(BaiduLocationManager.lastLatlng)
            )
                -1
            else {
                o1.getDistance(BaiduLocationManager.lastLatlng).compareTo(
                    o2.getDistance(
                        BaiduLocationManager.lastLatlng
                    )
                )
            }
        }
    }

    /**
     * 0 in gatherId or siteId means no gather or no site has been chosen.
     */
    private var gatherId = 0L
    private var siteId = 0L
    /**
     * A null location fails with the toast. If gatherId no longer matches an entry in the list,
     * loading is dismissed with no message and nothing is sent.
     */
    private fun join(location: BDLocation?) {
        if (location == null) {
            dismissLoading()
            ToastUtils.showShort("加入聚点失败，请稍后再试")
            return
        }
        val gather = gatherAdapter.data.find { it.id == gatherId }

        if (gather != null) {
            // Builds the gather's polygon from its coordinates and tests the current position
            // against it; the joinGather request carries this flag along with the raw coordinates.
            val points = ArrayList<LatLng>()
            gather.coordinates.forEach {
                points.add(it.latLng)
            }
            val currentLatLng = LatLng(location.latitude, location.longitude)
            val polygonContainsPoint = SpatialRelationUtil.isPolygonContainsPoint(points, currentLatLng)
            GatherRepository.joinGather(
                gatherId,
                siteId,
                location.latitude,
                location.longitude,
                polygonContainsPoint
            )
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun complete() {
                        dismissLoading()
                    }

                    // Stores the chosen siteId in the shared user info so that initGather can
                    // restore it later.
                    override fun next(data: Any?) {
                        joinSuccess(gather)
                        AppUtil.userInfo?.siteId = siteId
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }

                })
        } else dismissLoading()
    }

    /**
     * Switches site inside the current gather; a null location fails the same way as join. On
     * success it closes the popup, shows placeName and reloads gather info and cards.
     */
    private fun change(location: BDLocation?) {
        if (location == null) {
            dismissLoading()
            ToastUtils.showShort("加入聚点失败，请稍后再试")
            return
        }
        GatherRepository
            .changeGather(gatherId, siteId, location.latitude, location.longitude)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun complete() {
                    dismissLoading()
                }

                override fun next(data: Any?) {
                    joinGatherPop?.dismiss()
                    AppUtil.userInfo?.siteId = siteId
                    siteName.text = placeName
                    loadGatherInfo()
                    loadMatchData()
                }

                override fun error(error: Throwable) {
                    showError(error)
                }

            })
    }

    /**
     * True while the card layout is shown; pageChanged does nothing while it is false.
     */
    private var inTheGather = false
    /**
     * Swaps the list for the card layout, posts JoinGatherEvent to other subscribers, then loads
     * cards and gather info and refreshes the notice badge.
     */
    private fun joinSuccess(gather: GatherEntity) {
        inTheGather = true
        matchLayout.show()
        gatherListLayout.gone()
        EventBus.getDefault().post(JoinGatherEvent(gather))
        titleProvider?.setGatherName(gather.name)
        loadMatchData()
        joinGatherPop?.dismiss()
        siteName.text = placeName
        changeGender()
        loadGatherInfo()
        notice(gather)
    }

    /**
     * Compares the gather's notice text with the stored GatherNotice row for this gather and user,
     * and passes true to gatherNotice only when nothing is unread. With no notice it passes true.
     * With no row, it inserts an unread row and passes false. A row marked read passes true only
     * if its stored text still equals the current one, so a changed notice counts as unread again.
     */
    private fun notice(gather: GatherEntity) {
        titleProvider?.gatherEntity = gather
        if (gather.affiche != null) {
            val dao = SeeMoreDatabase.getGatherNoticeDao(context!!)
            val userId = AppUtil.getUserId()
            val record = dao.find(gather.id, userId)
            if (record == null) {
                dao.insert(GatherNotice(userId, gather.id, gather.affiche, false))
                titleProvider?.gatherNotice(false)
            } else {
                if (record.isRead) {
                    titleProvider?.gatherNotice(record.notice == gather.affiche)
                } else {
                    // This branch is reached only when isRead is false, so it always passes false.
                    titleProvider?.gatherNotice(record.isRead)
                }
            }
        } else {
            titleProvider?.gatherNotice(true)
        }
    }

    /**
     * Fetches the current gather and stores it in AppUtil.gather; checkVanish and like read its
     * isAdoreSwitch from there. It then updates the title, the notice badge, the site label, the
     * gender label and the unlimited banner.
     */
    private fun loadGatherInfo() {
        GatherRepository
            .gatherInfo(gatherId)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<GatherEntity>() {
                @SuppressLint("CheckResult")
                override fun next(data: GatherEntity?) {
                    if (data != null) {
                        AppUtil.gather = data
                        gatherName = data.name
                        EventBus.getDefault().post(JoinGatherEvent(data, true))
                        titleProvider?.justGatherName(data.name)
                        notice(data)
                        // With a siteId set, the label shows the matching site; if no site in the
                        // gather matches, the label is left as it was.
                        if (siteId != 0L) {
                            data.sites.forEach {
                                if (it.id == siteId) {
                                    siteName.text = it.name
                                    siteNotice(it)
                                }
                            }
                        } else {
                            siteName.text = "未进入场所"
                            siteNotice(null)
                        }
                        changeGender()
                        setLimited(data)
                    }
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    /**
     * A null site clears the icon and the click handler. Otherwise it applies the same read or
     * unread rule as notice, using the site notice table and the icon on siteName.
     */
    private fun siteNotice(siteEntity: SiteEntity?) {
        if (siteEntity == null) {
            siteName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            siteName.setOnClickListener(null)
            return
        }
        if (siteEntity.affiche != null) {
            val dao = SeeMoreDatabase.getSiteNoticeDao(context!!)
            val userId = AppUtil.getUserId()
            val record = dao.find(siteEntity.id, userId)
            if (record == null) {
                dao.insert(SiteNotice(userId, siteEntity.id, siteEntity.affiche, false))
                setSiteNoticeIcon(false)
            } else {
                if (record.isRead) {
                    setSiteNoticeIcon(record.notice == siteEntity.affiche)
                } else {
                    setSiteNoticeIcon(false)
                }
            }
        } else {
            setSiteNoticeIcon(true)
        }
        siteName.setOnClickListener { showSiteNotice(siteEntity) }
    }

    /**
     * On confirm it marks the stored row read and saves the notice text shown, so the next
     * siteNotice check finds the text equal and shows the read icon. With no row, only the icon
     * changes.
     */
    private fun showSiteNotice(siteEntity: SiteEntity) {
        ConfirmPopup(
                context as Activity,
                "公告",
                if (siteEntity.affiche.isNullOrEmpty()) "暂无公告" else siteEntity.affiche
        ) {
            val dao = SeeMoreDatabase.getInstance(context).siteNoticeDao()
            val record = dao.find(siteEntity.id, AppUtil.getUserId())
            if (record != null) {
                record.isRead = true
                record.notice = siteEntity.affiche
                dao.update(record)
            }
            setSiteNoticeIcon(true)
        }.show()
    }

    /**
     * true shows the no-notice icon and false shows the new-notice icon, both drawn at the end of
     * siteName.
     */
    private fun setSiteNoticeIcon(read: Boolean) {
        if (read) siteName.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_gather_notice_none,
                0
        )
        else
            siteName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_gather_notice_has,
                    0
            )
    }

    private fun changeGender() {
        gatherGender.text = if (gender == 0) "女生" else "男生"
    }

    /**
     * The banner's visibility depends on both switches together. The text is picked by which
     * switch is on: both, only whisper, and otherwise only likes.
     */
    private fun setLimited(entity: GatherEntity) {
        unlimited.goneOrShow(!entity.isAdoreSwitch && !entity.isWhisperSwitch)
        unlimited.text =
                when {
                    entity.isAdoreSwitch && entity.isWhisperSwitch -> "*在当前聚点内喜欢次数和发起私语次数无限制"
                    entity.isWhisperSwitch -> "*在当前聚点内发起私语次数无限制"
                    else -> "*在当前聚点内喜欢次数无限制"
                }
    }

    @SuppressLint("CheckResult")
    private fun loadMatchData() {
        MatchRepository.gatherMatch(gatherId, gender)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<ArrayList<UserEntity>>() {
                override fun complete() {
                    dismissAnimator()
                }

                override fun next(data: ArrayList<UserEntity>?) {
                    if (data != null) {
                        if (data.isNotEmpty()) {
                            showNoData(false)
                            matchCardAdapter.setNewData(data)
                        } else {
                            showNoData(true)
                        }

                    } else {
                        showNoData(true)
                    }

                }

                override fun error(error: Throwable) {
                    showError(error)
                    showNoData(true)
                }

            })
    }

    @SuppressLint("CheckResult")
    private fun like(id: Long) {
        MatchRepository.like(id)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun error(error: Throwable) {
                    // Code 9983 sets the count to 0 so that the next checkVanish blocks; codes
                    // 9978 and 9979 open the left menu drawer instead of showing the error.
                    if (error is BusinessException && error.code == 9983) {
                        AppUtil.likeCount = 0;
                    } else if (error is BusinessException &&
                        (error.code == 9978 || error.code == 9979)
                    )
                        EventBus.getDefault().post(
                            OpenDrawerEvent(
                                DrawerType.LeftMenu,
                                0
                            )
                        )
                    else
                        showError(error)
                }

                override fun next(data: Any?) {
                    if (AppUtil.gather?.isAdoreSwitch == false && AppUtil.likeCount != 0 && AppUtil.userInfo?.svip != true)
                        AppUtil.likeCount = AppUtil.likeCount - 1;

                }

            })
    }

    @SuppressLint("CheckResult")
    private fun dislike(id: Long) {
        MatchRepository.dislike(id)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun error(error: Throwable) {
                }

                override fun next(data: Any?) {

                }
            })
    }

    /**
     * Toggles the no-data view in the opposite way to the stack and its three buttons.
     */
    private fun showNoData(show: Boolean) {
        noData.goneOrShow(!show)
        cardStackView.goneOrShow(show)
        like.goneOrShow(show)
        dislike.goneOrShow(show)
        showWithGift.goneOrShow(show)
    }

    private fun showAnimator() {
        noData.gone()
        heartView.show()

    }

    private fun dismissAnimator() {
        heartView.hide()
    }

    /**
     * Called when this page is shown again. It refreshes gather info and drops from the stack
     * every card whose id was recorded as vanished, clearing the record in all cases. Example:
     * topPosition 3 and recorded ids of the cards at 0 and 2 give removedBeforeTop 2, so top
     * becomes 1 and the card that was at 3 stays on top.
     */
    fun pageChanged() {
        if (!inTheGather) return
        loadGatherInfo()
        if (matchCardAdapter.data.isNotEmpty()) {
            val vanishedDataCopy = AppUtil.getVanishedDataCopy()
            AppUtil.clearVanishedData()
            if (vanishedDataCopy.isNotEmpty()) {
                // Cards already swiped here lie before the top card, so the top moves back by as many.
                val top = manager.topPosition
                val removedBeforeTop = matchCardAdapter.data.take(top).count { vanishedDataCopy.contains(it.id) }
                matchCardAdapter.data.removeAll {
                    vanishedDataCopy.contains(it.id)
                }
                manager.topPosition = top - removedBeforeTop
                if (matchCardAdapter.data.isEmpty()) showNoData(true)
                else matchCardAdapter.notifyDataSetChanged()
            }
        } else AppUtil.clearVanishedData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitGather(event: ExitGatherEvent) {
        //退出聚点
        inTheGather = false
        unlimited.hide()
        matchLayout.gone()
        gatherListLayout.show()
        showLoading()
        BaiduLocationManager.getLocation(this::loadGatherData)
    }

    /**
     * Set by initGather so that the screen is set up once, whether from initView or from the first
     * UserEntity event.
     */
    private var init = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveUserInfo(userEntity: UserEntity) {
        if (init) return
        initGather(userEntity)
    }

    /**
     * A non-zero gatheringId restores membership and loads cards and info; otherwise it shows the
     * list and fetches a location. siteId is read from AppUtil.userInfo, not from the event's
     * entity.
     */
    private fun initGather(userEntity: UserEntity) {
        init = true
        // The stored preferred gender wins; without one, the opposite of the user's sex.
        gender = SPUtils.getInstance().getInt("GENDER", if (userEntity.sex == 0) 1 else 0)
        if (userEntity.gatheringId != 0L) {
            inTheGather = true
            gatherId = userEntity.gatheringId
            siteId = AppUtil.userInfo?.siteId ?: 0
            matchLayout.show()
            gatherListLayout.gone()
            loadMatchData()
            loadGatherInfo()
        } else {
            matchLayout.gone()
            gatherListLayout.show()
            BaiduLocationManager.getLocation(this::loadGatherData)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun swipe(event: SwipeCardEvent) {
        if (matchCardAdapter.data.isEmpty()) return
        if (matchCardAdapter.data[manager.topPosition].id != event.friendId) {
            matchCardAdapter.data.remove(
                matchCardAdapter.data.find {
                    it.id == event.friendId
                }
            )
            matchCardAdapter.notifyDataSetChanged()
            return
        }
        like.postDelayed({
            superLike = true
            like.callOnClick()
        }, 500)
    }

    /**
     * Reads the "result" extra of any returning activity: 0 clicks like and 1 clicks dislike after
     * 120 ms, while a missing extra gives -1 and does nothing. The click handler runs checkVanish
     * again before swiping.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        val result = data.getIntExtra("result", -1)
        if (checkVanish())
            when (result) {
                0 -> cardStackView.postDelayed({
                    like.callOnClick()
                }, 120)
                1 -> cardStackView.postDelayed({
                    dislike.callOnClick()
                }, 120)
            }
    }

    /**
     * Lazy, so the field declared here is still built on first use in setGatherList, which runs
     * earlier.
     */
    private val gatherAdapter by lazy {
        GatherAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this)
    }
}
