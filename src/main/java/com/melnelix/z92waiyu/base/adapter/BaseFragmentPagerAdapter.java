/*
 * Feeds a ViewPager2 from a prepared list of fragments: page position is the list index, and a
 * null list gives zero pages.
 */
package com.melnelix.z92waiyu.base.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments;

    public BaseFragmentPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance already stored in the list rather than building a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null? 0 : fragments.size();
    }
}
