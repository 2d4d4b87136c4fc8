/*
 * Serves pager pages straight from the given fragment list by position, so the list's order and
 * size set which pages exist and how many.
 */
package com.selbenex.seemore.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

class FragmentPagerAdapter(manager: FragmentManager, private val mFragments: ArrayList<Fragment>) : android.support.v4.app.FragmentPagerAdapter(manager) {
    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
