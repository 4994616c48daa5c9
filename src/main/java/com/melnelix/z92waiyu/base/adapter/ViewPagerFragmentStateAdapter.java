/*
 * Feeds a ViewPager from a caller-supplied list of fragments and an optional list of titles,
 * matched by index. The page count comes from fragments alone, so titles may be shorter or null
 * and a missing title yields null. Both lists are kept by reference, so changes to them affect the
 * pager.
 */
package com.melnelix.z92waiyu.base.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Fragment状态适配器
 */
public class ViewPagerFragmentStateAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Fragment> fragments;

    public ArrayList<String> titles;

    public ViewPagerFragmentStateAdapter(@NonNull FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // fragments must not be null, since its size is read directly.
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance at that index rather than creating a new one.
        return fragments.get(position);
    }

}
