/*
 * Shows a full-screen popup listing the places of one gathering, fetched by `id`, and reports the
 * user's choice through `onJoin`. The constructor inflates the layout and wires the list and
 * buttons, then calls `loadData`, so the request starts as soon as the popup is built. `loadData`
 * fills `placeAdapter` with the places and pre-checks the one matching the user's site. Tapping a
 * row stores that place in `mSiteEntity`, which the join button reads. `show` dims the activity
 * window, and the dismiss listener restores it.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.PlaceAdapter
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.model.repository.GatherRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseView
import com.selbenex.seemore.utils.AppUtil

/**
 *
 * 加入聚点弹窗
 */
class JoinGatherPop(private val activity: Activity,
                    private val id: Long,
                    private var isJoin: Boolean = true)
    : PopupWindow() {

    private val uncertain: TextView
    private val placeRecycler: RecyclerView
    private val joinButton: TextView
    private val closeButton: ImageView
    /**
     * Built lazily on its first access in `init`, so it takes the value of `isJoin` at
     * construction time.
     */
    private val placeAdapter by lazy {
        PlaceAdapter(isJoin)
    }

    /**
     * Receives null from the `uncertain` view, or a place the user tapped whose `isStatus` is
     * true. The popup does not dismiss itself on either call.
     */
    public var onJoin: ((SiteEntity?) -> Unit)? = null

    /**
     * Null until a list row is tapped. Each later tap replaces it.
     */
    private var mSiteEntity: SiteEntity? = null

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_join_gather, null)
        uncertain = view.findViewById(R.id.uncertain)
        placeRecycler = view.findViewById(R.id.placeRecycler)
        joinButton = view.findViewById(R.id.joinButton)
        closeButton = view.findViewById(R.id.closeButton)
        placeAdapter.onItemClick = {
            mSiteEntity = it
        }
        placeRecycler.addItemDecoration(RecyclerSpace(SizeUtils.dp2px(10f), Color.WHITE))
        placeRecycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        placeRecycler.adapter = placeAdapter
        uncertain.setOnClickListener {
            onJoin?.invoke(null)
        }
        joinButton.setOnClickListener {
            // Three outcomes: nothing selected shows a toast, a place with `isStatus` true is
            // passed to `onJoin`, and any other selection shows a toast asking for a different
            // place.
            when {
                mSiteEntity == null -> {
                    ToastUtils.showShort("请选择聚点的一个场所")
                }
                mSiteEntity?.isStatus == true -> {
                    onJoin?.invoke(mSiteEntity)
                }
                else -> {
                    ToastUtils.showShort("场所已关闭，请选择其它场所")
                }
            }
        }
        closeButton.setOnClickListener {
            this.dismiss()
        }
        contentView = view
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))
        // Undoes the dimming from `show`, whether the popup was closed by the close button or by a
        // touch outside it.
        setOnDismissListener {
            activity.window.attributes = activity.window.attributes.also {
                it.alpha = 1f
            }
        }
        // Runs last, after the adapter is attached to the list, so the loaded data goes to a list
        // that is already set up.
        loadData()
    }

    private fun loadData() {
        GatherRepository.gatherInfo(id)
                .subscribe(object : MySubscriber<GatherEntity>() {
                    override fun complete() {
                        // Only a `BaseView` activity has a loading indicator to hide. Any other
                        // activity is left as it is.
                        if (activity is BaseView) {
                            activity.dismissLoading()
                        }
                    }

                    override fun next(data: GatherEntity?) {
                        data?.let {
                            // For example, with places 3 and 7 and a user `siteId` of 7, place 7
                            // is checked. If nothing matches, no place is checked and the full
                            // list is still shown.
                            val userSite = data.sites.firstOrNull {
                                it.id == AppUtil.userInfo?.siteId
                            }
                            userSite?.isChecked = true
                            placeAdapter.setNewData(data.sites)
                        }
                    }

                    override fun error(error: Throwable) {
                        (activity as? BaseView)?.showError(error)
                    }
                })
    }


    fun show() {
        // The alpha of 0.6 stays in place until the dismiss listener sets it back to 1.
        activity.window.attributes = activity.window.attributes.also {
            it.alpha = 0.6f
        }
        this.showAtLocation(activity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }

}
