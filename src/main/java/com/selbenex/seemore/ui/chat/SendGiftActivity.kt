/*
 * Presents a screen for picking a gift for one friend, passed in the launch intent. One container
 * switches between three panes: a gift list with recommend/recent tabs, a search page with saved
 * history and hot keywords, and a result list with gift/store tabs. beforeInitView must run before
 * initView, because the listeners and switchContent use the DAO, adapters and tab animations it
 * creates. setGiftList and setSearch ask the presenter to load data, and the replies arrive in
 * recommendData, recentData, setHot and searchResult. Those methods cache the data and push it to
 * an adapter only when the matching tab is selected.
 */
package com.selbenex.seemore.ui.chat

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.SendGiftAdapter
import com.selbenex.seemore.adapter.SendGiftSearchResultAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.HotSearchEntity
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SearchHistory
import com.selbenex.seemore.bean.SearchItem
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.db.dao.SearchDao
import com.selbenex.seemore.inter.SendGiftResult
import com.selbenex.seemore.listener.SimpleTextWatcher
import com.selbenex.seemore.ui.PayActivity
import com.selbenex.seemore.ui.base.BaseMVPNoTitleActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.widget.RecyclerSpace
import com.nex3z.flowlayout.FlowLayout

import kotlinx.android.synthetic.main.activity_send_gift.*

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.isShow
import org.normerix.fropreject.util.show

class SendGiftActivity : BaseMVPNoTitleActivity<SendGiftPresenter>(), SendGiftContract.SendGiftView {

    /**
     * Which of the three panes is visible; switchContent sets it, and onBackPressed reads it to
     * choose between leaving search mode and closing.
     */
    enum class ContentType {
        Gift, Search, SearchResult
    }

    /**
     * Local store of past keywords; it is read to build the history chips and written on each
     * non-blank search.
     */
    private lateinit var searchDao: SearchDao

    private lateinit var sendGiftAdapter: SendGiftAdapter
    private lateinit var searchResultAdapter: SendGiftSearchResultAdapter

    /**
     * Shared by all four tab buttons: the newly selected tab shifts up and stays there
     * (fillAfter), and the tab it replaces slides back from that offset to rest.
     */
    private lateinit var transitionUp: TranslateAnimation
    private lateinit var transitionDown: TranslateAnimation

    private var currentType = ContentType.Gift

    private lateinit var friendEntity: FriendEntity
    /**
     * 0 means the recommend tab and 1 the recent tab; it lets the presenter callbacks decide
     * whether fresh data should replace what the gift adapter shows.
     */
    private var currentGiftType = 0
    /**
     * Cached copies of the last loaded lists, so switching tabs re-shows data without loading it
     * again.
     */
    private val recommendData = arrayListOf<NewGiftEntity>()
    private val recentData = arrayListOf<NewGiftEntity>()

    /**
     * 0 means gift results and 1 store results; switchContent resets it to 0 when entering the
     * search pane.
     */
    private var currentSearchType = 0
    /**
     * Last search response for each result tab, kept so the tab buttons can swap the adapter's
     * data without searching again.
     */
    private var giftResult: BasePageEntity<NewGiftEntity>? = null
    private var mSiteResult: BasePageEntity<SiteEntity>? = null

