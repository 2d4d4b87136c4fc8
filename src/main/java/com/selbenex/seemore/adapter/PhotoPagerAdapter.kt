/*
 * Backs a ViewPager of photos. Each position gets a fresh full-size ImageView, loaded through
 * GlideUtil.centerCrop from the URL at that position. That view is also the page key, so
 * isViewFromObject compares the two and destroyItem casts the key back to remove it.
 */
package com.selbenex.seemore.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.selbenex.seemore.utils.GlideUtil

/**
 * 资料页的照片翻页，每个地址一页
 */
class PhotoPagerAdapter(private val photos: List<String>) : PagerAdapter() {

    override fun getCount(): Int = photos.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        GlideUtil.centerCrop(container.context, photos[position], image)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
