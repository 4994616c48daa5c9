/*
 * Hosts a two-page tab screen: a personal-center page and a conversation list in a ViewPager
 * linked to an XTabLayout. The view and its pages are built only on the first onCreateView call
 * and reused after that. refresh forwards to the personal-center page only while that page has a
 * live view.
 */
package com.melnelix.z92waiyu.fragment;

import android.os.Bundle;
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
import com.melnelix.z92waiyu.txIM.fragment.ConversationListFragment;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

import java.util.ArrayList;

/**
 * 首页的我的Tab：个人中心、消息列表两页，布局与配音秀Tab相同
 */
public class MyHomepageFragment extends BaseFragment {
    /**
     * Cached root view; later onCreateView calls return it, so the pages are not built again.
     */
    private View rootView;
    /**
     * Kept so refresh can reach the first page directly; it stays null until the view is first
     * built.
     */
    public PersonalCenterFragment personalCenterFragment;

    public static MyHomepageFragment newInstance() {
        return new MyHomepageFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_homepage, container, false);
            // Gives the spacer the status bar's height, so the content below starts under the
            // status bar.
            LayoutUtils.setLayoutHeight(rootView.findViewById(R.id.statusBarV), DensityUtil.getStatusBarHeight(getContext()));
            initPages();
        }
        return rootView;
    }

    private void initPages() {
        personalCenterFragment = new PersonalCenterFragment();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(personalCenterFragment);
        fragments.add(ConversationListFragment.newInstance());
        ArrayList<String> titles = new ArrayList<>();
        titles.add("我的");
        titles.add("消息");
        ViewPager viewPager = rootView.findViewById(R.id.homepage_viewPager);
        // The child fragment manager ties the pages to this fragment. Fragments and titles are
        // matched by index: page 0 is "我的", page 1 is "消息".
        viewPager.setAdapter(new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles));
        XTabLayout tabLayout = rootView.findViewById(R.id.homepage_tabLayout);
        // Linked only after the adapter is set, so the tabs can take their titles from it.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 刷新个人中心的用户信息
     */
    public void refresh() {
        // Skips the call until the page has been created and while its view is gone, since
        // refreshUserInfo writes to that page's views.
        if (personalCenterFragment != null && personalCenterFragment.getView() != null) {
            personalCenterFragment.refreshUserInfo();
        }
    }
}
