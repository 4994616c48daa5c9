/*
 * Hands a prebuilt list of fragments to a ViewPager, one page per entry. The public fragments list
 * must be assigned before the pager asks for the count or an item; getItem returns the stored
 * instance for that index.
 */
package com.melnelix.z92waiyu.competition.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class CompetitionViewPagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Fragment> fragments;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Forces every page to be recreated when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    protected CompetitionViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

}
