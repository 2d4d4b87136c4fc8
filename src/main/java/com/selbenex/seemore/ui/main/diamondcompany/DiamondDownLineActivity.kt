/*
 * Shows a paged list of diamond down-line entries with pull-to-refresh and load-more, above a
 * header that shows the user's reward. initView wires the refresh frame and the adapter, then
 * starts a refresh shortly afterwards. onRefreshBegin resets page to 1 and the load-more listener
 * increments it; both then call loadData. loadData's subscriber reads the shared page field to
 * decide whether to replace or append rows and which loading indicator to stop. The header's
 * integral text is filled from UserEntity events delivered by EventBus between initView and
 * onDestroy.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.DiamondDownLineAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.DownLineEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.activity_diamond_down_line.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat

class DiamondDownLineActivity : BaseActivity(), PtrHandler {

    companion object {
        /**
         * Launches the screen with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, DiamondDownLineActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val adapter: DiamondDownLineAdapter by lazy { DiamondDownLineAdapter() }
    /**
     * 1-based index of the most recently requested page; refresh resets it, load-more raises it,
     * and a failed later page lowers it again.
     */
    private var page = 1
    /**
     * Stays null until getHeader inflates the header, so refreshDiamond changes nothing before
     * that.
     */
    private var integral: TextView? = null

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this@DiamondDownLineActivity, getString(R.string.down_line)) { finish() }
    }

    override fun getLayout(): Int {
        return R.layout.activity_diamond_down_line
    }

    override fun initView() {
        super.initView()
        // Registration comes before the UpdateDynamicEvent post below, so a UserEntity event
        // posted afterwards can reach refreshDiamond. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        PtrHelper.initPtr(this, downLineRefresh, this)
        // Keeps the reward header visible alongside the empty view when the list has no rows.
        adapter.setHeaderAndEmpty(true)
        adapter.emptyView = getEmpty(R.drawable.ic_no_down_line, "暂时没有钻石下线，请前往[钻石伙伴激活码管理]模块申请激活码发展钻石下线即可获得提成奖励积分")
        downLineRecycler.adapter = adapter
        downLineRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter.setEnableLoadMore(true)
        // The page is advanced before the request, so after page 1 has loaded, reaching the end of
        // the list asks for page 2.
        adapter.setOnLoadMoreListener({
            page++
            loadData()
        }, downLineRecycler)
        adapter.addHeaderView(getHeader())
        EventBus.getDefault().post(UpdateDynamicEvent())
        // autoRefresh fires 150 ms later and goes through onRefreshBegin, so the first data load
        // is always page 1.
        downLineRefresh.postDelayed({ downLineRefresh.autoRefresh() }, 150)
    }

    private fun getHeader(): View {
        val header = layoutInflater.inflate(R.layout.header_down_line_integral, null)
        integral = header.findViewById(R.id.integral)
        return header
    }

    private fun loadData() {
        UserRepository.downLineList(page).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<BasePageEntity<DownLineEntity>>(){
                    override fun next(data: BasePageEntity<DownLineEntity>?) {
                        data?.let {
                            // Page 1 replaces every row, which discards pages appended earlier;
                            // later pages are appended after the existing rows.
                            if (page == 1) {
                                adapter.setNewData(data.data)
                            } else {
                                adapter.addData(data.data)
                            }
                            // recordsPages is compared with the page just loaded; for example,
                            // with 3 pages in total, loading page 3 ends load-more. A null
                            // response changes neither the rows nor the load-more state.
                            if (data.recordsPages == page) {
                                adapter.loadMoreEnd(true)
                            }
                        }
                    }

                    // Stops whichever indicator started this request: the refresh frame for page
                    // 1, or the adapter's load-more footer otherwise.
                    override fun complete() {
                        if (page == 1) {
                            downLineRefresh.refreshComplete()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1) {
                            page--
                            adapter.loadMoreFail()
                        }
                    }
                })
    }

    /**
     * Runs both for a manual pull and for the delayed autoRefresh.
     */
    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        page = 1
        loadData()
    }

    /**
     * Allows a pull only when the list content cannot scroll further up.
     */
    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    private fun getEmpty(image: Int, prompt: String): View {
        val empty = layoutInflater.inflate(R.layout.layout_no_data, null)
        val text = empty.findViewById<TextView>(R.id.noData)
        // Draws the given image above the prompt text.
        text.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0)
        text.text = prompt
        return empty
    }

    /**
     * Delivered on the main thread because it writes to a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDiamond(userEntity: UserEntity) {
        integral?.let {
            // Formats with at most two decimals and no trailing zeros: a reward of 12.5 shows
            // "+12.5" and 3.0 shows "+3".
            integral?.text = "+" + DecimalFormat("0.##").format(userEntity.reward)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
