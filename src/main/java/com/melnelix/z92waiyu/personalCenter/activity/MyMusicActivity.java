/*
 * Shows three pages of MyMusicPubListFragment in a ViewPager linked to an XTabLayout, with types
 * 0, 1 and 2 given as arguments. Three separate text views act as extra tab buttons that show
 * counts. Tapping one moves the pager, and the tab listener recolors them so the current one is
 * white. refreshOtherFragments and onActivityResult read the fragments list, which setupViewPager
 * fills during loadData. Upload opens MusicUploadActivity with request code 3, and a result of 100
 * jumps to the second page and reloads it.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.just.agentweb.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.music.activity.MusicUploadActivity;
import com.melnelix.z92waiyu.personalCenter.fragment.MyMusicPubListFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;

import java.util.ArrayList;

/**
 * 我的音乐
 */
public class MyMusicActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView titleText;
    public TextView uploadButton;
    public TextView publishedTab;
    public TextView reviewingTab;
    public TextView rejectedTab;
    public XTabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return 2131493002;
    }

    @Override
    public void initData() {
        setStatusBarDark(true);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView() {
        backButton = findViewById(2131297114);
        titleText = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        uploadButton = findViewById(2131298545);
        publishedTab = findViewById(2131298275);
        reviewingTab = findViewById(2131298102);
        rejectedTab = findViewById(2131298360);
        tabLayout = findViewById(2131297992);
        viewPager = findViewById(2131298681);

        titleText.setText("我的音乐");
        uploadButton.setText("上传音乐");
        Drawable d = getResources().getDrawable(2131558653);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set here
        // to its minimum size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        uploadButton.setCompoundDrawables(null, null, d, null);
        uploadButton.setCompoundDrawablePadding(4);
        uploadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        setupViewPager();
    }

    /**
     * fragments
     */
    public ArrayList<Fragment> fragments;

    public final void setupViewPager() {
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("已发布");
        titles.add("审核中");
        titles.add("未通过");
        // Page index equals the type argument and follows the order of titles, so the index 1 used
        // in onActivityResult and the types in setTabCount match the same pages.
        for (int type = 0; type < 3; type++) {
            Fragment fragment = new MyMusicPubListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With a limit of 3, all pages stay alive, since at most two are ever off screen;
        // switching pages does not recreate fragments.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initEvents() {
        super.initEvents();

        setListener();
    }

    public final void setListener() {
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        publishedTab.setOnClickListener(this);
        reviewingTab.setOnClickListener(this);
        rejectedTab.setOnClickListener(this);

        // The pager moves only when it is not already on the chosen page, which avoids a loop when
        // the pager itself caused the tab change.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                int position = tab.getPosition();
                updateTabColors(position);
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }


    /**
     * Positions other than 0, 1 and 2 leave the colors unchanged.
     */
    public final void updateTabColors(int position) {
        //和当前item同步
        if (position == 0) {
            publishedTab.setTextColor(getResources().getColor(R.color.white));
            reviewingTab.setTextColor(getResources().getColor(2131099948));
            rejectedTab.setTextColor(getResources().getColor(2131099948));
        } else if (position == 1) {
            publishedTab.setTextColor(getResources().getColor(2131099948));
            reviewingTab.setTextColor(getResources().getColor(R.color.white));
            rejectedTab.setTextColor(getResources().getColor(2131099948));
        } else if (position == 2) {
            publishedTab.setTextColor(getResources().getColor(2131099948));
            reviewingTab.setTextColor(getResources().getColor(2131099948));
            rejectedTab.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Writes the count into the text view for that type; any other type is ignored.
     */
    public void setTabCount(int type, int count) {
        if ((type == 0)) {
            publishedTab.setText(String.valueOf(count));
        } else if (type == 1) {
            reviewingTab.setText(String.valueOf(count));
        } else if (type == 2) {
            rejectedTab.setText(String.valueOf(count));
        }
    }

    /**
     * 释放类型不同的fragment中的MediaPlayer
     */
    public void refreshOtherFragments(int type) {
        // Every page except the one for the given type releases its MediaPlayer, so only that page
        // keeps playing.
        for (int i = 0; i < fragments.size(); i++) {
            if (i != type) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof MyMusicPubListFragment) {
                    ((MyMusicPubListFragment) fragment).releaseMediaPlayer();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //这里设置切换到审核的tab。如果上传成功。刷新审核的tab
        if (requestCode == 3 && resultCode == 100) {
            viewPager.setCurrentItem(1);
            Fragment fragment = fragments.get(1);
            if (fragment instanceof MyMusicPubListFragment) {
                ((MyMusicPubListFragment) fragment).reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three text views mirror the tabs. Each moves the pager only if it is elsewhere, and
        // the linked tab layout then selects the tab and recolors.
        switch (v.getId()) {
            case 2131297114:
                finish();
                break;
            //上传音乐
            case 2131298545: {
                Intent intent = new Intent(this, MusicUploadActivity.class);
                // Request code 3 is what onActivityResult checks to refresh the reviewing page.
                startActivityForResult(intent, 3);
            }
            break;
            //已发布的
            case 2131298275: {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
            break;
            //审核中
            case 2131298102: {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
            break;
            //审核不通过
            case 2131298360: {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is the one built in setupViewPager; clearing its fragment list drops its
        // references to the pages once teardown has run.
        if (viewPager != null && viewPager.getAdapter() != null) {
            ((UserDubViewPagerAdapter) viewPager.getAdapter()).getFragments().clear();
        }
    }
}
