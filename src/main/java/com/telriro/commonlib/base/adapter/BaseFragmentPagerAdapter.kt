/*
 * Serves a ViewPager2 from a list of fragments, returning the fragment at each position; fragments
 * must be assigned before the pager asks for its count.
 */
package com.telriro.commonlib.base.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class BaseFragmentPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    lateinit var fragments: List<Fragment>

}
