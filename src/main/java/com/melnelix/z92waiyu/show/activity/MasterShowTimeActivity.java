/*
 * Shows two fragment pages in a ViewPager with matching tabs, opening on the page whose index
 * comes from the showType extra. initView reads the extra and binds the views that setupPager
 * needs, and loadData builds the pager.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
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
import com.melnelix.z92waiyu.show.fragment.MasterWorksFragment;
import com.melnelix.z92waiyu.show.fragment.PastDubHostFragment;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class MasterShowTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Index of the page to open on: 0, the default, is the first fragment and 1 the second.
     */
    public int showType = 0;

    public RelativeLayout backButton;
    public XTabLayout tabLayout;
    public ViewPager viewPager;


    /**
     * 跳转到本页面
     */
    public static void start(Context context, int showType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MasterShowTimeActivity.class);
        intent.putExtra("showType", showType); // 给页面加入额外信息
        context.startActivity(intent);
    }

    /**
     * 设置 viewpager
     */
    public final void setupPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        //注意添加的顺序
        fragments.add(new MasterWorksFragment());
        // fragments and titles are parallel lists, so each title must sit at the same index as its
        // fragment, and showType indexes both.
        fragments.add(new PastDubHostFragment());

        // 标题名称
        titles.add("高手作品");
        titles.add("往期佳作");

        viewPager.setAdapter(new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        viewPager.setCurrentItem(showType);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 covers both pages, so switching tabs does not recreate either fragment.
        viewPager.setOffscreenPageLimit(2);
    }

    public final void bindViews() {

        backButton = findViewById(R.id.rl_back);
        tabLayout = findViewById(R.id.xtablayout);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    public void initView() {
        showType = getIntent().getIntExtra("showType", 0);
        bindViews();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back://返回
                // The back button behaves like the system back key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_master_show_time;
    }

    @Override
    public void loadData() {
        setupPager();
    }

    public final void setListener() {
        backButton.setOnClickListener(this);
    }
}
