/*
 * Hosts the video-picking flow for joining a dubbing competition. One container swaps between a
 * dub list fragment, a special-topic fragment and a search fragment, and a horizontal strip at the
 * bottom shows the videos picked so far. The picks live in the shared static list
 * TaskSelectVideoUtil.videoList, not in this activity. The strip's adapter and count text are
 * refreshed when a VideoSelectEvent arrives, and a VideoSelectFinishEvent closes the page. Back
 * presses remove a special or search fragment and re-show an earlier one before the page itself is
 * left.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
import com.melnelix.z92waiyu.base.event.VideoSelectFinishEvent;
import com.melnelix.z92waiyu.competition.fragment.DubSelectFragment;
import com.melnelix.z92waiyu.competition.fragment.SelectVideoSearchFragment;
import com.melnelix.z92waiyu.competition.fragment.SelectVideoSpecialFragment;
import com.melnelix.z92waiyu.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.z92waiyu.utils.FragmentUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import track.DubPageTrack;

/**
 * 参加配音大赛-选择视频
 *
 */
@DubPageTrack
public class CompetitionVideoSelectMainActivity extends BaseActivity implements View.OnClickListener {

    public DubSelectFragment dubFragment;
    public SelectVideoSpecialFragment specialFragment;
    public SelectVideoSearchFragment searchFragment;
    /**
     * Tab index that back navigation returns to after a special fragment closes; 0 means none was
     * recorded and is mapped to the dub tab (1).
     */
    public int currentTab = 0;

    public TextView countText;
    public RecyclerView recyclerView;
    public LinearLayout selectedVideoLayout;

    public GroupNewTaskSelectedVideoAdapter adapter;

    /**
     * Returns silently when context is null, so callers need no check of their own.
     */
    public static void start(Context context){
        if(context==null)return;
        Intent intent = new Intent(context, CompetitionVideoSelectMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        StatusBarUtil.setTranslucentStatus(this,true);
        // The transparent status bar, white navigation bar and dark status icons are applied only
        // from API 23 (M). The nested calls try each helper in turn and fall back to the next one
        // only when the previous one returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.WHITE);
            if (!StatusBarUtil.setStatusBarDarkMode(true, this)) {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(true, this);
                }
            }
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadContent() {
        addDubFragment();
        initAdapter();
    }

    /**
     * FragmentUtils.hide is given the whole manager first, and then only index 1 (dub list) or 2
     * (search) is shown again. With any other index nothing is re-shown.
     */
    public void showTab(int tabIndex) {
        FragmentUtils.hide(getSupportFragmentManager());
        if (tabIndex == 1) {
            FragmentUtils.show(dubFragment);
        } else if (tabIndex == 2) {
            FragmentUtils.show(searchFragment);
        }
    }

    /**
     * The special and search pages ask the host to hide its tab strip and title bar while they are
     * shown. This page has neither (every fragment brings its own title), so nothing changes.
     */
    public void setTabVisible(boolean visible) {
    }

    public void setTitleBarVisible(boolean visible) {
    }

    /**
     * Reuses an existing dubFragment, so calling this twice does not build a second list instance.
     */
    public final void addDubFragment() {
        if (dubFragment == null) {
            dubFragment = DubSelectFragment.newInstance();
        }
        FragmentUtils.add(getSupportFragmentManager(), dubFragment, R.id.fragment, false, false);
    }

    /**
     * A new search fragment is built on each call and replaces the field, so onBackPressed
     * compares only against the latest one.
     */
    public void showSearchFragment() {
        FragmentUtils.hide(getSupportFragmentManager());
        searchFragment = SelectVideoSearchFragment.newInstance();
        FragmentUtils.add(getSupportFragmentManager(), searchFragment, R.id.fragment);
    }

    public void showSpecialFragment(String specialId, int specialTabName) {
        // The tab value is stored so that onBackPressed knows which tab to restore. For example,
        // opening with 2 means back later shows the search fragment.
        currentTab = specialTabName;
        FragmentUtils.hide(getSupportFragmentManager());
        specialFragment = SelectVideoSpecialFragment.newInstance(specialId, specialTabName);
        FragmentUtils.add(getSupportFragmentManager(), specialFragment, R.id.fragment);
    }

    public final void initAdapter() {
        // The 50 passed here matches the "/50" limit shown in countText.
        adapter = new GroupNewTaskSelectedVideoAdapter(this, 50);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public final void showSelectedVideoPopup() {
        // An empty selection only shows a toast. Otherwise the window is dimmed to 0.7 alpha and
        // the popup is anchored on selectedVideoLayout.
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.showToast("您还没选择有视频呢~");
        } else {
            PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
            PopUpWindowUtil.showSelectedVideoPopup(selectedVideoLayout, this);
        }
    }

    @Override
    public void initView() {
        countText = findViewById(R.id.count);
        recyclerView = findViewById(R.id.recyclerView);
        selectedVideoLayout = findViewById(R.id.selectedVideoLayout);
        // Reads the shared list size; for example, 3 picks gives "(3/50)".
        countText.setText("("+TaskSelectVideoUtil.videoList.size()+"/50)");

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_video_select_main;
    }

    @Override
    public void onBackPressed() {
        // Only the topmost shown fragment decides the branch. If it is neither the special nor the
        // search fragment, the activity's own back handling runs.
        Fragment topShow = FragmentUtils.getTopShow(getSupportFragmentManager());
        if (topShow == specialFragment) {
            FragmentUtils.remove(specialFragment);
            // A currentTab of 0 is treated as the dub tab. For example, currentTab 0 shows index
            // 1, and currentTab 2 shows the search fragment.
            showTab(currentTab == 0 ? 1 : currentTab);
        } else if (topShow == searchFragment) {
            FragmentUtils.remove(searchFragment);
            showTab(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the strip and its surrounding layout open the same popup.
            case R.id.recyclerView:
            case R.id.selectedVideoLayout:
                showSelectedVideoPopup();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Scrolls to the newest pick. With 0 items, endPosition is -1 and is clamped to 0.
            int endPosition = adapter.getItemCount() - 1;
            recyclerView.scrollToPosition(endPosition < 0 ? 0 : endPosition);
        }
        countText.setText("("+TaskSelectVideoUtil.videoList.size()+"/50)");
    }

    /**
     * Needs initView to have bound recyclerView and selectedVideoLayout first; otherwise these
     * calls hit null.
     */
    public final void setListener() {
        recyclerView.setOnClickListener(this);
        selectedVideoLayout.setOnClickListener(this);
    }

    /**
     * Closes the page once the selection is reported as finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectFinishEvent(VideoSelectFinishEvent event) {
        finish();
    }
}
