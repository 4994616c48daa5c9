/*
 * Shows the comment invitations a user has received in two tabs, not yet commented and already
 * commented, each backed by a DubStarCommentNotFragment. initView finds the pager and tabs and
 * sets the title. initContent then builds the adapter and links the tabs to the pager.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.DubStarCommentNotFragment;

import java.util.ArrayList;

/**
 * 接受到的点评邀请
 * 包含未点评和已点评
 * */

public class DubStarCommentListActivity extends BaseWhiteStatusActivity {

    public XTabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dub_tab_and_vp;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        TextView titleCenter = findViewById(R.id.tv_title_center);
        titleCenter.setText("接受到的点评邀请");
    }

    @Override
    public void initContent() {
        setupTabs();
    }

    public final void setupTabs(){

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();

        titleList.add("未点评");
        // The pending tab is created with 1 and the commented tab with 0; the order of
        // fragmentList must match titleList.
        fragmentList.add(DubStarCommentNotFragment.newInstance(1));

        titleList.add("已点评");
        fragmentList.add(DubStarCommentNotFragment.newInstance(0));


        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(
                getSupportFragmentManager(),
                fragmentList, titleList
        );

        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive when switching tabs, so neither fragment is rebuilt.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A null context does nothing; no extras are needed.
     */
    public static void start(Context context){
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, DubStarCommentListActivity.class));
    }
}
