/*
 * Shows the diamond balance above a paged list of consumption records, with pull-to-refresh and
 * load-more. The page field is shared state: refresh and showToUser reset it to 1, load-more
 * increments it, and complete, setData and showError read it to choose between replacing and
 * appending, and between the refresh and load-more indicators. The balance header is updated from
 * UserEntity events, not from list responses.
 */
package com.selbenex.seemore.ui.main.diamondaccount

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.DiamondAccountAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.ConsumptionRecordEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.enums.MainPageType
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.widget.titleview.MainTitleViewProvider
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_diamond_account.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiamondAccountFragment : BaseMVPFragment<DiamondAccountPresenter>(), DiamondAccountContract.DiamondAccountView,
    PtrHandler {
    private val adapter by lazy { DiamondAccountAdapter() }
    /**
     * 1-based number of the page most recently requested.
     */
    private var page = 1
    private var balance: TextView? = null

    override fun getLayoutId() = R.layout.fragment_diamond_account

    override fun getPresenter() = DiamondAccountPresenter(this)

    override fun initView() {
        // Registered here and unregistered in onDestroyView, so the balance header follows UserEntity
        // posts while the view lives.
        EventBus.getDefault().register(this)
        titleBar.setContentProvider(MainTitleViewProvider(context!!, MainPageType.DIAMOND_ACCOUNT))

        PtrHelper.initPtr(context, diamondRefresh, this)

        // 标题
        adapter.setHeaderView(getDiamondHeader())

        // 加载
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page number goes up before the request is sent; showError steps it back on
                // failure.
                page += 1
                mPresenter.loadList(page)
            }
        }, diamondRecycler)

        // 如果没有数据显示
        adapter.setEmptyView(getEmpty(R.drawable.ic_no_record, "暂无消费记录喔~"))
        // Keeps the balance header visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true)

        diamondRecycler.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        diamondRecycler.adapter = adapter
    }

    private fun getDiamondHeader(): View {
        // The balance view is kept so refreshDiamond can update it after inflation.
        val header = layoutInflater.inflate(R.layout.header_diamond_account, null)
        balance = header.findViewById(R.id.balance)

        return header
    }

    override fun complete() {
        // Page 1 comes from a refresh, so the pull header is closed; later pages finish the
        // load-more footer instead.
        if (page == 1) {
            diamondRefresh.refreshComplete()
        } else {
            adapter.loadMoreComplete()
        }
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        // A failed later page is asked for again by the next load-more.
        if (page > 1) {
            page--
            adapter.loadMoreFail()
        }
    }

    override fun setData(data: BasePageEntity<ConsumptionRecordEntity>) {
        if (page == 1) {
            adapter.setNewData(data.data)
        } else {
            adapter.addData(data.data)
        }

        // 加载完成
        if (data.recordsPages == page) {
            adapter.loadMoreEnd(true)
        }
    }

    override fun showToUser() {
        // The reload runs 500 ms after the fragment is shown. The UpdateDynamicEvent posted here
        // is posted again by loadList.
        view?.postDelayed({
            page = 1
            mPresenter.loadList(page)
            EventBus.getDefault().post(UpdateDynamicEvent())
        }, 500)
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        page = 1
        mPresenter.loadList(page)
    }

    override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
        // Pull-down is allowed only when the content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    private fun getEmpty(image: Int, text: String): View {
        val empty = layoutInflater.inflate(R.layout.layout_no_data, null)
        // image is a drawable resource id drawn above the text; zeros leave the other sides empty.
        empty.findViewById<TextView>(R.id.noData).apply {
            setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0)
            this.text = text
        }

        return empty
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDiamond(userEntity: UserEntity) {
        // The pattern drops a zero fraction and keeps at most two decimals, so 12.0 shows as 12
        // and 3.5 as 3.5.
        balance?.text = DecimalFormat("0.##").format(userEntity.diamond)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }
}
