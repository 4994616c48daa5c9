/*
 * Supplies a ViewPager through FragmentStatePagerAdapter from fragmentList, which must be assigned
 * before the pager asks for its count, with optional tab titles.
 */
package com.telriro.commonlib.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerFragmentStateAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles may be shorter than the page list, and a missing title gives null, so 2 titles
        // and 3 pages leave the third page untitled.
        return if (titles == null || position >= titles!!.size) {
            null
        } else
            titles?.get(position)
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    lateinit var fragmentList: ArrayList<Fragment>
    var titles: ArrayList<String>? = null
}
