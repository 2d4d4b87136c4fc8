/*
 * Builds the content of a title bar with two tabs, a square label and a gather label, over a
 * trapezoid background. Switching tabs animates the trapezoid's width and both labels' left
 * margins together. getTitleViewContent inflates the views and registers a one-shot layout
 * listener that measures the label widths; toSquare and toGather then use those widths to compute
 * targets for three ValueAnimators run by one AnimatorSet. currentType and isJoin together decide
 * the left icon and what its click does. quitGather calls the repository and, on success, resets
 * the label, clears the shared gather state and posts an ExitGatherEvent.
 */
package com.selbenex.seemore.widget.titleview

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.updateLayoutParams

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.ExitGatherEvent
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.model.repository.GatherRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseView
import com.selbenex.seemore.ui.message.MessageActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.widget.ConfirmPopup

import org.greenrobot.eventbus.EventBus

import kotlin.math.min

/**
 * getTitleViewContent must run before any other public method, because it assigns the lateinit
 * views. modifyTitleBar must run before titleOrange can use mTitleBar.
 */
class MatchTitleProvider(private val context: Context) : BaseTitleViewProvider() {

    private lateinit var titleLeftImage: ImageView
    private lateinit var titleRightImage: ImageView
    private lateinit var titleCenterLayout: FrameLayout
    private lateinit var square: TextView
    private lateinit var trapezoid: TrapezoidView
    private lateinit var gather: TextView
    /**
     * Receives 0 after a click switches to the square tab, or 1 after a click switches to the
     * gather tab.
     */
    var onChangePage: ((Int) -> Unit)? = null
    /**
     * Set true by a non-empty setGatherName or by justGatherName, and set false by an empty
     * setGatherName.
     */
    private var isJoin = false
    /**
     * These three widths stay 0 until globalLayoutListener has run, so any earlier animation
     * computes its targets with zero widths.
     */
    private var largeSquareWidth = 0
    private var smallSquareWidth = 0
    private var gatherMaxWidth = 0
    private var currentType = 0 // 0 广场 1 聚点
    private lateinit var mTitleBar: TitleView
    /**
     * The start and end values are set afresh in toSquare or toGather before each start.
     */
    private val squareAnimator by lazy {
        ValueAnimator().apply {
            addUpdateListener {
                square.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    leftMargin = (it.animatedValue as Int)
                }
            }
        }
    }
    private val gatherAnimator by lazy {
        ValueAnimator().apply {
            addUpdateListener {
                gather.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    leftMargin = (it.animatedValue as Int)
                }
            }
        }
    }
    private val trapezoidAnimator by lazy {
        ValueAnimator().apply {
            addUpdateListener {
                // Changing layoutParams.width alone does not relayout the view, so requestLayout
                // follows.
                trapezoid.layoutParams.width = (it.animatedValue as Int)
                trapezoid.requestLayout()
            }
        }
    }
    /**
     * All three animators run in parallel with one shared 300 ms duration.
     */
    private val animatorSet by lazy {
        AnimatorSet().apply {
            play(squareAnimator)
                    .with(trapezoidAnimator)
                    .with(gatherAnimator)
            duration = 300L
        }
    }
    /**
     * The lazy self-reference works because the lambda only reads globalLayoutListener when it
     * runs, after initialization. The listener removes itself first, so only the first layout pass
     * measures. measure(0, 0) uses unspecified specs, which gives each label's natural width.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            trapezoid.viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener)
            square.measure(0, 0)
            // This measures square at its current text size. The label is then measured at 17dp
            // for the large width and set back to 13dp.
            smallSquareWidth = square.measuredWidth
            square.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
            square.measure(0, 0)
            largeSquareWidth = square.measuredWidth
            square.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
            gather.measure(0, 0)
            // This is the gather label's width at whatever text and size it has now. toGather caps
            // the selected label's width at this value.
            gatherMaxWidth = gather.measuredWidth
            toSquare()
        }
    }

    override fun modifyTitleBar(titleBar: TitleView) {
        mTitleBar = titleBar
        titleOrange()
    }

    override fun getTitleViewContent(parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.provider_match, parent, false)
        titleLeftImage = view.findViewById(R.id.titleLeftImage)
        titleRightImage = view.findViewById(R.id.titleRightImage)
        titleCenterLayout = view.findViewById(R.id.titleCenterLayout)
        trapezoid = view.findViewById(R.id.trapezoid)
        square = view.findViewById(R.id.square)
        gather = view.findViewById(R.id.gather)
        // The listener is added here and fires once the inflated view gets its first layout.
        trapezoid.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        square.setOnClickListener {
            toSquare()
            currentType = 0
            onChangePage?.invoke(currentType)
            titleLeftImage.setImageResource(R.drawable.ic_menu)
        }
        gather.setOnClickListener {
            // Clicking the gather tab while it is already selected and an entity is set opens the
            // notice instead of switching tabs.
            if (currentType == 1 && gatherEntity != null) {
                showNotice()
            } else {
                toGather()
                currentType = 1
                onChangePage?.invoke(currentType)
                // Without a joined gather, the left icon is left as it was.
                if (isJoin) {
                    titleLeftImage.setImageResource(R.drawable.ic_out)
                }
            }

        }
        titleLeftImage.setOnClickListener {
            // Quitting is offered only when joined and on the gather page (context must be an
            // Activity for the popup); otherwise the menu icon opens the left menu.
            if (isJoin && currentType == 1) {
                ConfirmPopup(context as Activity, "退出聚点", "退出后您将与当前聚点所有成员绝交，是否继续？") {
                    quitGather()
                }.show()
            } else EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu))
        }
        titleRightImage.setOnClickListener {
            // Opens the message screen through ActivityUtils, with no extras.
            ActivityUtils.startActivity(MessageActivity::class.java)
        }
        return view
    }

    /**
     * Set by the caller. showNotice reads it, and quitGather clears it.
     */
    var gatherEntity: GatherEntity? = null

    private fun showNotice() {
        // Falls back to the placeholder text when affiche is null or empty.
        val content = gatherEntity?.affiche.takeIf { !it.isNullOrEmpty() }
                ?: "暂无公告"
        // On confirm, this looks up the stored notice for this gather and user, marks it read,
        // copies the current affiche into it and saves it. If no record exists, nothing changes.
        ConfirmPopup(context as Activity, "公告", content) {
            val dao = SeeMoreDatabase.getInstance(context).gatherNoticeDao()
            dao.find(gatherEntity!!.id, AppUtil.getUserId())?.let {
                it.isRead = true
                it.notice = gatherEntity!!.affiche
                dao.update(it)
                // isRead was just set to true, so the label gets the no-notice icon.
                gatherNotice(it.isRead)
            }
        }.show()
    }

    /**
     * Example: center layout 1000 px wide, largeSquareWidth 100, dp2px(54) = 162. Then titleWidth
     * = 262 and the square's margin = 500 - 50 = 450, which centers it. The gather margin = 500 +
     * 131 + 15 = 646, which puts it 5dp right of the trapezoid.
     */
    private fun toSquare() {
        val titleWidth = SizeUtils.dp2px(54f) + largeSquareWidth
        trapezoidAnimator.setIntValues(trapezoid.layoutParams.width, titleWidth)
        gather.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
        val gatherStart = titleCenterLayout.measuredWidth / 2 + titleWidth / 2 + SizeUtils.dp2px(5f)
        gatherAnimator.setIntValues((gather.layoutParams as ViewGroup.MarginLayoutParams).leftMargin, gatherStart)
        square.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
        val squareStart = (titleCenterLayout.measuredWidth / 2) - (largeSquareWidth / 2)
        squareAnimator.setIntValues((square.layoutParams as ViewGroup.MarginLayoutParams).leftMargin, squareStart)
        animatorSet.start()
    }

    /**
     * Example: gather measures 200 with a cap of 150, so gatherWidth = 150 and its margin = 500 -
     * 75 = 425. titleWidth = 162 + 150 = 312. With smallSquareWidth 80, the square's margin = 500
     * - 156 - 15 - 80 = 249, so its right edge sits 5dp left of the trapezoid.
     */
    private fun toGather() {
        gather.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
        // The label is re-measured at 17dp so that its current text is counted.
        gather.measure(0, 0)
        val gatherWidth = min(gather.measuredWidth, gatherMaxWidth)
        val gatherStart = (titleCenterLayout.measuredWidth / 2) - (gatherWidth / 2)
        gatherAnimator.setIntValues((gather.layoutParams as ViewGroup.MarginLayoutParams).leftMargin, gatherStart)

        val titleWidth = SizeUtils.dp2px(54f) + gatherWidth
        trapezoidAnimator.setIntValues(trapezoid.layoutParams.width, titleWidth)

        square.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
        val squareStart = (titleCenterLayout.measuredWidth / 2) - (titleWidth / 2) - SizeUtils.dp2px(5f) - smallSquareWidth
        squareAnimator.setIntValues((square.layoutParams as ViewGroup.MarginLayoutParams).leftMargin, squareStart)
        animatorSet.start()
    }

    private fun titleOrange() {
        val colors = intArrayOf(Color.parseColor("#f7506a"), Color.parseColor("#fc6463"), Color.parseColor("#fe6a61"), Color.parseColor("#ff725e"))
        mTitleBar.background = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
    }


    /**
     * An empty name clears the joined state, restores the default label and replays the current
     * tab's animation so the trapezoid fits the new text. A non-empty name always plays the gather
     * layout, without changing currentType or calling onChangePage.
     */
    fun setGatherName(charSequence: CharSequence) {
        if (charSequence.isEmpty()) {
            gather.text = "聚点"
            isJoin = false
            if (currentType == 0) {
                toSquare()
            } else {
                toGather()
            }
        } else {
            gather.text = charSequence
            if (currentType == 1) {
                titleLeftImage.setImageResource(R.drawable.ic_out)
            }
            isJoin = true
            toGather()
        }
    }

    /**
     * Updates the label and the joined flag only, with no animation or icon change.
     */
    fun justGatherName(gatherName: CharSequence) {
        gather.text = gatherName
        isJoin = true
    }

    /**
     * Errors are shown only if the context implements BaseView; otherwise they are dropped.
     */
    fun quitGather() {
        GatherRepository.quitGather()
                .subscribe(object : MySubscriber<Any>() {

                    override fun next(data: Any?) {
                        // Removes the notice icon before the label is reset.
                        gather.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        // This also sets isJoin false and re-animates the current tab.
                        setGatherName("")
                        if (currentType == 1) {
                            titleLeftImage.setImageResource(R.drawable.ic_menu)
                        }
                        AppUtil.gather = null
                        gatherEntity = null
                        // Resets the site id on the shared user info, if there is one.
                        AppUtil.userInfo?.siteId = 0
                        EventBus.getDefault().post(ExitGatherEvent())
                    }

                    override fun error(error: Throwable) {
                        (context as? BaseView)?.showError(error)
                    }
                })
    }

    fun changeUnread(unread: Boolean) {
        // Shows the unread-message icon when unread is true, and the empty icon otherwise.
        titleRightImage.setImageResource(if (unread) R.drawable.ic_message else R.drawable.ic_no_message)
    }

    fun gatherNotice(read: Boolean) {
        // Places the notice icon at the label's end: the none icon when read, and the has-notice
        // icon otherwise.
        gather.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (read) R.drawable.ic_site_notice_none else R.drawable.ic_site_notice_has, 0)
    }

}
