/*
 * Shows a paged list of diamond points records with pull-to-refresh and load-more. The shared page
 * field links both paths: a refresh resets it to 1, and load-more increments it before calling
 * loadData. loadData then uses page to choose between replacing and appending the list and to
 * decide which indicator to close. initView starts the first load with a delayed autoRefresh. The
 * title's right item opens DiamondDownLineActivity.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.PointsDetailsAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.PointsDetailsEntity
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleRightItemFactory
import com.trello.rxlifecycle2.android.ActivityEvent

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_points_details.*

/**
 * 功能：积分明细
 */
class PointsDetailsActivity : BaseActivity(), PtrHandler {

    // Pages are 1-based, and page 1 means the list is replaced rather than appended.
    private var page: Int = 1

    private val adapter: PointsDetailsAdapter by lazy {
        PointsDetailsAdapter()
    }

    companion object {
        fun start(fragment: Fragment) {
            fragment.startActivity(
                Intent(fragment.context, PointsDetailsActivity::class.java)
            )
        }
    }

    override fun getProvider(): BaseTitleViewProvider {
        val provider = UniversalTitleProvider(this, "积分明细") {
            finish()
        }
        provider.setRightItem(
            UniversalTitleRightItemFactory.createTextItem(this, R.string.down_line) {
                DiamondDownLineActivity.start(this@PointsDetailsActivity)
            }
        )
        return provider
    }

    override fun initView() {
        super.initView()
        // Registers this activity as the PtrHandler, so pulling down calls onRefreshBegin.
        PtrHelper.initPtr(this, detailRefresh, this)
        // Keeps the header visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true)
        adapter.setEmptyView(
            getEmpty(R.drawable.ic_no_integral, "暂无钻石积分明细")
        )
        detailRecycler.adapter = adapter
        detailRecycler.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.setEnableLoadMore(true)
        // page is incremented before the request; for example, after page 1 a scroll to the end
        // loads page 2 and appends it.
        adapter.setOnLoadMoreListener({
            ++page
            loadData()
        }, detailRecycler)
        // After 150 ms autoRefresh fires, which goes through onRefreshBegin and loads page 1.
        detailRefresh.postDelayed({
            detailRefresh.autoRefresh()
        }, 150)
    }

    private fun loadData() {
        UserRepository.svipIntegral(page)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(
                object : MySubscriber<BasePageEntity<PointsDetailsEntity>>() {
                    // Closes the indicator that started the request: the pull header for page 1,
                    // otherwise the load-more footer.
                    override fun complete() {
                        if (page == 1) {
                            detailRefresh.refreshComplete()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun next(data: BasePageEntity<PointsDetailsEntity>?) {
                        // A null body changes nothing, and it also skips the end-of-list check.
                        if (data == null) {
                            return
                        }
                        if (page == 1) {
                            adapter.setNewData(data.data)
                        } else {
                            adapter.addData(data.data)
                        }
                        // For example, with recordsPages 3, once page 3 arrives loadMoreEnd(true)
                        // stops further loads.
                        if (data.recordsPages == page) {
                            adapter.loadMoreEnd(true)
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }
                }
            )
    }

    // Resets paging so the response replaces the whole list.
    override fun onRefreshBegin(frame: PtrFrameLayout) {
        page = 1
        loadData()
    }

    override fun checkCanDoRefresh(
        frame: PtrFrameLayout,
        content: View,
        header: View
    ): Boolean {
        // Refresh is allowed only when the content can no longer scroll up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    private fun getEmpty(image: Int, text: String): View {
        // Inflated with no parent so the adapter can attach it as the empty view; the image is
        // drawn above the text.
        val emptyView = layoutInflater.inflate(R.layout.layout_no_data, null)
        val noData = emptyView.findViewById<TextView>(R.id.noData)
        noData.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0)
        noData.text = text
        return emptyView
    }

    override fun getLayout(): Int {
        return R.layout.activity_points_details
    }
}
