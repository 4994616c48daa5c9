/*
 * Supplies a ViewPager with a fixed list of course fragments: the page count and each page come
 * straight from the list passed in, indexed by position.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CourseFragmentAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;

    public CourseFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Delegates to FragmentPagerAdapter, which detaches the fragment rather than destroying
        // it, so its state can come back when the page returns.
        super.destroyItem(container, position, object);
    }
}
