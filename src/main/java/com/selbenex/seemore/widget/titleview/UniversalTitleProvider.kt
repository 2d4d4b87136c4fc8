/*
 * Builds a generic header on the same red gradient, with a left image, a title and a row of
 * caller-supplied views on the right. leftIcon and the right views are stored first and applied
 * when getTitleViewContent inflates the layout. For that reason setLeftIcon must come before
 * inflation, while setRightItem also works afterwards. setTitle only reaches the screen once the
 * layout exists.
 */
package com.selbenex.seemore.widget.titleview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.selbenex.seemore.R

/**
 * 通用标题
 */
class UniversalTitleProvider(
    private val context: Context,
    private var title: CharSequence,
    private val leftClickListener: (() -> Unit)? = null
) : BaseTitleViewProvider() {


    private val rightViews = mutableListOf<View>()
    /**
     * Zero means no custom icon, so the back drawable is used.
     */
    private var leftIcon = 0

    override fun modifyTitleBar(titleBar: TitleView) {
        val colors = IntArray(4).apply {
            this[0] = Color.parseColor("#f7506a")
            this[1] = Color.parseColor("#fc6463")
            this[2] = Color.parseColor("#fe6a61")
            this[3] = Color.parseColor("#ff725e")
        }
        titleBar.background = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
    }

    override fun getTitleViewContent(parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_universal_title, parent, false)
        initView(view)
        return view
    }

    private lateinit var leftImage: ImageView

    private var titleText: TextView? = null
    private var rightLayout: LinearLayout? = null
    private fun initView(view: View) {
        leftImage = view.findViewById(R.id.titleLeftImage)
        leftImage.setImageResource(if (leftIcon == 0) R.drawable.icon_back else leftIcon)
        // Without a listener the left image is taken out of the layout, not just left idle.
        if (leftClickListener == null) {
            leftImage.visibility = View.GONE
        } else {
            leftImage.setOnClickListener { leftClickListener.invoke() }
        }
        titleText = view.findViewById(R.id.titleText)
        // Uses the constructor title, since setTitle does not store its argument.
        setTitle(title)
        rightLayout = view.findViewById(R.id.titleRightLayout)
        addRightItems()
    }

    fun setTitle(title: CharSequence) {
        titleText?.text = title
    }

    fun setRightItem(vararg items: View) {
        rightViews.apply {
            clear()
            addAll(items)
        }
        addRightItems()
    }

    fun setLeftIcon(icon: Int) {
        this.leftIcon = icon
    }

    private fun addRightItems() {

        // Skipped until the layout exists or when there is nothing to add; initView repeats the
        // call to attach views set earlier.
        if (rightLayout == null || rightViews.isEmpty())
            return
        rightLayout?.removeAllViews()
        rightViews.forEach { rightLayout?.addView(it) }
    }
}
