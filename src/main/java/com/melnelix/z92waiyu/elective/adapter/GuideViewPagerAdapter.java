/*
 * Supplies a ViewPager with a fixed list of guide fragments, one page per list entry and in list
 * order.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class GuideViewPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<Fragment> fragments;

    public GuideViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Matches a page view to its fragment by comparing the fragment's own root view, since
     * FragmentPagerAdapter uses the fragment as the page object.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (((Fragment) object).getView() == view);
    }
}
