/*
 * Serves a fixed list of fragments as ViewPager pages, with a parallel list of tab titles. Titles
 * can be replaced as a whole or per index. Most setters call notifyDataSetChanged so the tab
 * labels redraw, but setTitleAt changes the list silently. getPageTitle indexes titles by page
 * position, so titles must hold at least as many entries as fragments, or an
 * IndexOutOfBoundsException follows.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class UserDubViewPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;
    public ArrayList<String> titles;

    public UserDubViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    /**
     * A zero count keeps the current title. Otherwise the title at the index becomes "素材 " plus
     * the count, so 5 gives "素材 5".
     */
    public void updateTitleCount(int index, int num) {
        if (num == 0) {
            return;
        }
        titles.set(index, "素材 " + num);
        notifyDataSetChanged();
    }

    /**
     * Null or empty content is ignored. No notify is sent, so the tab shows the new title only
     * after a later refresh.
     */
    public void setTitleAt(int pos, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        titles.set(pos, content);
    }

    /**
     * Ignores null or empty content and returns early when the title is unchanged, so an identical
     * title triggers no refresh.
     */
    public void updateTitle(int pos, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        final String oldTitle = titles.get(pos);
        if (content.equals(oldTitle)) {
            return;
        }
        titles.set(pos, content);
        notifyDataSetChanged();
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
