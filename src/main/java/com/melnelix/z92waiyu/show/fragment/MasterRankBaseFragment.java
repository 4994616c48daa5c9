/*
 * Builds a tabbed ranking screen with three MasterRankFragment pages, each with its own title, in
 * a ViewPager linked to an XTabLayout. onCreateView inflates the layout and initView finds the
 * views. setupTabs runs later in onActivityCreated, once tabLayout and viewPager are set.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.ArrayList;

public class MasterRankBaseFragment extends BaseFragment {

    public XTabLayout tabLayout;
    public ViewPager viewPager;

    public final void setupTabs() {
        // With no context, it returns before any adapter is set, and the pager stays empty.
        if (getContext() == null) {
            return;
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // 配音小编推选
        Fragment dubRecommendBaseFragment = MasterRankFragment.newInstance(2);
        fragments.add(dubRecommendBaseFragment);
        titles.add("小编推选");

        // 大神推荐
        Fragment godRecommendBaseFragment = MasterRankFragment.newInstance(4);
        fragments.add(godRecommendBaseFragment);
        titles.add("大神推选");

        // 月活跃达人
        Fragment masterRankBaseFragment = MasterRankFragment.newInstance(3);
        fragments.add(masterRankBaseFragment);
        titles.add("月活跃高手");

        // Tabs follow list order: the title at index i labels the fragment at index i. The child
        // fragment manager keeps the pages owned by this fragment.
        UserDubViewPagerAdapter pagerAdapter = new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public final void initView(View rootView) {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);
        View view_head = rootView.findViewById(R.id.container);
        // Colours the header view that has the container id.
        view_head.setBackgroundColor(GeneralUtils.getColors(R.color.mainBlue));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTabs();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_rank_base, container, false);
        initView(rootView);
        return rootView;
    }
}
