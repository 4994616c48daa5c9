/*
 * Shows the user's points history in two tabs, income and expense. Each tab is an
 * IntegralDetailFragment created with index 0 or 1. initView binds the tab layout and pager that
 * setupViewPager later wires together, and a header button opens a dialog with the clearing-rule
 * text stored in SPUtils.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.fragment.IntegralDetailFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.SPUtils;

import java.util.ArrayList;

/**
 * 积分明细
 */
public class IntegralDetailActivity extends BaseWhiteStatusActivity {
    /**
     * Does nothing when the context is null.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, IntegralDetailActivity.class);
        context.startActivity(intent);
    }

    public ViewPager viewPager;
    public XTabLayout tabLayout;

    /**
     * Titles and fragments are added at matching indexes, so tab 0 is income and tab 1 is expense.
     * The offscreen limit equals the page count (2), which keeps both fragments alive while
     * switching, and the income tab is shown first.
     */
    public final void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> mTitle = new ArrayList<>();
        mTitle.add("积分收入");
        mTitle.add("积分支出");
        fragments.add(IntegralDetailFragment.newInstance(0));
        fragments.add(IntegralDetailFragment.newInstance(1));

        UserDubViewPagerAdapter viewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, mTitle);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public int getLayoutId() {
        return 2131492976;
    }

    @Override
    public void initData() {

    }

    /**
     * setupViewPager in loadData relies on tabLayout and viewPager being assigned here.
     */
    @Override
    public void initView() {
        ((RelativeLayout) findViewById(R.id.rl_top)).setOnClickListener(this::onBackClick);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.pager);
        findViewById(R.id.tv_clear_rule).setOnClickListener(this::onClearRuleClick);
    }

    @Override
    public void loadData() {
        setupViewPager();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Reads the rule text under "clearRule", defaulting to an empty string, and shows it in a
     * single-button dialog.
     */
    private void onClearRuleClick(View view) {
        SPUtils spUtils = SPUtils.getInstance();
        String data = spUtils.getString("clearRule", "");
        GeneralUtils.showSingleDialog(this, "账户积分清零规则:", data);
    }
}
