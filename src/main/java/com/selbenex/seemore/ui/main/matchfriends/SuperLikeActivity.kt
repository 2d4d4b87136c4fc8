/*
 * Shows a paged list of super-like gifts for one friend and opens payment for the one picked.
 * start passes friendId and gathering as extras and slides the screen in from the bottom, and
 * finish plays the reverse animation. beforeInitView builds the adapter, whose click callback
 * opens PayActivity with the chosen item and the same extras. initView then wires the list and
 * load-more and makes the first request. loadGiftList fetches the current page, bound to the
 * activity's lifetime, and uses page as shared state that load-more raises and a failed later page
 * lowers again.
 */
package com.selbenex.seemore.ui.main.matchfriends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.SuperLikeAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.SuperLikeGiftEntity
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.PayActivity
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.widget.RecyclerSpace
import com.trello.rxlifecycle2.android.ActivityEvent

class SuperLikeActivity : BasicActivity() {


    /**
     * One-based number of the page last requested. It names the page whose result is pending or
     * was last shown.
     */
    private var page: Int = 1
    private lateinit var superLikeAdapter: SuperLikeAdapter

    override fun getLayout(): Int {
        return R.layout.activity_super_like
    }


    companion object {
        /**
         * gathering defaults to false. The custom entry animation applies only when context is an
         * Activity, so any other context starts the screen without it.
         */
        fun start(context: Context, friendId: Long, gathering: Boolean = false) {
            context.startActivity(Intent(context, SuperLikeActivity::class.java).apply {
                putExtra("friendId", friendId)
                putExtra("gathering", gathering)
            })
            if (context is Activity)
                context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // A missing friendId extra reads as 0. The click callback reads the extras again each time
        // it runs.
        superLikeAdapter = SuperLikeAdapter(intent.getLongExtra("friendId", 0), {
            PayActivity.start(this, it, intent.getLongExtra("friendId", 0), intent.getBooleanExtra("gathering", false))
        })
    }

    override fun initView() {
        setContentView(getLayout())
        val rootLayout = findViewById<ConstraintLayout>(R.id.rootLayout)
        // Four stops are spread evenly at 0, 1/3, 2/3 and 1. Because the first two and the last
        // two colors match, the top third is solid, the middle third blends and the bottom third
        // is solid.
        rootLayout.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                        Color.parseColor("#f96975"),
                        Color.parseColor("#f96975"),
                        Color.parseColor("#f1d8d8"),
                        Color.parseColor("#f1d8d8")
                )
        )
        val statusBarHeight = AppUtil.getStatusBarHeight(this)
        (findViewById<TextView>(R.id.text1).layoutParams as ConstraintLayout.LayoutParams).setMargins(0, statusBarHeight, 0, 0)
        findViewById<ImageView>(R.id.closeButton).setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.giftList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.giftList).adapter = superLikeAdapter
        findViewById<RecyclerView>(R.id.giftList).addItemDecoration(RecyclerSpace(SizeUtils.dp2px(13f), Color.WHITE))
        superLikeAdapter.setEnableLoadMore(true)
        // page is raised before the request so it asks for the next page. For example, with page 1
        // shown, the next trigger fetches page 2.
        superLikeAdapter.setOnLoadMoreListener({
            page += 1
            loadGiftList()
        }, findViewById<RecyclerView>(R.id.giftList))
        loadGiftList()

    }


    private fun loadGiftList() {
        GiftRepository.superLikeList(page)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<BasePageEntity<SuperLikeGiftEntity>>() {
                    override fun next(data: BasePageEntity<SuperLikeGiftEntity>?) {
                        if (data != null) {
                            // The first page replaces all rows, so no old rows remain. Later pages
                            // are appended.
                            if (page == 1)
                                superLikeAdapter.setNewData(data.data)
                            else
                                superLikeAdapter.addData(data.data)
                        }
                        // When page reaches recordsPages the last page is loaded and load-more
                        // stops; otherwise the next bind of the last row asks for the next page.
                        if (data != null && data.recordsPages == page) {
                            superLikeAdapter.loadMoreEnd(true)
                        } else {
                            superLikeAdapter.loadMoreComplete()
                        }
                    }

                    // A failed first page only shows the error, and page stays at 1.
                    override fun error(error: Throwable) {
                        showError(error)
                        // A later page failed: it is asked for again on the next load-more.
                        if (page > 1) {
                            page -= 1
                            superLikeAdapter.loadMoreFail()
                        }
                    }
                })

    }

    /**
     * Plays fade-in and slide-out-to-bottom, the reverse of the entry animation set in start.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);

    }


}
