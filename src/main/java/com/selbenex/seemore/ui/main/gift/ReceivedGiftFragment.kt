/*
 * A pull-to-refresh list fragment that loads gift-box entries for a list type taken from its
 * arguments, where "NEW" is one case and any other value is the other. showToUser starts
 * autoRefresh on the refresh layout, and its onRefreshBegin callback calls lazyLoadData, so
 * visible loads go through the same request path. Each successful result replaces the adapter's
 * data and is written to the gift-read table, tagged NewSent or OldSent by type. removeRedDot
 * clears the matching flag and id set in the shared GiftRedPointUtil state and redraws the list.
 */
package com.selbenex.seemore.ui.main.gift

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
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
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicFragment
import com.selbenex.seemore.utils.GiftRedPointUtil
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.widget.Divider
import com.trello.rxlifecycle2.android.FragmentEvent
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class ReceivedGiftFragment : BasicFragment(), PtrHandler {

    companion object {
        /**
         * Stores the list type under the "type" argument key, which beforeInitView reads back; the
         * default "NEW" matches the fallback there, so an instance built without arguments behaves
         * the same.
         */
        fun newInstance(type: String = "NEW"): ReceivedGiftFragment {
            val fragment = ReceivedGiftFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in beforeInitView, and reading it earlier throws; the lazy adapter below reads it
     * on first access, so the adapter must not be touched before beforeInitView has run.
     */
    private lateinit var type: String

    /**
     * Built on first use from the fragment's context, so that first use must happen while the
     * fragment is attached, or `context!!` throws.
     */
    val giftReadDao: GiftReadDao by lazy { SeeMoreDatabase.getGiftReadDao(context!!) }

    private val receivedGiftAdapter by lazy { GiftAdapter(GiftListType.Sent, type) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_received_gift
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Missing arguments and a missing key both fall back to "NEW", so every later comparison
        // with "NEW" sees the default list.
        type = arguments?.getString("type") ?: "NEW"
    }

    override fun initView() {
        // Passes this fragment as the PtrHandler, so pulls reach onRefreshBegin and
        // checkCanDoRefresh below.
        PtrHelper.initPtr(context, view!!.findViewById(R.id.receivedGiftRefresh), this)
        view!!.findViewById<RecyclerView>(R.id.receivedGiftRecycler).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.receivedGiftRecycler).adapter = receivedGiftAdapter
        val itemDecoration = Divider(context!!, RecyclerView.VERTICAL)
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.recycler_divider_10dp)
        itemDecoration.setDrawable(drawable!!)
        view!!.findViewById<RecyclerView>(R.id.receivedGiftRecycler).addItemDecoration(itemDecoration)
    }

    override fun lazyLoadData() {
        // Uses fixed arguments 1, 1 plus the list type, and setNewData replaces the list, so every
        // refresh reloads instead of appending; the subscription is dropped when the view is
        // destroyed.
        GiftRepository.giftBoxList(1, 1, type)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : MySubscriber<ArrayList<GiftEntity>>() {
                    override fun next(data: ArrayList<GiftEntity>?) {
                        if (data != null) {
                            // The empty view is set only for an empty result; a null result leaves
                            // both the list and the read table unchanged.
                            if (data.isEmpty()) {
                                receivedGiftAdapter.setEmptyView(getEmpty(R.drawable.ic_no_gift, "暂时没有礼物喔~"))
                            }
                            receivedGiftAdapter.setNewData(data)
                            // Record the loaded gifts as read for the current list type
                            val giftReadeIds = ArrayList<GiftReadeId>()
                            // Any type other than "NEW" is recorded as OldSent.
                            val readType = if (type == "NEW") GiftReadType.NewSent.type else GiftReadType.OldSent.type
                            for (gift in data) {
                                giftReadeIds.add(GiftReadeId(gift.id, readType))
                            }
                            // An empty result also reaches this line and inserts an empty list.
                            giftReadDao.insert(giftReadeIds)
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }

                    override fun complete() {
                        dismissLoading()
                        // complete ends both the loading indicator and the pull-to-refresh
                        // animation; `view?.` skips the reset if the view is already gone.
                        view?.findViewById<PtrFrameLayout>(R.id.receivedGiftRefresh)?.refreshComplete()
                    }
                })
    }

    override fun showToUser() {
        // autoRefresh plays the header animation and ends in onRefreshBegin, which loads the data;
        // `view!!` requires the view to exist when the fragment becomes visible.
        view!!.findViewById<PtrFrameLayout>(R.id.receivedGiftRefresh).autoRefresh()
    }

    override fun onRefreshBegin(frame: PtrFrameLayout) {
        lazyLoadData()
    }

    override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
        // Allows a pull only when the content cannot scroll further up, using the library's
        // default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    private fun getEmpty(icon: Int, prompt: String): View {
        // Inflated without a parent, so the root layout params in layout_no_data are not applied.
        val emptyView = layoutInflater.inflate(R.layout.layout_no_data, null)
        val tvEmpty = emptyView.findViewById<TextView>(R.id.noData)
        tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(icon), null, null)
        tvEmpty.text = prompt
        return emptyView
    }

    /**
     * Clears the NEW or other sent flag and id set in GiftRedPointUtil, then rebinds every row of
     * the adapter.
     */
    fun removeRedDot() {
        if (type == "NEW") {
            GiftRedPointUtil.newSentPoint = false
            GiftRedPointUtil.newSentIds.clear()
        } else {
            GiftRedPointUtil.oldSentPoint = false
            GiftRedPointUtil.oldSentIds.clear()
        }
        receivedGiftAdapter.notifyDataSetChanged()
    }
}