    companion object {
        /**
         * Stores the friend as a parcelable extra under "friend", which beforeInitView reads back.
         * When the context is an Activity, the new screen slides in from the bottom, and finish
         * reverses this.
         */
        fun start(context: Context, friendEntity: FriendEntity) {
            val intent = Intent(context, SendGiftActivity::class.java)
            intent.putExtra("friend", friendEntity)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out)
            }
        }
    }

    override fun getPresenter(): SendGiftPresenter {
        return SendGiftPresenter(this)
    }

    override fun beforeInitView() {
        super.beforeInitView()

        searchDao = SeeMoreDatabase.getSearchDao(this)

        friendEntity = intent.getParcelableExtra("friend")
        // Both adapters get the friend's id and friendId; choosing an item in either one opens
        // PayActivity with that item and the friendId.
        sendGiftAdapter = SendGiftAdapter(friendEntity.id, friendEntity.friendId) {
            PayActivity.start(this, it, friendEntity.friendId)
        }
        searchResultAdapter = SendGiftSearchResultAdapter(friendEntity.id, friendEntity.friendId) {
            PayActivity.start(this, it, friendEntity.friendId)
        }

        // Shown by the result adapter when the selected search tab has no rows.
        searchResultAdapter.setEmptyView(getResultEmptyView())

        // The negative value means upward: at 4dp and density 3 this is -12px, so transitionUp
        // moves 0 → -12 and transitionDown moves -12 → 0, each over 120 ms.
        val offset = -SizeUtils.dp2px(4f).toFloat()
        transitionUp = TranslateAnimation(0f, 0f, 0f, offset)
        transitionUp.duration = 120
        transitionUp.fillAfter = true
        transitionDown = TranslateAnimation(0f, 0f, offset, 0f)
        transitionDown.duration = 120
        transitionDown.fillBefore = true
    }

    override fun initView() {
        super.initView()

        // Start on the gift list, so only giftListLayout is visible before any listener fires.
        switchContent(ContentType.Gift)

        // The top spacer is the display cutout height plus 37dp, so the content starts below a
        // notch.
        findViewById<ImageView>(R.id.topEmpty).layoutParams.height =
            AppUtil.displayCutoutHeight + SizeUtils.dp2px(37f)

        // The box starts unfocusable, so the first tap is handled as a click that enters search
        // mode rather than going straight to editing; once the box is focusable, later taps return
        // early.
        giftSearch.isFocusable = false
        giftSearch.setOnClickListener {
            if (giftSearch.isFocusable) {
                return@setOnClickListener
            }
            giftSearch.isFocusable = true
            giftSearch.isFocusableInTouchMode = true
            giftSearch.requestFocus()
            searchModeButton.show()

            switchContent(ContentType.Search)

            KeyboardUtils.showSoftInput(this)
        }
        // Reacts only when the text goes from empty to non-empty or back, using the clear button's
        // visibility as the previous state. Clearing the text turns the action button into Cancel
        // and brings the search pane back if results were showing; typing turns the button into
        // Search.
        giftSearch.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty() && cleanSearchContent.isShow) {
                    cleanSearchContent.gone()
                    searchModeButton.text = getString(R.string.cancel)
                    if (!giftSearchLayout.isShow) {
                        switchContent(ContentType.Search)
                    }
                } else if (!s.isNullOrEmpty() && !cleanSearchContent.isShow) {
                    cleanSearchContent.show()
                    searchModeButton.text = getString(R.string.search)
                }
            }
        })

        // Returning false leaves the IME's default handling in place after the search runs.
        giftSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
            }
            false
        }
        cleanSearchContent.setOnClickListener {
            giftSearch.setText("")
        }
        // The clear button's visibility stands for "the box has text", so one button searches when
        // there is text and leaves search mode when there is none.
        searchModeButton.setOnClickListener {
            if (cleanSearchContent.isShow) {
                doSearch()
            } else {
                quitSearch()
            }
        }
        closeButton.setOnClickListener { finish() }
        searchCloseButton.setOnClickListener { finish() }
        setGiftList()
        setSearch()

        setContentTransitionAnimation()
    }

    private fun setGiftList() {
        recommendButton.setOnClickListener {
            if (it.isSelected) {
                return@setOnClickListener
            }
            currentGiftType = 0
            it.isSelected = true
            recentButton.isSelected = false
            it.startAnimation(transitionUp)
            recentButton.startAnimation(transitionDown)
            it.translationZ = 1f
            recentButton.translationZ = 0f

            sendGiftAdapter.setNewData(recommendData)
        }
        recentButton.setOnClickListener {
            if (it.isSelected) {
                return@setOnClickListener
            }
            currentGiftType = 1
            it.isSelected = true
            recommendButton.isSelected = false
            it.startAnimation(transitionUp)
            recommendButton.startAnimation(transitionDown)
            it.translationZ = 1f
            recommendButton.translationZ = 0f

            sendGiftAdapter.setNewData(recentData)
        }
        // Selecting the recommend tab here makes currentGiftType, selection and elevation agree
        // from the start; the adapter gets the still-empty recommendData until the recommendData
        // callback fills it.
        recommendButton.callOnClick()

        giftList.layoutManager = LinearLayoutManager(this)
        giftList.adapter = sendGiftAdapter
        giftList.addItemDecoration(
            RecyclerSpace(SizeUtils.dp2px(14f), Color.WHITE)
        )

        // Both lists load together; each reply is cached, and only the selected tab's list reaches
        // the adapter.
        mPresenter.loadRecommend(friendEntity.friendId)
        mPresenter.loadRecent(friendEntity.friendId)
    }

    private fun setSearch() {
        updateSearchHistory()

        // removeAllViews is needed because updateSearchHistory skips rebuilding the layout when
        // history is empty, which would otherwise leave the old chips visible.
        deleteHistory.setOnClickListener {
            searchDao.deleteAll(searchDao.findAll())
            historyLayout.removeAllViews()
            updateSearchHistory()
        }

        giftButton.setOnClickListener {
            if (it.isSelected) {
                return@setOnClickListener
            }
            currentSearchType = 0
            it.isSelected = true
            it.startAnimation(transitionUp)
            it.translationZ = 1f
            storeButton.translationZ = 0f
            storeButton.isSelected = false
            storeButton.startAnimation(transitionDown)
            // The cast shows gift entities as the adapter's SendGiftResult rows; a null result, or
            // null data, gives the adapter null.
            searchResultAdapter.setNewData(giftResult?.data as List<SendGiftResult>?)
        }
        storeButton.setOnClickListener {
            if (it.isSelected) {
                return@setOnClickListener
            }
            currentSearchType = 1
            it.isSelected = true
            it.startAnimation(transitionUp)
            it.translationZ = 1f
            giftButton.translationZ = 0f
            giftButton.isSelected = false
            giftButton.startAnimation(transitionDown)
            searchResultAdapter.setNewData(mSiteResult?.data as List<SendGiftResult>?)
        }
        // Starts the result tabs on gifts, matching currentSearchType = 0.
        giftButton.callOnClick()

        searchResultList.adapter = searchResultAdapter
        searchResultList.layoutManager = LinearLayoutManager(this)
        searchResultList.addItemDecoration(
            RecyclerSpace(SizeUtils.dp2px(14f), Color.WHITE)
        )

        mPresenter.loadHotSearch()
    }

    /**
     * Rebuilds the flow layout with one rounded chip, filled with a fixed colour, for each item;
     * it serves both saved history and hot keywords. Chip text is one line, capped at 10 ems and
     * ellipsized. Tapping a chip only fills the box and moves the cursor to the end; the search
     * still needs the Search button or the IME action.
     */
    private fun addSearchItem(data: List<SearchItem>, layout: FlowLayout) {
        layout.removeAllViews()
        val horizontalPadding = SizeUtils.dp2px(22f)
        val verticalPadding = SizeUtils.dp2px(7f)
        val radius = SizeUtils.dp2px(5f).toFloat()
        data.forEach { searchItem ->
            val itemView = TextView(this)
            itemView.text = searchItem.content
            itemView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            itemView.setTextColor(Color.WHITE)
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            itemView.maxEms = 10
            itemView.maxLines = 1
            itemView.ellipsize = TextUtils.TruncateAt.END
            val backgroundDrawable = GradientDrawable().apply {
                setColor(Color.parseColor("#ffa5a5"))
                cornerRadius = radius
            }
            itemView.background = backgroundDrawable
            itemView.setOnClickListener {
                giftSearch.setText((it as TextView).text)
                giftSearch.setSelection(giftSearch.text.length)
            }
            layout.addView(itemView)
        }
    }

    private fun updateSearchHistory() {
        val history = searchDao.findAll()

        if (history.isNotEmpty()) {
            addSearchItem(history, historyLayout)
        }

        // The title, the delete button and the layout all follow whether the layout holds any
        // chips after the refresh.
        this.history.goneOrShow(historyLayout.childCount == 0)
        deleteHistory.goneOrShow(historyLayout.childCount == 0)
        historyLayout.goneOrShow(historyLayout.childCount == 0)
    }

    /**
     * The keyboard is hidden even for a blank query. A trimmed, non-blank keyword is saved to
     * history before the request, so the history chips include it at once. The search is sent with
     * the friend's id, not its friendId.
     */
    private fun doSearch() {
        KeyboardUtils.hideSoftInput(this)

        val keyword = giftSearch.text.toString().trim()
        if (keyword.isBlank()) {
            return
        }

        searchDao.insert(SearchHistory(keyword))
        updateSearchHistory()

        mPresenter.search(keyword, friendEntity.id)

        switchContent(ContentType.SearchResult)
    }

    /**
     * If the clear button was showing, clearing the text lets the watcher switch to the search
     * pane first; the switch to Gift at the end then takes over.
     */
    private fun quitSearch() {
        KeyboardUtils.hideSoftInput(this)
        giftSearch.setText("")
        giftSearch.clearFocus()
        giftSearch.isFocusable = false
        searchModeButton.gone()

        switchContent(ContentType.Gift)
    }

    /**
     * Inflated without a parent, so the layout params are set by hand to fill the list's area.
     */
    private fun getResultEmptyView(): View {
        val emptyView = layoutInflater.inflate(R.layout.empty_search, null, false)
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return emptyView
    }

    /**
     * A pane appearing in contentContainer slides up from 40dp below while it fades in. For
     * example, halfway along the path it is 20dp below with alpha 0.5. The duration matches the
     * transition's default appearing duration.
     */
    private fun setContentTransitionAnimation() {
        val transition = LayoutTransition()
        val offset = SizeUtils.dp2px(40f).toFloat()
        // The path's x drives translationY and its y drives alpha
        val path = Path()
        path.moveTo(offset, 0f)
        path.lineTo(0f, 1f)
        val animate = ObjectAnimator.ofFloat(null, "translationY", "alpha", path)
        animate.duration = transition.getDuration(LayoutTransition.APPEARING)
        transition.setAnimator(LayoutTransition.APPEARING, animate)
        contentContainer.layoutTransition = transition
    }

    /**
     * Each branch hides two panes and shows one, and the container's layout transition animates
     * the shown pane in. Entering SearchResult clicks giftButton, but that click returns early
     * when the gift tab is already selected; the adapter then changes only when searchResult
     * arrives.
     */
    private fun switchContent(type: ContentType) {
        currentType = type
        when (type) {
            ContentType.Gift -> {
                giftSearchLayout.gone()
                giftSearchResultLayout.gone()
                giftListLayout.show()
            }
            ContentType.Search -> {
                currentSearchType = 0
                giftListLayout.gone()
                giftSearchResultLayout.gone()
                giftSearchLayout.show()
            }
            ContentType.SearchResult -> {
                giftListLayout.gone()
                giftSearchLayout.gone()
                giftSearchResultLayout.show()

                giftButton.callOnClick()
            }
        }
    }

    /**
     * Refills the cache in place, and refreshes the adapter only if the recommend tab is the
     * selected one.
     */
    override fun recommendData(data: ArrayList<NewGiftEntity>) {
        recommendData.clear()
        recommendData.addAll(data)

        if (currentGiftType == 0) {
            sendGiftAdapter.setNewData(recommendData)
        }
    }

    override fun recentData(data: ArrayList<NewGiftEntity>) {
        recentData.clear()
        recentData.addAll(data)

        if (currentGiftType == 1) {
            sendGiftAdapter.setNewData(recentData)
        }
    }

    override fun setHot(data: ArrayList<HotSearchEntity>) {
        addSearchItem(data, recommendLayout)
    }

    /**
     * Either half may be null. The adapter shows the half that matches the selected result tab,
     * and the other half waits for a tab click.
     */
    override fun searchResult(data: Pair<BasePageEntity<NewGiftEntity>?, BasePageEntity<SiteEntity>?>) {
        giftResult = data.first
        mSiteResult = data.second
        if (currentSearchType == 0) {
            searchResultAdapter.setNewData(giftResult?.data as List<SendGiftResult>?)
        } else {
            searchResultAdapter.setNewData(mSiteResult?.data as List<SendGiftResult>?)
        }
    }

    /**
     * From the search pane or the result pane, back leaves search mode and returns to the gift
     * list instead of closing the screen.
     */
    override fun onBackPressed() {
        if (currentType != ContentType.Gift) {
            quitSearch()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The exit animation runs on every finish, including both close buttons, and reverses the
     * slide-in used by start.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom)
    }

    override fun getLayout(): Int {
        return R.layout.activity_send_gift
    }
}
