/*
 * Shows two tabbed pages of the reward account, one for income records and one for withdrawal
 * records, in a pager linked to an XTabLayout. setupTabs builds the fragments and titles in
 * matching order and needs initView to have assigned both views first; the back control simply
 * finishes the activity.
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
import com.melnelix.z92waiyu.show.fragment.BountyDetailIncomeFragment;
import com.melnelix.z92waiyu.show.fragment.BountyDetailSpendFragment;

import java.util.ArrayList;

public class BountyAccountDetailActivity extends BaseWhiteStatusActivity {

    public ViewPager mDubShowViewPager;
    public XTabLayout mDubShowTabLayout;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_bounty_account_detail;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupContent() {
        setupTabs();
    }

    /**
     * Titles and fragments are matched by index, so both lists must be added in the same order;
     * the page limit equals the page count, so both pages stay alive when switching tabs.
     */
    public final void setupTabs() {
        //创建一个List<Fragment>集合
        ArrayList<Fragment> lists = new ArrayList<>();

        //创建一个字符串集合保存字符串名称
        ArrayList<String> strings = new ArrayList<>();
        // First title goes with BountyDetailIncomeFragment, second with BountyDetailSpendFragment.
        strings.add("赏金明细");
        strings.add("提现明细");
        lists.add(BountyDetailIncomeFragment.newInstance());
        lists.add(BountyDetailSpendFragment.newInstance());
        //创建适配器，参数一为FragmentManager，参数二为所有Fragment的集合，参数三为Tab名称
        UserDubViewPagerAdapter fragmentPageAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), lists, strings);
        //加载ViewPager内容
        mDubShowViewPager.setAdapter(fragmentPageAdapter);
        //最多缓存页面
        mDubShowViewPager.setOffscreenPageLimit(lists.size());
        //设置XTabLayout与ViewPager关联
        mDubShowTabLayout.setupWithViewPager(mDubShowViewPager);
        //设置XTabLayout默认选择
        mDubShowViewPager.setCurrentItem(0);
    }
    /**
     * Opens this screen without extras; a null context is ignored.
     */
    public static void launch(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, BountyAccountDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Only used to attach the finish listener, so it is not kept as a field.
        RelativeLayout backLayout = findViewById(R.id.btn_detail_challengearena_back);

        mDubShowTabLayout = findViewById(R.id.tabLayout_dub_show);
        mDubShowViewPager = findViewById(R.id.view_pager);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BountyAccountDetailActivity.this.finish();
            }
        });
    }
}
