/*
 * Shows four gift pages (new received, new sent, old received, old sent) in giftPager, each with a
 * tab and a red dot. select switches pages, clears the dot of the page being left and refreshes a
 * NewGiftFragment page. The dots are redrawn from GiftRedPointUtil's four flags whenever an
 * UpdateGiftReadEvent arrives. The fragment registers on EventBus in initView and unregisters in
 * onDestroyView.
 */
package com.selbenex.seemore.ui.main.gift

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.FragmentPagerAdapter
import com.selbenex.seemore.enums.MainPageType
import com.selbenex.seemore.event.LocationGiftEvent
import com.selbenex.seemore.event.UpdateGiftReadEvent
import com.selbenex.seemore.ui.base.BasicFragment
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.widget.titleview.MainTitleViewProvider

import kotlinx.android.synthetic.main.fragment_gift_box.*

import org.normerix.fropreject.util.hideOrShow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 礼物箱：收到的和送出的礼物，新的和历史的各一页，页签上的红点来自 GiftRedPointUtil
 */
class GiftBoxFragment : BasicFragment() {

    companion object {
        /**
         * page 为最先显示的页签，从 1 数起（1 = 新收到的礼物）
         */
        fun newInstance(page: Int): GiftBoxFragment {
            // The starting page goes through arguments so it survives the fragment being
            // re-created.
            val fragment = GiftBoxFragment()
            fragment.arguments = Bundle().apply { putInt("page", page) }
            return fragment
        }
    }

    // 页签顺序与 GiftRedPointUtil 的四个红点一一对应
    private val pages = arrayListOf<Fragment>(
        NewGiftFragment.newInstance("NEW"), ReceivedGiftFragment.newInstance("NEW"),
        NewGiftFragment.newInstance("OLD"), ReceivedGiftFragment.newInstance("OLD")
    )
    /**
     * Set in initView in the same order as pages, so index i in tabs, dots and pages means the
     * same page.
     */
    private lateinit var tabs: List<TextView>
    private lateinit var dots: List<View>

    override fun getLayoutId(): Int = R.layout.fragment_gift_box

    override fun initView() {
        EventBus.getDefault().register(this)
        titleBar.setContentProvider(MainTitleViewProvider(context!!, MainPageType.GIFT_BOX))
        tabs = listOf(receivedNewTab, sentNewTab, receivedOldTab, sentOldTab)
        dots = listOf(receivedNewDot, sentNewDot, receivedOldDot, sentOldDot)
        giftPager.adapter = FragmentPagerAdapter(childFragmentManager, pages)
        // A limit equal to the page count keeps all four pages alive once created instead of
        // destroying the ones scrolled away.
        giftPager.offscreenPageLimit = pages.size
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { select(index) } }
        // Turns the 1-based page into an index and clamps it: page 3 gives 2 and page 7 gives 3. A
        // missing key reads 0, which becomes -1 and is clamped to 0.
        select(((arguments?.getInt("page") ?: 1) - 1).coerceIn(0, pages.size - 1))
        // Draws the dots from the current flags at once instead of waiting for the next event.
        updateGiftRed(UpdateGiftReadEvent())
    }

    private fun select(index: Int) {
        // 离开的页签视为已看过，去掉它的红点
        if (index != giftPager.currentItem) removeRedDot(giftPager.currentItem)
        // false switches without the scroll animation.
        giftPager.setCurrentItem(index, false)
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(ContextCompat.getColor(context!!, if (i == index) R.color.colorPrimary else R.color.text_gray))
        }
        // NewGiftFragment 自己不加载，切到它时刷新；ReceivedGiftFragment 可见时自己刷新
        (pages[index] as? NewGiftFragment)?.takeIf { it.view != null }?.refreshData()
    }

    private fun removeRedDot(index: Int) {
        val page = pages[index]
        // A page whose view was never created is left alone, so no dot is cleared and no event is
        // posted.
        if (page.view == null) return
        if (page is NewGiftFragment) page.removeRedDot() else (page as ReceivedGiftFragment).removeRedDot()
        // The event makes updateGiftRed, here and in any other subscriber, redraw from the flags.
        EventBus.getDefault().post(UpdateGiftReadEvent())
    }

    override fun showToUser() {
        val page = pages[giftPager.currentItem]
        if (page.view == null) return
        // When the gift box is shown again, only the current page is refreshed.
        if (page is NewGiftFragment) page.refreshData() else (page as BasicFragment).showToUser()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // 离开礼物箱页面时，当前页签也算看过
        if (!isVisibleToUser && userVisibleHint && view != null) removeRedDot(giftPager.currentItem)
        super.setUserVisibleHint(isVisibleToUser)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGiftRed(event: UpdateGiftReadEvent) {
        val points = arrayOf(
            GiftRedPointUtil.newReceivedPoint, GiftRedPointUtil.newSentPoint,
            GiftRedPointUtil.oldReceivedPoint, GiftRedPointUtil.oldSentPoint
        )
        // Dot i is driven by the flag at the same position, passed negated to hideOrShow.
        dots.forEachIndexed { i, dot -> dot.hideOrShow(!points[i]) }
    }

    /**
     * 通知栏点开的礼物在新收到的礼物里，NewGiftFragment 自己滚动到它
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun locationGift(event: LocationGiftEvent) {
        // Index 0 is the new-received page, where the notified gift is listed.
        select(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in initView, which runs again if the view is re-created.
        EventBus.getDefault().unregister(this)
    }
}
