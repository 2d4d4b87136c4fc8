/*
 * Shows another user's profile card: a photo pager with a dot indicator, basic attributes, tags,
 * and a report action in the title bar. It opens in one of two modes. Given a numeric id, it
 * fetches the profile through UserRepository and hides the like, dislike and gift buttons. Given a
 * UserEntity directly, it shows those buttons, and like or dislike returns a result code to the
 * caller through setResult. beforeInitView reads the extras before initView uses userId to pick
 * the mode, and getProvider builds the title provider that setUserInfo later retitles.
 */
package com.selbenex.seemore.ui.matchinformation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.PhotoPagerAdapter
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.ui.main.matchfriends.SuperLikeActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.DisplayUtil
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.MorePop
import com.selbenex.seemore.widget.ReportPop
import com.selbenex.seemore.widget.VipPopup
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleRightItemFactory
import com.trello.rxlifecycle2.android.ActivityEvent

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_match_information.*
import org.normerix.fropreject.util.gone

class MatchInformationActivity : BaseActivity() {

    /**
     * Set either from the "info" extra or when loadUserInfo succeeds; reading it before either
     * throws, which is why report checks isInitialized.
     */
    private lateinit var userInfo: UserEntity
    private lateinit var provider: UniversalTitleProvider
    /**
     * Stays 0 when there is no "id" extra, and initView treats 0 as the mode with a passed-in
     * entity.
     */
    private var userId: Long = 0
    /**
     * -1 when the caller gave none; only the value 1 changes behaviour, in canVanishCard.
     */
    private var where = -1

    /**
     * Parses the birthday string as month/day/year before AppUtil.getAge turns it into an age.
     */
    private val format = SimpleDateFormat("MM/dd/yyyy", Locale.CHINA)

