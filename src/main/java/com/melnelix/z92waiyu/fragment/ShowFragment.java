/*
 * Builds the home page's dub-show tab as a ViewPager of three child fragments with tabs, reusing
 * the discover tab's layout. The root view is inflated once and kept, so later onCreateView calls
 * return the same view and pager without rebuilding the pages. Other screens move between pages
 * through selectPage and its wrappers, which do nothing until the view exists.
 * removeLikeTabIfLoggedOut reaches into the first page's tab layout.
 */
package com.melnelix.z92waiyu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;

import java.util.ArrayList;

/**
 * 首页的配音秀Tab：配音、动态、群组三页，布局与发现Tab相同
 */
public class ShowFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls; while it is non-null, inflation and page setup are skipped.
     */
    private View rootView;
    private ViewPager viewPager;
    private DubFragment dubFragment;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);
            // Sizes the status-bar placeholder to the device's status bar height so the tabs sit
            // below it.
            LayoutUtils.setLayoutHeight(rootView.findViewById(R.id.statusBarV), DensityUtil.getStatusBarHeight(getContext()));
            rootView.findViewById(R.id.imageClick_rl).setVisibility(View.GONE);
            viewPager = rootView.findViewById(R.id.discover_viewPager);
            initPages();
        }
        return rootView;
    }

    private void initPages() {
        // Page order matters: IndexActivity treats index 2 (群组) specially and 1 is the feed.
        dubFragment = new DubFragment();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(dubFragment);
        fragments.add(new DynamicFragment());
        fragments.add(GroupFragment.newInstance());
        ArrayList<String> titles = new ArrayList<>();
        titles.add("配音");
        titles.add("动态");
        titles.add("群组");
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles));
        XTabLayout tabLayout = rootView.findViewById(R.id.showtabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    public int getCurrentPageIndex() {
        // Reports page 0 before the view has been created.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public void selectPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 返回键第一次按下时回到第一页(配音)
     */
    public void showFirstPage() {
        selectPage(0);
    }

    /**
     * 配音页是否显示：false 时显示动态页
     */
    public void onPageVisibilityChanged(boolean dubPageVisible) {
        selectPage(dubPageVisible ? 0 : 1);
    }

    /**
     * 登录过期，退出了登录
     */
    public void onLogout() {
        removeLikeTabIfLoggedOut();
    }

    /**
     * 没有登录时，配音页去掉只有登录后才有的「猜你喜欢」标签，回到「最新作品」
     */
    public void removeLikeTabIfLoggedOut() {
        // Returns early when a user token is present, or when the dub page or its tab layout has
        // not been built yet.
        if (!TextUtils.isEmpty(SettingUtil.getUserToken()) || dubFragment == null || dubFragment.tabLayout == null) {
            return;
        }
        // With exactly two tabs showing, the dub page is moved to tab 0 before updateTabs rebuilds
        // the tabs.
        if (dubFragment.tabLayout.getTabCount() == 2) {
            dubFragment.switchTab(0);
            dubFragment.tabLayout.setCurrentTab(0);
        }
        // Runs whenever the early return is not taken, whatever the tab count.
        dubFragment.updateTabs(true);
    }
}
