/*
 * Builds a tabbed screen of audit lists whose tabs depend on per-user stored permissions and the
 * launch type. The audit tab appears when "auditDubPermit" is "0". The top-pin tab appears when
 * "topHotDubPermit" is "0" or the type is 1. The type also picks the starting page.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.AuditDubWorksListFragment;
import com.melnelix.z92waiyu.show.fragment.HotDubToTopListFragment;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;

import java.util.ArrayList;

/**
 * 审核热门作品列表
 */
public class AuditDubWorksListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public RelativeLayout backLayout;
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Launch type from the intent, defaulting to 0; a value of 1 forces the top-pin tab and also
     * serves as the first page index.
     */
    public int listType = 0;

    public static void launch(Context context, int type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AuditDubWorksListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_audit_works_list;
    }

    @Override
    public void initEvent() {
        super.initEvent();
        setListener();
    }

    @Override
    public void initData() {
        listType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initView() {
        backLayout = findViewById(R.id.backLayout);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.dubViewPager);
    }

    @Override
    public void loadData() {
        setupTabs();
    }

    public final void setListener() {
        backLayout.setOnClickListener(this);
    }

    public final void setupTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // The store is keyed by the current user id. Only the exact string "0" adds the tab; any
        // other stored value leaves it out.
        if ("0".equals(SPUtils.getInstance(SettingUtil.getUserId()).getString("auditDubPermit"))) {
            titles.add("审核热门作品");
            fragments.add(AuditDubWorksListFragment.newInstance());
        }

        if (listType == 1 || "0".equals(SPUtils.getInstance(SettingUtil.getUserId()).getString("topHotDubPermit"))) {
            titles.add("置顶热门作品");
            fragments.add(HotDubToTopListFragment.newInstance());
        }

        // With a single tab, the indicator is made transparent so that no underline is shown.
        if (fragments.size() == 1) {
            tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.transparent));
        }
        UserDubViewPagerAdapter userDubViewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(userDubViewPagerAdapter);
        // A limit of 2 keeps both pages alive while switching between tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // With both tabs and type 1, the second tab opens. With only the top-pin tab, index 1 is
        // past the end, so ViewPager clamps it to 0.
        viewPager.setCurrentItem(listType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                // The back area behaves like the system back key.
                onBackPressed();
                break;
        }
    }
}
