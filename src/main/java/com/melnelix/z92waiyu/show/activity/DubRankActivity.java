/*
 * Shows a two-page ranking screen (works ranking and expert-user ranking) in a ViewPager driven by
 * an XTabLayout, and opens on the page chosen by the showType extra. initData reads showType, and
 * initView looks up the views. initContent builds the pager and selects the first page.
 * setListener wires the clicks and a page listener that recolours the header each time the
 * selected page changes. The theme methods touch headerView, leftIcon, ruleIcon and tabLayout, so
 * initView must run before them.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BasePromptActivity;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.z92waiyu.show.fragment.DubRankBaseFragment;
import com.melnelix.z92waiyu.show.fragment.MasterRankBaseFragment;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LogUtil;

import java.util.ArrayList;

/**
 * 排行榜
 * 作品排行榜 高手用户排行榜
 */

public class DubRankActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public View headerView;
    /**
     * Page to open first: 0 selects the works ranking and 1 the expert ranking.
     */
    public int showType = 0;
    public ImageView ruleIcon, leftIcon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dub_rank;
    }

    @Override
    public void initData() {
        // An absent extra falls back to 0, the works ranking page.
        showType = getIntent().getIntExtra("showType", 0);
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        ruleIcon = findViewById(R.id.ruleIcon);
        leftIcon = findViewById(2131297114);
        headerView = findViewById(R.id.top_content);
    }

    @Override
    public void initContent() {
        setupViewPager();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    public final void setListener() {
        ruleIcon.setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i("onPageSelected:" + position);
                // Page 0 gets the white header with blue tabs, and every other page gets the blue
                // header with white tabs; for example, selecting page 1 passes false.
                applyThemeForPage(DubRankActivity.this, position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static void applyThemeForPage(DubRankActivity activity, boolean blueTheme) {
        activity.updateTheme(blueTheme);
    }

    public final void updateTheme(boolean blueTheme) {
        // Both branches give normal and selected tab text the same colour, so only the indicator
        // marks the selected tab.
        if (blueTheme) {
            headerView.setBackgroundColor(GeneralUtils.getColors(R.color.white));
            leftIcon.setImageResource(R.mipmap.left_black_icon);
            ruleIcon.setImageResource(R.mipmap.rank_rule_icon);
            tabLayout.setTabTextColors(GeneralUtils.getColors(R.color.fontBlue), GeneralUtils.getColors(R.color.fontBlue));
            tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.fontBlue));
        } else {
            headerView.setBackgroundColor(GeneralUtils.getColors(R.color.mainBlue));
            leftIcon.setImageResource(R.mipmap.left_white_icon);
            ruleIcon.setImageResource(R.mipmap.mine_rule_icon);
            tabLayout.setTabTextColors(GeneralUtils.getColors(R.color.white), GeneralUtils.getColors(R.color.white));
            tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.white));
        }
    }

    public final void setupViewPager() {
        // The fragment and title lists match by index, so the first title labels
        // DubRankBaseFragment and the second labels MasterRankBaseFragment.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new DubRankBaseFragment());
        fragmentList.add(new MasterRankBaseFragment());

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("作品排行榜");
        titleList.add("高手用户榜");
        ViewPagerFragmentStateAdapter adapter = new ViewPagerFragmentStateAdapter(
                getSupportFragmentManager(),
                fragmentList, titleList
        );
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tab layout can read the adapter's titles and follow page
        // swipes.
        tabLayout.setupWithViewPager(viewPager);


        // A showType other than 0 or 1 makes no explicit selection and leaves the pager where
        // setAdapter put it.
        if (showType == 0) {
            viewPager.setCurrentItem(0);
        } else if (showType == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;

            case R.id.ruleIcon:
                BasePromptActivity.start(this, 2131493017, "榜单规则说明");
                break;
        }
    }

    /**
     * A null context does nothing; otherwise this launches the screen with showType stored under
     * the key initData reads back.
     */
    public static void start(Context context, int showType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubRankActivity.class);
        intent.putExtra("showType", showType);
        context.startActivity(intent);
    }

}
