/*
 * Builds the main page header on a four-stop red gradient. Its left button asks for the left menu
 * drawer and its right button asks for the contacts drawer, both by posting OpenDrawerEvent on the
 * default EventBus. The page type passed in fixes the title text and whether the right button
 * stays. initView assigns rightImage before setPageTitle reads it, an order the lateinit field
 * depends on.
 */
package com.selbenex.seemore.widget.titleview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.selbenex.seemore.R
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.enums.MainPageType
import com.selbenex.seemore.event.OpenDrawerEvent

import org.normerix.fropreject.util.gone
import org.greenrobot.eventbus.EventBus

import java.io.Serializable

class MainTitleViewProvider(private val context: Context, private val pageType: MainPageType) : BaseTitleViewProvider(), Serializable {


    override fun modifyTitleBar(titleBar: TitleView) {
        // Four colours running from #f7506a to #ff725e, spread from top-left to bottom-right;
        // UniversalTitleProvider uses the same set.
        val colors = IntArray(4).apply {
            this[0] = Color.parseColor("#f7506a")
            this[1] = Color.parseColor("#fc6463")
            this[2] = Color.parseColor("#fe6a61")
            this[3] = Color.parseColor("#ff725e")
        }
        titleBar.background = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
    }

    override fun getTitleViewContent(parent: ViewGroup?): View {
        // Inflating against the parent with attachToRoot false only resolves the XML layout
        // params; TitleView attaches the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_main_title, parent, false)
        initView(view)
        return view
    }

    private lateinit var rightImage: ImageView
    var mainTitleText: TextView? = null
    private fun initView(view: View) {
        val titleLeftImage: ImageView = view.findViewById(R.id.titleLeftImage)
        rightImage = view.findViewById(R.id.titleRightImage)
        titleLeftImage.setOnClickListener {
            EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu))
        }
        rightImage.setOnClickListener {
            EventBus.getDefault().post(OpenDrawerEvent(DrawerType.RightContacts))
        }

        mainTitleText = view.findViewById(R.id.mainTitleText)
        setPageTitle()
    }

    private fun setPageTitle(){

        mainTitleText?.apply {
            // Novice guidance keeps the right contacts button and the other listed types hide it;
            // any other type gets an empty title, with the button left visible.
            val title = when(pageType){
                MainPageType.NOVICE_GUIDANCE -> "新手引导"
                MainPageType.MEMBER_CENTER -> {
                    rightImage.gone()
                    "VIP激活/续费"
                }
                MainPageType.GIFT_BOX -> {
                    rightImage.gone()
                    "礼物箱"
                }
                MainPageType.CARD_ACTIVATION -> {
                    rightImage.gone()
                    "实体卡激活"
                }
                MainPageType.DIAMOND_ACCOUNT -> {
                    rightImage.gone()
                    "心钻账户"
                }
                MainPageType.SETTING -> {
                    rightImage.gone()
                    "设置"
                }
                else -> ""
            }
            text = title
        }

    }
}
