/*
 * Shows one site's detail as a header above a list of its gifts. Ids arrive as intent extras and
 * are read in beforeInitView. initView builds the list and the header, then calls loadData, which
 * waits for both the site detail and the gift list before filling the header and the adapter.
 * giftDataList holds the last loaded gifts, so the header's expand and collapse taps can empty the
 * list and later refill it without a new request. A scroll listener shows the title only once the
 * header has moved up under the title bar.
 */
package com.selbenex.seemore.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.SiteAdapter
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.model.repository.GatherRepository
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.widget.RecyclerSpace
import com.facebook.drawee.view.SimpleDraweeView
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.activity_site.*

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show

class SiteActivity : BasicActivity() {
    /**
     * Each id stays -1 when its extra is missing from the intent.
     */
    private var friendId = -1L
    private var userId = -1L
    private var siteId = -1L
    private val siteAdapter: SiteAdapter by lazy {
        SiteAdapter(friendId, userId)
    }
    private lateinit var header: View
    private var title = ""
    /**
     * Keeps the loaded gifts so the collapse tap in setHeader can put them back after the expand
     * tap emptied the adapter.
     */
    private var giftDataList:ArrayList<NewGiftEntity> = ArrayList()
    override fun beforeInitView() {
        super.beforeInitView()

        friendId = intent.getLongExtra("friendId", -1)
        userId = intent.getLongExtra("userId", -1)
        siteId = intent.getLongExtra("siteId", -1)
    }

    override fun initView() {
        setContentView(getLayout())
        titleBar.setPadding(0, AppUtil.getStatusBarHeight(this), 0, 0)
        // The padding pushes the content below the status bar, so the height adds the status bar
        // height to the 37dp bar.
        titleBar.layoutParams.height = SizeUtils.dp2px(37f) + AppUtil.getStatusBarHeight(this)

        titleLeftImage.setOnClickListener {
            onBackPressed()
        }

        siteRecycler.layoutManager = LinearLayoutManager(this)
        siteRecycler.adapter = siteAdapter
        siteRecycler.addItemDecoration(RecyclerSpace(SizeUtils.dp2px(13f), Color.WHITE))

        // The header is inflated without a parent, so setHeader finds its children through header
        // and not through the activity.
        header = layoutInflater.inflate(R.layout.header_site_detail, null, false)

        siteAdapter.setHeaderAndEmpty(true)
        siteAdapter.setHeaderView(header)

        // Allocated once and reused by the scroll listener, which fills it with the header's
        // on-screen position.
        val location = intArrayOf(0, 0)
        val colors = intArrayOf(Color.parseColor("#f7506a"), Color.parseColor("#fc6463"), Color.parseColor("#fe6a61"), Color.parseColor("#ff725e"))
        val gd = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)

        // Show the gradient title bar once the header has scrolled above it
        siteRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                header.getLocationOnScreen(location)
                if (header.isShown) {
                    // location[1] is the header's top on screen. With a 100px title bar, a top at
                    // -150 shows the gradient and title, while -50 clears them. Nothing is checked
                    // once the header is no longer shown, so the bar keeps its last state.
                    if (location[1] < -titleBar.height) {
                        titleBar.background = gd
                        titleText.text = title
                    } else {
                        titleBar.background = null
                        titleText.text = ""
                    }
                }
            }
        })

        siteAdapter.onSelectGift = {
            PayActivity.start(this, it, userId)
        }

        loadData()
    }

    private fun loadData() {
        // zip emits one Pair only after both requests emit, and an error from either goes to
        // error. bindUntilEvent ends the subscription when the activity is destroyed.
        Observable.zip(GatherRepository.siteDetail(siteId),
                GiftRepository.siteGiftList(friendId, siteId),
                BiFunction<SiteEntity, BasePageEntity<NewGiftEntity>, Pair<SiteEntity, BasePageEntity<NewGiftEntity>>> { t1, t2 ->
                    return@BiFunction Pair(t1, t2)
                }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<Pair<SiteEntity, BasePageEntity<NewGiftEntity>>>() {
                    override fun next(data: Pair<SiteEntity, BasePageEntity<NewGiftEntity>>?) {
                        // A null pair leaves the header and the list as they were.
                        if (data != null) {
                            title = data.first.name
                            setHeader(data.first)

                            // Clears and refills the same list instance, so the collapse tap
                            // always restores the latest loaded gifts.
                            giftDataList.clear()
                            giftDataList.addAll(data.second.data)
                            siteAdapter.setNewData(giftDataList)
                        }
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }
                })
    }

    private fun setHeader(entity: SiteEntity) {
        GlideUtil.centerCrop(this, entity.pic, header.findViewById(R.id.cover))
        header.findViewById<SimpleDraweeView>(R.id.photo).setImageURI(entity.logo)
        header.findViewById<TextView>(R.id.siteName).text = entity.name
        header.findViewById<TextView>(R.id.siteDescription2).text = entity.introduce
        header.findViewById<TextView>(R.id.siteDescription).text = entity.introduce
        // Expand the description to fill the list and hide the gifts
        header.findViewById<TextView>(R.id.siteDescription).setOnClickListener {
            // Making the header as tall as the list and emptying the adapter leaves only the full
            // description on screen.
            header.layoutParams.height = siteRecycler.height
            header.requestLayout()
            siteAdapter.setNewData(ArrayList())
            header.findViewById<ImageView>(R.id.arrow).hide()
            header.findViewById<TextView>(R.id.siteDescription).gone()
            header.findViewById<TextView>(R.id.siteDescription2).show()
        }

        // Collapse the description and bring the gifts back
        header.findViewById<TextView>(R.id.siteDescription2).setOnClickListener {
            // Returns the header to its natural height before the saved gifts are shown again.
            header.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            header.requestLayout()
            siteAdapter.setNewData(giftDataList)
            header.findViewById<ImageView>(R.id.arrow).show()
            header.findViewById<TextView>(R.id.siteDescription).show()
            header.findViewById<TextView>(R.id.siteDescription2).gone()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_site
    }

    companion object {
        /**
         * Writes the three extras under the keys that beforeInitView reads back.
         */
        fun start(context: Context, friendId: Long, userId: Long, siteId: Long) {
            val intent = Intent(context, SiteActivity::class.java)
            intent.putExtra("friendId", friendId)
            intent.putExtra("userId", userId)
            intent.putExtra("siteId", siteId)
            context.startActivity(intent)
        }
    }
}
