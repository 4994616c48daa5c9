/*
 * Builds a tabbed group screen where three tabs drive a ViewPager2 that holds only two pages. The
 * third tab opens the group search screen instead of showing a page. onCreateView inflates the
 * layout once and then runs initView, setupPages and setupListeners in that order, because the
 * later two use the views that initView finds. Two listeners keep the tab strip and the pager in
 * step: tab taps move the pager, and page swipes move the tab highlight.
 */
package com.melnelix.z92waiyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.z92waiyu.base.model.TabLayoutItemInfo;
import com.melnelix.z92waiyu.txIM.activity.GroupSearchActivity;
import com.melnelix.z92waiyu.txIM.fragment.GroupDiscoverFragment;
import com.melnelix.z92waiyu.txIM.fragment.MyGroupFragment;
import com.melnelix.z92waiyu.view.customView.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends BaseFragment {

    /**
     * Tab positions 0 and 1 match the two pager pages; position 2 has no page behind it.
     */
    public MyTabLayout tabLayout;
    public ViewPager2 viewPager;
    public View rootView;

    public GroupFragment() {
    }

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later onCreateView call returns the same
        // view without rebuilding the tabs, the adapter or the listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group2, container, false);
            initView();
            setupPages();
            setupListeners();
        }

        return rootView;
    }

    public final void initView() {
        tabLayout = rootView.findViewById(R.id.tabLayout2);
        viewPager = rootView.findViewById(R.id.viewPage);
    }

    public final void setupPages() {
        // Without an activity no adapter is set, and the pager stays empty.
        if (getActivity() == null) {
            return;
        }
        List<TabLayoutItemInfo> tabItemInfos = new ArrayList<>();
        tabItemInfos.add(new TabLayoutItemInfo("广场", R.drawable.icon8));
        tabItemInfos.add(new TabLayoutItemInfo("我的群", R.drawable.icon2));
        // This third tab has no matching fragment in the list below; setupListeners handles index
        // 2 separately.
        tabItemInfos.add(new TabLayoutItemInfo("搜索群", R.mipmap.ic_sgon3));

        tabLayout.setData(tabItemInfos);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(GroupDiscoverFragment.newInstance());
        fragments.add(MyGroupFragment.newInstance());
        // The pager holds two pages, at indexes 0 and 1.
        BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(getActivity(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Passing false shows the first page without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    public final void setupListeners() {
        tabLayout.setSelectListener(new MyTabLayout.OnItemSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index ==2 ) {
                    startActivity(GroupSearchActivity.createIntent(getContext()));

                    // the search tab only opens a screen, so the previous tab is selected again
                    int currItem = viewPager.getCurrentItem();
                    // currItem is read before the delay, so the tab goes back to the page still on
                    // screen, for example index 1 if the second page was open.
                    tabLayout.postDelayed(() -> selectTab(currItem), 500);
                } else {
                    // Moving the pager fires onPageSelected, which then sets the tab to the same
                    // index again.
                    viewPager.setCurrentItem(index);
                }
            }

            private void selectTab(int index) {
                tabLayout.setCurrTab(index);
            }

            @Override
            public void onReSelect(int index) {
            }
        });
        // Swipes update the tab highlight so it keeps matching the visible page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabLayout.setCurrTab(position);
            }
        });
    }
}
