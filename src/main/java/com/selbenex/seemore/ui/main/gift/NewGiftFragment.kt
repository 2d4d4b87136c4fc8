/*
 * Shows a pull-to-refresh list of received gifts for one tab: the "NEW" tab, or any other value
 * passed as the "type" argument. A pull gesture, refreshData or a ReceivedGiftEvent all lead to
 * loadData, which fetches the list through GiftRepository, fills the adapter and stores each
 * loaded gift id as read in the local database, tagged with the tab's read type. Choosing a
 * receive method on a row opens a popup that either sends a receive request and then reloads, or
 * only reloads. The EventBus registration made in initView is undone in onDestroyView, and a
 * LocationGiftEvent scrolls the list to the gift with the matching id.
 */
package com.selbenex.seemore.ui.main.gift

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.GiftAdapter
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.db.dao.GiftReadDao
import com.selbenex.seemore.db.entity.GiftReadeId
import com.selbenex.seemore.enums.GiftListType
import com.selbenex.seemore.enums.GiftReadType
import com.selbenex.seemore.event.LocationGiftEvent
import com.selbenex.seemore.event.ReceivedGiftEvent
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicFragment
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.widget.ChangeMethodPop
import com.selbenex.seemore.widget.Divider
import com.trello.rxlifecycle2.android.FragmentEvent

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewGiftFragment : BasicFragment(), PtrHandler {
    /**
     * Created on first access, so the fragment must already be attached, because requireContext
     * throws otherwise.
     */
    val giftReadDao: GiftReadDao by lazy {
        SeeMoreDatabase.getGiftReadDao(requireContext())
    }
    /**
     * Lazy because the adapter reads type, a lateinit set in beforeInitView; touching the adapter
     * before that throws UninitializedPropertyAccessException.
     */
    private val newGiftAdapter by lazy {
        GiftAdapter(GiftListType.Received, type)
    }
    private lateinit var type: String

    companion object {
        /**
         * The tab kind travels in the arguments under the key "type" and is read back in
         * beforeInitView.
         */
        fun newInstance(type: String = "NEW"): NewGiftFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            val fragment = NewGiftFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_gift
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Missing arguments or a missing key fall back to "NEW"; every other string takes the
        // old-received branches below.
        type = arguments?.getString("type") ?: "NEW"
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        PtrHelper.initPtr(requireContext(), requireView().findViewById(R.id.newGiftRefresh), this)
        newGiftAdapter.onSelectMethod = {
            // An empty method means the popup was dismissed without choosing; just reload
            ChangeMethodPop(requireActivity(), it, { method, tableNum ->
                if (method.isEmpty()) {
                    loadData()
                } else {
                    receive(it.id, method, tableNum)
                }
            }).show()
        }
        requireView().findViewById<RecyclerView>(R.id.newGiftRecycler).run {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = newGiftAdapter
            addItemDecoration(Divider(requireContext(), RecyclerView.VERTICAL).apply {
                setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.recycler_divider_10dp)!!)
            })
        }
    }

    fun refreshData() {
        // After 500 ms the header is started programmatically, which runs onRefreshBegin and so
        // loadData.
        requireView().findViewById<PtrFrameLayout>(R.id.newGiftRefresh).postDelayed({
            requireView().findViewById<PtrFrameLayout>(R.id.newGiftRefresh).autoRefresh()
        }, 500)
    }

    fun removeRedDot() {
        // Only this tab's shared red-dot flag and id set are cleared; the other tab's state in
        // GiftRedPointUtil is left alone, and all rows are then rebound.
        if (type == "NEW") {
            GiftRedPointUtil.newReceivedPoint = false
            GiftRedPointUtil.newReceivedIds.clear()
        } else {
            GiftRedPointUtil.oldReceivedPoint = false
            GiftRedPointUtil.oldReceivedIds.clear()
        }
        newGiftAdapter.notifyDataSetChanged()
    }

    private fun loadData() {
        // The subscription is dropped at DESTROY_VIEW, so results never arrive after the view is
        // gone.
        GiftRepository.giftBoxList(1, 0, type).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : MySubscriber<ArrayList<GiftEntity>>() {
                    override fun error(error: Throwable) {
                        showError(error)
                    }

                    override fun complete() {
                        dismissLoading()
                        // Stops the pull-to-refresh header on completion, whether the load began
                        // from a pull or from a direct call.
                        requireView().findViewById<PtrFrameLayout>(R.id.newGiftRefresh)?.refreshComplete()
                    }

                    override fun next(data: ArrayList<GiftEntity>?) {
                        if (data != null) {
                            // The empty view is set only when the list is empty; setNewData then
                            // replaces the rows in either case. A null result leaves the list
                            // unchanged.
                            if (data.isEmpty()) {
                                newGiftAdapter.setEmptyView(getEmpty(R.drawable.ic_no_gift, "暂时没有礼物喔~"))
                            }
                            newGiftAdapter.setNewData(data)
                            // Mark every loaded gift as read for the current tab
                            giftReadDao.insert(
                                    data.let { gifts ->
                                        gifts.fold(arrayListOf<GiftReadeId>()) { acc, giftEntity ->
                                            acc.apply {
                                                // For example, three gifts loaded on the "NEW" tab
                                                // fold into three GiftReadeId rows tagged
                                                // NewReceive.type; the same gifts on any other tab
                                                // are tagged OldReceive.type.
                                                add(GiftReadeId(giftEntity.id, if (type == "NEW") GiftReadType.NewReceive.type else GiftReadType.OldReceive.type))
                                            }
                                        }
                                    }
                            )
                        }
                    }

                })
    }

    private fun getEmpty(icon: Int, message: String): View {
        // Inflates a new no-data view on each call, with the icon drawn above the message text.
        return layoutInflater.inflate(R.layout.layout_no_data, null).apply {
            findViewById<TextView>(R.id.noData).run {
                setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(icon), null, null)
                text = message
            }

        }
    }

    private fun receive(id: Long, method: String, tableNum: String = "") {
        // Unlike loadData, this subscription lives until DESTROY, so a request already sent can
        // still finish while the view is being rebuilt.
        GiftRepository.receive(id, method, tableNum)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                        // Reloads after a successful receive so the list shows the gift's new
                        // state.
                        loadData()
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }

                    override fun complete() {
                        dismissLoading()
                    }
                })
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        loadData()
    }

    override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View?, header: View?): Boolean {
        // Allows a pull only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshGift(event: ReceivedGiftEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshGift(event: LocationGiftEvent) {
        // Searches only the rows already loaded; when the id is absent (-1), nothing scrolls.
        val index = newGiftAdapter.data.indexOfFirst {
            it.id == event.id
        }
        if (index != -1) {
            object : LinearSmoothScroller(requireContext()) {
                override fun getVerticalSnapPreference(): Int {
                    // Aligns the target row with the top of the list rather than scrolling the
                    // least distance.
                    return SNAP_TO_START
                }
            }.apply {
                targetPosition = index
            }.let {
                (requireView().findViewById<RecyclerView>(R.id.newGiftRecycler).layoutManager)?.startSmoothScroll(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register call in initView, so a rebuilt view does not leave a second
        // subscriber registered.
        EventBus.getDefault().unregister(this)
    }
}
