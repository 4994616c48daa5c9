/*
 * Hosts two collection tabs in a ViewPager2, plus a header action that switches the first tab
 * between select-all and deselect modes. loadData builds the fragments and binds them to the tabs,
 * opening on the page passed through createIntent. editState drives the action's text and enabled
 * state through setEditState. onClick acts only in states 0 and 1 and forwards to the first
 * fragment's setSelectAll.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.CollectVideoFragment;
import com.melnelix.z92waiyu.speak.activity.SpeakCollectFragment;

import java.util.ArrayList;
import java.util.List;

import app.net.TabPageBinder;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public XTabLayout tabLayout;
    public ViewPager2 viewPager;
    public RelativeLayout rightActionLayout;
    public TextView actionText;
    public ArrayList<Fragment> fragments;

    //0是删除,1是取消,2是默认
    public int editState = 2, initialPosition;

    /**
     * The extra is read in initData; values above 1 are lowered by one in setupViewPager.
     */
    public static Intent createIntent(Context context, int position) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        intent.putExtra("toPosition", position);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_pager);
        TextView titleView = findViewById(R.id.tv_title);

        titleView.setText("我的收藏");
        rightActionLayout = findViewById(R.id.right_action_layout);
        // initData has built the bar already when BaseActivity calls initView again
        if (actionText != null) return;
        actionText = new TextView(this);
        actionText.setText("删除");
        actionText.setTextSize(16);
        actionText.setTextColor(getResources().getColor(R.color.color6));
        rightActionLayout.addView(actionText);
        // Starts disabled to match the initial editState of 2 until setEditState enables it.
        rightActionLayout.setEnabled(false);
    }

    @Override
    public void initData() {
        initialPosition = getIntent().getIntExtra("toPosition", 0);
        // Runs initView a second time; the actionText guard there keeps it from adding a second
        // TextView.
        initView();
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    public final void setListener() {
        rightActionLayout.setOnClickListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The action shows only on the first page. INVISIBLE keeps its space in the header
                // so the layout does not shift.
                if (position == 0) {
                    actionText.setVisibility(View.VISIBLE);
                } else {
                    actionText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.right_action_layout) {
            // In state 0 the first fragment is asked to select all, and the state moves to 1 (text
            // "取消") only if it returns true. In state 1 everything is deselected and the state
            // returns to 0, whatever setSelectAll returns.
            if (editState == 0) {
                if (fragments != null) {
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof CollectVideoFragment) {
                        if (((CollectVideoFragment) fragment).setSelectAll(0)) {
                            setEditState(1);
                        }
                    }
                }
            } else if (editState == 1) {
                if ("取消".equals(actionText.getText().toString())) {
                    if (fragments != null) {
                        Fragment fragment = fragments.get(0);
                        if (fragment instanceof CollectVideoFragment) {
                            ((CollectVideoFragment) fragment).setSelectAll(1);
                            setEditState(0);
                        }
                    }
                }
            }
        }
    }

    public void setEditState(int state) {
        editState = state;
        switch (editState) {
            case 0:
                actionText.setText("删除");
                rightActionLayout.setEnabled(true);
                break;
            case 1:
                actionText.setText("取消");
                rightActionLayout.setEnabled(true);
                break;
            case 2:
                actionText.setText("删除");
                rightActionLayout.setEnabled(false);
                break;
        }
    }

    @Override
    public void loadData() {
        setupViewPager();
    }

    public final void setupViewPager() {
        fragments = new ArrayList<>();
        List<String> title = new ArrayList<>();
        title.add("配音收藏");
        title.add("口语收藏");
        fragments.add(new CollectVideoFragment());
        fragments.add(new SpeakCollectFragment());

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(MyCollectActivity.this, fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the fragment count (2), so both pages are kept created while switching.
        viewPager.setOffscreenPageLimit(fragments.size());
        //绑定ViewPager和TabLayout
        new TabPageBinder(tabLayout, viewPager, (tabItem, position) -> tabItem.setText(title.get(position))).attach();
        // Example: 2 becomes 1 and opens the second tab; 0 and 1 are used as given.
        if (initialPosition > 1) {
            initialPosition--;
        }
        viewPager.setCurrentItem(initialPosition);
    }
}
