/*
 * Shows a paged list of activation codes and lets the user apply for a new one. The `page` field
 * is shared state that picks the mode of `loadList`: 1 means a refresh that replaces the list, and
 * a higher number means a load-more that appends to it. Pull-to-refresh resets `page` to 1, the
 * load-more listener increments it first, and a successful apply also resets it and reloads. All
 * requests are unsubscribed when the activity is destroyed.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.CodeAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.CodeEntity
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.utils.PtrHelper
import com.selbenex.seemore.widget.ConfirmPopup
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.trello.rxlifecycle2.android.ActivityEvent

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_code_manager.*

class CodeManagerActivity : BaseActivity(), PtrHandler {
    companion object {
        /**
         * Uses the fragment's context for the intent, so the fragment must be attached when this
         * is called.
         */
        fun start(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.context, CodeManagerActivity::class.java))
        }
    }

    override fun getLayout(): Int = R.layout.activity_code_manager

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this, "钻石伙伴激活码管理") {
            onBackPressed()
        }
    }

    // Created lazily on first use, which is in `initView` when it is attached to the recycler.
    private val adapter: CodeAdapter by lazy { CodeAdapter() }

    // Page numbers start at 1, and `complete` and `error` read this value to tell a refresh apart
    // from a load-more.
    private var page: Int = 1

    override fun initView() {
        super.initView()
        PtrHelper.initPtr(this, codeRefresh, this)

        codeRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        codeRecycler.adapter = adapter
        adapter.setEnableLoadMore(true)
        // The page is incremented before `loadList` runs, so after the first page the listener
        // requests page 2.
        adapter.setOnLoadMoreListener({
            page++
            loadList()
        }, codeRecycler)




        applyButton.setOnClickListener {
            applyCode()
        }

        // `autoRefresh` ends up in `onRefreshBegin`, so the first page loads through the same path
        // as a manual pull.
        codeRecycler.postDelayed({
            codeRefresh.autoRefresh()
        }, 150)
    }

    private fun loadList() {
        UserRepository.codeList(page)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<BasePageEntity<CodeEntity>>() {
                    override fun next(data: BasePageEntity<CodeEntity>?) {
                        data ?: return
                        // Page 1 replaces the adapter contents, and later pages append to them.
                        if (page == 1) {
                            // The empty view is set only when the first page has no items, and
                            // `setNewData` still runs so any old rows are cleared.
                            if (data.data.isNullOrEmpty()) {
                                adapter.setEmptyView(
                                        getEmpty(
                                                R.drawable.ic_no_code,
                                                "暂时没有钻石伙伴激活码，赶紧申请钻石伙伴激活码去发展自己的钻石伙伴"
                                        )
                                )
                            }
                            adapter.setNewData(data.data)
                        } else {
                            adapter.addData(data.data)
                        }
                        // Load-more stops only when the current page equals the server's page
                        // count; for example, with `recordsPages` 3 it stops after page 3 is
                        // shown.
                        if (data.recordsPages == page) {
                            adapter.loadMoreEnd(true)
                        }
                    }

                    // The page number decides which indicator to stop: the pull header for page 1,
                    // or the load-more footer for later pages.
                    override fun complete() {
                        if (page == 1) {
                            codeRefresh.refreshComplete()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1) {
                            // For example, if page 3 fails, `page` goes back to 2, and the next
                            // load-more asks for 3 again.
                            page--
                            adapter.loadMoreFail()
                        }
                    }
                })
    }


    // A successful apply reloads from page 1 so the new code appears in the list.
    private fun applyCode() {
        UserRepository.applyCode()
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                        page = 1
                        loadList()
                    }

                    override fun error(error: Throwable) {
                        if (error is BusinessException) {
                            // Business code 9969 shows the server's message in a popup; any other
                            // code and any non-business error go to `showError`.
                            when (error.code) {
                                9969 -> ConfirmPopup(this@CodeManagerActivity, "提示", error.message
                                        ?: "").show()
                                else -> showError(error)
                            }
                        } else showError(error)

                    }
                })
    }

    // Resets to the first page so `loadList` replaces the list instead of appending to it.
    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        page = 1
        loadList()
    }

    // Refresh is allowed only when the content can be pulled down, meaning it is scrolled to its
    // top.
    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
    }

    // Builds the empty-list view with the given image drawn above the prompt text.
    private fun getEmpty(imageRes: Int, prompt: String): View {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_data, null)
        val tv = emptyView.findViewById<TextView>(R.id.noData)
        tv.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0)
        tv.text = prompt
        return emptyView
    }
}