    companion object {

        // Starts without requesting a result, so nothing is returned to the caller from this
        // entry.
        fun start(context: Context, id: Long) {
            val intent = Intent(context, MatchInformationActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }

        // The result arrives in the fragment's onActivityResult under Constants.matchCode, and
        // where is passed through for canVanishCard.
        fun start(fragment: Fragment, info: UserEntity, where: Int) {
            val context = fragment.context
            val intent = Intent(context, MatchInformationActivity::class.java)
            intent.putExtra("info", info)
            intent.putExtra("where", where)
            fragment.startActivityForResult(intent, Constants.matchCode)
        }

        fun start(context: Context, info: UserEntity) {
            val intent = Intent(context, MatchInformationActivity::class.java)
            intent.putExtra("info", info)

            // If context is not an Activity, the as? cast yields null and nothing is launched.
            val activity = context as? Activity
            activity?.startActivityForResult(intent, Constants.matchCode)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_match_information
    }

    /**
     * Runs before initView, so userId and where are ready when the mode is chosen; a missing
     * "info" extra leaves userInfo uninitialized rather than null.
     */
    override fun beforeInitView() {
        intent.getParcelableExtra<UserEntity>("info")?.let {
            userInfo = it
        }
        userId = intent.getLongExtra("id", 0)

        where = intent.getIntExtra("where", -1)
    }

    override fun getProvider(): BaseTitleViewProvider {
        // Starts with an empty title that setUserInfo fills once the profile is known; the back
        // action just finishes.
        provider = UniversalTitleProvider(this, "") {
            finish()
        }
        // The more icon opens MorePop, whose callback opens ReportPop, and the text chosen there
        // is passed to report.
        provider.setRightItem(UniversalTitleRightItemFactory.createImageItem(this, R.drawable.ic_more_white) {
            MorePop(this) {
                ReportPop(this) {
                    report(it)
                }.show()
            }.show()
        })
        return provider
    }

    override fun initView() {
        super.initView()
        // A non-zero id means the profile is loaded remotely, and the card action buttons do not
        // apply.
        if (userId != 0L) {
            loadUserInfo()
            like.gone()
            dislike.gone()
            showWithGift.gone()
        } else {
            // The bottom margin is 30dp when checkDeviceHasNavigationBar reports an on-screen bar
            // and 8dp otherwise, which keeps the panel clear of the bar.
            val height = SizeUtils.dp2px(if (checkDeviceHasNavigationBar(this)) 30f else 8f)
            (buttonPanel.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, height)
            // bottomView is sized to match the panel once the first layout pass has measured it.
            this.buttonPanel.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

            // In this branch userInfo can only have come from the "info" extra; without it, the
            // lateinit read throws here.
            setUserInfo(this.userInfo)

            like.setOnClickListener {
                if (canVanishCard()) {
                    val intent = Intent()
                    // The returned intent carries 0 for like here and 1 for dislike below, so the
                    // caller can tell the two buttons apart.
                    intent.putExtra("result", 0)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            // Unlike like and dislike, this opens SuperLikeActivity for the shown user and does
            // not finish the card.
            showWithGift.setOnClickListener { SuperLikeActivity.start(this, this.userInfo.id, false) }
            dislike.setOnClickListener {
                if (canVanishCard()) {
                    val intent = Intent()
                    intent.putExtra("result", 1)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * Decides whether like or dislike may go ahead. It passes with no count check when where is 1
     * and AppUtil.gather has isAdoreSwitch set, or when the logged-in user is svip. Otherwise the
     * answer is likeCount > 0, and the count is only read here, never decremented.
     */
    private fun canVanishCard(): Boolean {
        if (where == 1 && AppUtil.gather != null && AppUtil.gather!!.isAdoreSwitch) {
        } else if (AppUtil.userInfo != null && AppUtil.userInfo!!.svip) {
        } else {
            // At exactly 10 a warning toast appears and the method still returns true; at 0 or
            // below, vipGrade 0 users get the VIP confirm popup and everyone else gets a toast.
            if (AppUtil.likeCount == 10) {
                ToastUtils.showShort("您今日喜欢次数仅剩余10人次，请认真选择")
            }

            if (AppUtil.likeCount <= 0) {
                if (AppUtil.userInfo != null && AppUtil.userInfo!!.vipGrade == 0) {
                    // 弹窗收费方式
                    ConfirmPop(this, "激活VIP", "喜欢次数已用完，激活VIP可获得更多的喜欢次数", "去激活VIP", "确定", {
                        VipPopup(this).show {

                        }
                    }).show()
                } else {
                    ToastUtils.showShort("今日喜欢次数已用完，每日6:00次数重置")
                }
            }
            return AppUtil.likeCount > 0
        }
        return true
    }

    private fun setUserInfo(userEntity: UserEntity) {

        var img = userEntity.photo
        // Profiles with status DEFEATED or WAIT show a blurred main photo and a fixed placeholder
        // string in place of the real nickname and title.
        if (userEntity.status == "DEFEATED" || userEntity.status == "WAIT") {
            img = BlurUtil.upCloudBlur(userEntity.photo)
            nickname.text = "资料涉嫌违规用户"
            provider.setTitle("资料涉嫌违规用户")
        } else {
            nickname.text = userEntity.nickName
            provider.setTitle(userEntity.nickName?: "")
        }

        // The main photo comes first, with an empty string when it is null, followed by each album
        // picture; albums with status -1 are blurred.
        val photoUrl = arrayListOf(img?: "")
        userEntity.albums.forEach {
            var url = it.pic
            if (it.status == -1) {
                url = BlurUtil.upCloudBlur(it.pic)
            }

            photoUrl.add(url)
        }
        // Dots are added only for two or more photos; the same size check in onPageSelected keeps
        // a single photo from indexing an empty indicator.
        if (photoUrl.size > 1) {
            setIndicator(photoUrl)
        }
        photoPager.adapter = PhotoPagerAdapter(photoUrl)
        // Keeps up to five pages on each side of the current one in memory.
        photoPager.offscreenPageLimit = 5
        photoPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (photoUrl.size > 1) {
                    // The dot at index position matches the page because setIndicator adds one dot
                    // per URL in the same order.
                    indicator.check(indicator.getChildAt(position).id)
                }
            }
        })
        age.text = AppUtil.getAge(format.parse(userEntity.birthday)).toString()
        gender.setImageResource(AppUtil.getGenderIcon(userEntity.sex))
        zodiac.setImageResource(AppUtil.getZodiac(userEntity.zodiac))
        constellation.setImageResource(AppUtil.getConstellation(userEntity.astro))
        // Commas are stripped from the region name, so "A,B" becomes "AB".
        area.text = userEntity.regionName?.replace(",", "")
        industry.text = userEntity.sysVocationName
        val format = DecimalFormat("0.##")
        // Values above 1000 are shown in km with up to two decimals, so 1534 gives "1.53km", while
        // exactly 1000 stays "1000m".
        distance.text = if (userEntity.distance > 1000) format.format(userEntity.distance / 1000.0) + "km" else format.format(userEntity.distance) + "m"

        // Each optional attribute hides both its icon row and its text when it is null or empty.
        if (userEntity.zodiac.isNullOrEmpty()) {
            zodiac1.gone()
            zodiacText.gone()
        } else {
            zodiacText.text = userEntity.zodiac
        }

        if (userEntity.astro.isNullOrEmpty()) {
            constellation1.gone()
            constellationText.gone()
        } else {
            constellationText.text = userEntity.astro
        }

        if (userEntity.sysVocationName.isNullOrEmpty()) {
            industry1.gone()
            industryText.gone()
        } else {
            industryText.text = userEntity.sysVocationName
        }

        val tags = userEntity.tags
        // With no tags the whole tag section is hidden; otherwise the chips are rebuilt.
        if (tags.isNullOrEmpty()) {
            tagsLayout.gone()
            myTags.gone()
        } else {
            getTagView(tags)
        }
    }

    /**
     * Inflates one item_indicator view per photo, each 8dp square with 4dp side margins. The old
     * dots are cleared first, so the count always equals the photo count.
     */
    private fun setIndicator(photoUrl: ArrayList<String>) {
        indicator.removeAllViews()

        val dot = SizeUtils.dp2px(8f)
        val margin = SizeUtils.dp2px(4f)
        for (i in photoUrl.indices) {
            val view = layoutInflater.inflate(R.layout.item_indicator, null)
            val layoutParams = RadioGroup.LayoutParams(dot, dot)
            layoutParams.setMargins(margin, 0, margin, 0)
            view.layoutParams = layoutParams

            indicator.addView(view)
            // The first dot is checked to match page 0, since no page-change event fires for the
            // initial page.
            if (i == 0) {
                indicator.check(indicator.getChildAt(0).id)
            }
        }
    }

    /**
     * Clears the container first, so an empty list leaves no stale chips behind.
     */
    private fun getTagView(tags: List<TagEntity>) {
        tagsContainer.removeAllViews()
        if (tags.isEmpty()) {
            return
        }
        tags.forEach {
            val tagView = createTagView()
            tagView.text = it.name
            tagsContainer.addView(tagView)
        }
    }

    /**
     * Builds one tag chip with a fixed text colour, the tag_bg background and 7dp padding on every
     * side.
     */
    private fun createTagView(): TextView {
        val tv = TextView(this)
        tv.setTextColor(Color.parseColor("#c19417"))
        tv.background = ContextCompat.getDrawable(this, R.drawable.tag_bg)
        val padding = DisplayUtil.dip2px(this, 7f)
        tv.setPadding(padding, padding, padding, padding)

        return tv
    }

    /**
     * 检测当前是否存在虚拟按键
     */
    private fun checkDeviceHasNavigationBar(context: Context): Boolean {
        /*
         * 获取ViewConfiguration相关信息
         */
        val hasNavigationBar: Boolean = !ViewConfiguration.get(context).hasPermanentMenuKey()
        /*
         * 重新判断
         */
        return hasNavigationBar and !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
    }

    /**
     * Lazy, so the same instance is both registered in initView and removed inside its own
     * callback.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            // Removes itself first so the sizing runs on one layout pass only.
            buttonPanel.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)

            // The height is the panel's measured height plus twice its bottom margin; for example,
            // a 60px panel with a 24px margin gives 108px.
            val height = buttonPanel.measuredHeight + (buttonPanel.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin * 2
            bottomView.layoutParams.height = height
            bottomView.requestLayout()
        }
    }

    /**
     * Bound to DESTROY so callbacks stop once the activity is gone; a null payload leaves the
     * screen unchanged.
     */
    private fun loadUserInfo() {
        UserRepository.getUserInfo(userId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<UserEntity>() {
                    override fun next(data: UserEntity?) {
                        data?.let {
                            userInfo = it
                            setUserInfo(it)

                            // Runs after setUserInfo, so the real nickname, or an empty string,
                            // replaces any placeholder title it set.
                            provider.setTitle(it.nickName ?: "")
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }

                })
    }

    private fun report(content: String) {
        // Without a logged-in user, the reporter id falls back to 0 and the name to an empty
        // string.
        // Opened by id, the profile may not have loaded yet: the id is known, the name not.
        val reported = if (::userInfo.isInitialized) userInfo else null
        UserRepository.report(AppUtil.userInfo?.id ?: 0, AppUtil.userInfo?.nickName
                ?: "", reported?.id ?: userId, reported?.nickName ?: "", content)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    // The response payload is ignored; success only shows a toast.
                    override fun next(data: Any?) {
                        ToastUtils.showShort("举报成功")
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }

                })
    }

    /**
     * Passing 0 for both animations turns off the exit transition; it has to follow super.finish
     * to take effect.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(0, 0)
    }
}
