/*
 * Hosts the past hot dub tabs: on the first visible pass it fills a ViewPager with one child list
 * per month bucket and links the tab bar to it. setData runs once, guarded by needsData, and
 * builds fragment and title lists of matching order.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.z92waiyu.view.ViewPagerFragment;

import java.util.ArrayList;

/**
 * 描述  热门热配-往昔热配
 *
 */
public class PastDubHostFragment extends ViewPagerFragment {

    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public boolean needsData = true;

    public PastDubHostFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is returned as is when already set, so the layout is inflated once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_past_dub_host, container, false);
            initView(rootView);
        }
        return rootView;
    }

    public final void initView(View rootView) {
        tabLayout = rootView.findViewById(R.id.tabs_popDubHost);
        viewPager = rootView.findViewById(R.id.vp_popDubHost);
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (needsData && isVisible) {
            setData();
            // 懒加载
            needsData = false;
        }
    }

    public final void setData() {
        if (getContext() == null) {
            return;
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // i from 1 to 9 gives nine tabs titled 1个月前 through 9个月前 with monthIden 1 to 9.
        for (int i = 1; i < 10; i++) {
            fragments.add(PastDubHostChildFragment.newInstance(i));
            titles.add(i + "个月前");
        }
        // After the loop the list holds 9 fragments, so the final 更早 tab gets monthIden 10.
        fragments.add(PastDubHostChildFragment.newInstance(fragments.size() + 1));
        titles.add("更早");
        // The child fragment manager keeps the month pages owned by this fragment.
        viewPager.setAdapter(new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);
    }



}
