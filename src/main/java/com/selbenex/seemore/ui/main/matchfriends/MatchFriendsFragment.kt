/*
 * Hosts two child pages, SquareFragment and GatherFragment, in a NoScrollViewPager that is driven
 * by a MatchTitleProvider in the title bar. Picking a title tab runs onChangePage, which tells the
 * chosen child through pageChanged and then switches the pager. GatherFragment gets the same
 * provider instance. While the fragment's view exists, it listens on EventBus for QuitGatherEvent
 * and UnreadEvent and forwards both to that provider.
 */
package com.selbenex.seemore.ui.main.matchfriends

import android.support.v4.app.Fragment
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.FragmentPagerAdapter
import com.selbenex.seemore.event.QuitGatherEvent
import com.selbenex.seemore.event.UnreadEvent
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.widget.NoScrollViewPager
import com.selbenex.seemore.widget.titleview.MatchTitleProvider
import com.selbenex.seemore.widget.titleview.TitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MatchFriendsFragment : BaseMVPFragment<MatchFriendsPresenter>(), MatchFriendsContract.MatchFriendsView {

    private lateinit var matchTitleProvider: MatchTitleProvider

    override fun getLayoutId(): Int {
        return R.layout.fragment_match_friends
    }

    override fun getPresenter(): MatchFriendsPresenter {
        return MatchFriendsPresenter(this)
    }

    override fun initView() {
        // Paired with unregister in onDestroyView, so events arrive while the fragment's view lives.
        EventBus.getDefault().register(this)
        val titleView = view!!.findViewById<TitleView>(R.id.titleBar)
        val squareFragment = SquareFragment()
        val gatherFragment = GatherFragment()

        matchTitleProvider = MatchTitleProvider(activity!!)
        titleView.setContentProvider(matchTitleProvider)
        // Index 0 reaches the square page and 1 the gather page, matching their order in the
        // fragments list below. Any other index only moves the pager.
        matchTitleProvider.onChangePage = { index ->
            when (index) {
                0 -> {
                    squareFragment.pageChanged()
                }
                1 -> {
                    gatherFragment.pageChanged()
                }
            }

            view!!.findViewById<NoScrollViewPager>(R.id.matchPager).currentItem = index
        }
        gatherFragment.titleProvider = matchTitleProvider

        // List order sets pager positions, so it must stay in step with the indexes handled in
        // onChangePage.
        val fragments = arrayListOf<Fragment>(squareFragment, gatherFragment)

        view!!.findViewById<NoScrollViewPager>(R.id.matchPager).adapter = FragmentPagerAdapter(childFragmentManager, fragments)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun quitGather(event: QuitGatherEvent) {
        matchTitleProvider.quitGather()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unread(unreadEvent: UnreadEvent) {
        // The unread count from the event goes unchanged to the title provider.
        matchTitleProvider.changeUnread(unreadEvent.unread)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
