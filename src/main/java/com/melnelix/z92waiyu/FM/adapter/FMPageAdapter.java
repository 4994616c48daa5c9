/*
 * Supplies a view pager with fragments from a list the caller keeps, one page per element, in list
 * order; a null list gives zero pages.
 */
package com.melnelix.z92waiyu.FM.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FMPageAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;

    public FMPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below getCount, which is the only range the pager asks for.
        return fragments.get(position);
    }
}
