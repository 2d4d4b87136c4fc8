/*
 * Shows one gift's details in a full-screen bottom sheet, with a photo pager, a dot indicator, a
 * receive-method badge and a two-column grid of up to four other gifts. setData must run before
 * the fragment is shown, because every view method reads the gift it stores and the sheet closes
 * itself when that gift is missing. onCreateView inflates the layout and hands it to setView,
 * which wires the grid and calls setHeader to fill the header. Tapping a gift in the grid calls
 * reload, which swaps the current gift, redraws the grid and header, and scrolls back to the top.
 */
package com.selbenex.seemore.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.GiftDetailAdapter
import com.selbenex.seemore.bean.Gift
import com.selbenex.seemore.bean.PicEntity
import com.selbenex.seemore.enums.GiftReceiveMethod
import com.selbenex.seemore.ui.PayActivity
import com.selbenex.seemore.ui.SiteActivity
import com.selbenex.seemore.utils.GlideUtil

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show

class GiftDetailBottomSheet : BottomSheetDialogFragment() {

    /**
     * Current gift. It is replaced by reload, and every header binding and click handler reads it
     * at the time of use.
     */
    private lateinit var gift: Gift
    /**
     * Holds a copy of the list given to setData, so later changes to the caller's list do not
     * reach the grid.
     */
    private val allData = mutableListOf<Gift>()
    /**
     * friendId and userId only pass through: SiteActivity and PayActivity receive them.
     */
    private var friendId = 0L
    private var userId = 0L
    private lateinit var header: View
    private lateinit var recycler: RecyclerView
    private lateinit var mAdapter: GiftDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system, setData was not called again: with no gift to show, the sheet
        // closes without building its dialog.
        if (!::gift.isInitialized) {
            // Clearing showsDialog stops the fragment from trying to show a dialog it has not
            // built.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null leaves the fragment with no view while the dismissal started in onCreate
        // completes.
        if (!::gift.isInitialized) return null
        return (inflater.inflate(
            R.layout.fragment_gift_detail,
            container,
            false
        ) as NestedScrollView).apply {
            setView(this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the sheet do not close it; only the close button, back or a drag to
        // hidden do.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        //在dialog显示时给bottomSheetBehavior设置回调，需要通过反射获取私有字段
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {
                if (dialog is BottomSheetDialog) {
                    //通过反射获取BottomSheetBehavior
                    val field = BottomSheetDialog::class.java.getDeclaredField("behavior")
                    // The field is private, so access must be forced before get can read it.
                    field.isAccessible = true
                    val bottomSheetBehavior =
                        field.get(dialog) as BottomSheetBehavior<FrameLayout>
                    //设置回调
                    bottomSheetBehavior.setBottomSheetCallback(
                        object : BottomSheetBehavior.BottomSheetCallback() {
                            override fun onStateChanged(bottomSheet: View, newState: Int) {
                                when (newState) {
                                    BottomSheetBehavior.STATE_HIDDEN -> {
                                        run {
                                            // A sheet dragged into the hidden state cancels the
                                            // dialog rather than leaving an empty, invisible
                                            // window behind.
                                            dialog.cancel()
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }

                            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                            }
                        })
                }
            }
        })
        return dialog
    }

    override fun onResume() {
        super.onResume()
        ((view as? NestedScrollView)?.fullScroll(NestedScrollView.FOCUS_UP))
    }

    /**
     * Stores everything the views need. It must be called before the fragment is created, and it
     * does not rebind views that already exist.
     */
    fun setData(gift: Gift, allData: List<Gift>, friendId: Long, userId: Long) {
        this.gift = gift
        this.allData.clear()
        this.allData.addAll(allData)
        this.friendId = friendId
        this.userId = userId
    }

    private fun setView(content: View) {
        header = content.findViewById(R.id.header)
        recycler = content.findViewById(R.id.recycler)
        // The adapter's callback receives the tapped gift. The scroll is posted so it runs after
        // the reloaded content is laid out.
        mAdapter = GiftDetailAdapter {
            reload(it)
            content.post { (content as? NestedScrollView)?.fullScroll(NestedScrollView.FOCUS_UP) }
        }
        recycler.adapter = mAdapter
        // Two columns, so the four recommended gifts form a 2×2 grid.
        recycler.layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        recycler.addItemDecoration(
            RecyclerSpace(
                SizeUtils.dp2px(13f),
                Color.WHITE
            )
        )
        // A super gift starts with an empty grid, but reload always fills it.
        if (!gift.isSuperGift) {
            mAdapter.setNewData(random4Data())
        }
        setHeader()
        header.findViewById<ViewPager>(R.id.photos).requestFocus()
        // Posted so the reset runs after the first layout, when the scroll view can move.
        content.post { content.scrollTo(0, 0) }
    }

    /**
     * Public entry point for switching gifts inside an already built sheet. It requires setView to
     * have run, because mAdapter and header are lateinit.
     */
    fun reload(gift: Gift) {
        this.gift = gift
        mAdapter.setNewData(random4Data())
        setHeader()
    }

    /**
     * Returns null when allData is empty. Otherwise it drops the first entry equal to the current
     * gift. If four or fewer remain, it returns them all. Else it draws distinct random picks
     * until four are chosen. For example, 10 gifts become 9 after the removal, and 4 of them are
     * returned.
     */
    private fun random4Data(): List<Gift>? {
        val data = mutableListOf<Gift>().apply {
            addAll(allData)
        }
        if (data.isEmpty()) return null
        data.remove(gift)
        if (data.size <= 4) return data
        return mutableListOf<Gift>().apply {
            while (size != 4) {
                val r = data.random()
                if (!contains(r)) add(r)
            }
        }
    }

    private fun setHeader() {
        // With no photos the indicator is left as it was; setIndicator clears it only when it
        // runs.
        if (gift.pics.isNotEmpty())
            setIndicator(header.findViewById(R.id.indicator), gift.pics)
        // A super gift hides the site row and the recommendation label and shows its original
        // price instead.
        if (gift.isSuperGift) {
            header.findViewById<ImageView>(R.id.sitePhoto).gone()
            header.findViewById<TextView>(R.id.siteName).gone()
            header.findViewById<ImageView>(R.id.intoSite).gone()
            header.findViewById<TextView>(R.id.recommend).hide()
            // The header's bottom padding becomes the screen height minus the header's measured
            // height, so header plus padding spans the screen height.
            val bottomHeight =
                ScreenUtils.getScreenHeight() - SizeUtils.getMeasuredHeight(header)
            BarUtils.getNavBarHeight()
            ScreenUtils.getScreenWidth()
            header.setPadding(0, 0, 0, bottomHeight)
            header.findViewById<TextView>(R.id.originalPrice)
                .setText(getString(R.string.original_price, gift.souvenirMoney.toInt().toString()))
            header.findViewById<TextView>(R.id.text1).show()

        } else {
            GlideUtil.circleCrop(
                header.context,
                gift.sitePic,
                header.findViewById(R.id.sitePhoto)
            )
            header.findViewById<TextView>(R.id.siteName).setText(gift.siteName)
            header.findViewById<ImageView>(R.id.intoSite).setOnClickListener {
                // Opens the site page for the gift shown at click time, so a gift swapped in by
                // reload opens its own site.
                SiteActivity.start(context!!, friendId, userId, gift.siteId)
            }
        }
        header.findViewById<TextView>(R.id.giftPrice).setText(gift.money.toInt().toString())
        header.findViewById<TextView>(R.id.giftName).setText(gift.souvenirName)
        header.findViewById<TextView>(R.id.giftDescription).setText(gift.introduce)
        when {
            // The exact matches against the express and electronic-code method values are checked
            // first. Anything else falls through to the substring checks on "TAKE" and "SEND".
            gift.souvenirMethod == GiftReceiveMethod.EXPRESS.method -> {
                val color = Color.parseColor("#ffb54c")
                header.findViewById<TextView>(R.id.receiveMethod).setText("快递配送")
                (header.findViewById<TextView>(R.id.receiveMethod).background as? GradientDrawable)?.setColor(
                    color
                )
                // Super gifts keep the badge but never get the receive tip.
                if (!gift.isSuperGift) {
                    header.findViewById<TextView>(R.id.receiveTip)
                        .setBackgroundResource(R.drawable.ic_express_tip)
                    header.findViewById<TextView>(R.id.receiveTip).setTextColor(color)
                    header.findViewById<TextView>(R.id.receiveTip)
                        .setText(if (gift.isCity) "支持对方城市配送" else "不支持对方城市配送")
                }
            }
            gift.souvenirMethod == GiftReceiveMethod.ELECTRONIC_CODE.method -> {
                val color = Color.parseColor("#ff916a")
                header.findViewById<TextView>(R.id.receiveMethod).setText("电子券")
                (header.findViewById<TextView>(R.id.receiveMethod).background as? GradientDrawable)?.setColor(
                    color
                )
                if (!gift.isSuperGift) {
                    header.findViewById<TextView>(R.id.receiveTip)
                        .setBackgroundResource(R.drawable.ic_electronic_tip)
                    header.findViewById<TextView>(R.id.receiveTip).setTextColor(color)
                    header.findViewById<TextView>(R.id.receiveTip)
                        .setText(if (gift.isCity) "支持对方城市使用" else "不支持对方城市使用")
                }
            }
            else -> {
                val method: String =
                    when {
                        gift.souvenirMethod.contains("TAKE") and gift.souvenirMethod.contains("SEND") -> "自提/派送"
                        gift.souvenirMethod.contains("TAKE") -> "自提"
                        gift.souvenirMethod.contains("SEND") -> "派送"
                        else -> ""
                    }
                // When neither substring occurs, the receiveMethod view keeps its previous text
                // and colour.
                if (method.isNotEmpty()) {
                    val color = Color.parseColor("#ff5e67")
                    (header.findViewById<TextView>(R.id.receiveMethod).background as? GradientDrawable)?.setColor(
                        color
                    )
                    header.findViewById<TextView>(R.id.receiveMethod).text = method
                    if (!gift.isSuperGift) {
                        header.findViewById<TextView>(R.id.receiveTip).setTextColor(color)
                        header.findViewById<TextView>(R.id.receiveTip)
                            .setBackgroundResource(R.drawable.ic_take_tip)
                        // Above 1000, the floored distance is divided by 1000, so 1234.7 shows as
                        // "1.234" plus its suffix. From just over 500 up to 1000, the floored
                        // value is shown, so 750.9 gives "750.0". At 500 or less, a fixed label is
                        // shown.
                        if (gift.distance > 500) {
                            header.findViewById<TextView>(R.id.receiveTip).text = if (gift.distance > 1000)
                                "${Math.floor(gift.distance) / 1000}公里"
                            else
                                "${Math.floor(gift.distance)}米"
                        } else {
                            header.findViewById<TextView>(R.id.receiveTip).setText("附近")
                        }
                    }
                }
            }
        }
        // A new adapter is set on every setHeader call, so after a reload the pager shows the new
        // gift's pictures.
        header.findViewById<ViewPager>(R.id.photos).adapter =
            object : PagerAdapter() {
                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun getCount(): Int {
                    return gift.pics.size
                }

                // Each page's ImageView is both the view added to the container and the key
                // returned. That is why isViewFromObject can compare by identity and destroyItem
                // can cast the key back to a View.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    return ImageView(container.context).apply {
                        GlideUtil.centerCrop(container.context, gift.pics[position].link, this)
                        container.addView(this)
                    }
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }
            }
        header.findViewById<ViewPager>(R.id.photos)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Checks the indicator button at the same index as the selected page, keeping the
                // dots in step with swipes.
                override fun onPageSelected(position: Int) {
                    header.findViewById<RadioGroup>(R.id.indicator)
                        .check(header.findViewById<RadioGroup>(R.id.indicator).getChildAt(position).id)
                }
            })
        header.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dialog.cancel()
        }
        header.findViewById<ImageView>(R.id.payButton).setOnClickListener {
            // Payment starts for the gift shown when the button is tapped.
            PayActivity.start(context!!, gift, userId)
        }
    }

    private fun setIndicator(indicator: RadioGroup, photos: List<PicEntity>) {
        // Clearing first stops the dots from piling up when reload binds another gift.
        indicator.removeAllViews()
        val size = SizeUtils.dp2px(6f)
        // A single photo gets no dots at all. With more, each photo gets a 6dp button followed by
        // a 6dp gap, and the first one starts checked.
        if (photos.size > 1) {
            photos.forEachIndexed { index, s ->
                val button = RadioButton(indicator.context)
                button.setBackgroundResource(R.drawable.gift_indicator)
                val param = RadioGroup.LayoutParams(size, size)
                param.marginEnd = size
                button.layoutParams = param
                indicator.addView(button)
                if (index == 0) indicator.check(button.id)
            }
        }
    }
}
