/*
 * Shows a paged list of music in one of two modes, chosen by the "type" Intent extra, each backed
 * by its own list endpoint, and keeps each row's play state in step with MusicPlayService.
 * loadPage sends a POST through HttpUtil. The reply comes back to messageHandler as message what 1
 * or 2, and handleListResponse applies it, replacing or appending rows depending on pageIndex. The
 * pull callbacks, the request methods and the handler all share pageIndex and isLoading.
 * readIntentType must run before initView and loadPage, because both branch on listType.
 */
package com.melnelix.z92waiyu.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.base.event.MusicEvent;
import com.melnelix.z92waiyu.music.adapter.MusicPlayListRcvAdapter;
import com.melnelix.z92waiyu.music.service.MusicPlayService;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.MRefreshView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

/**
 * @description: 往日精选、网友上传的音乐列表
 */
@DubPageTrack
public class MusicPlaylistActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    /**
     * "OldSongList" or "recommend" selects a list. Any other value, including null, makes loadPage
     * send nothing and gives the title 音乐.
     */
    public String listType;

    public ImageView backIcon;

    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MusicPlayListRcvAdapter adapter;

    public List<Map<String, Object>> dataList;
    /**
     * The page currently shown, counted from 1. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    public int pageIndex = 1;
    public boolean isLoading;

    /**
     * The extra key "type" must match the key that readIntentType reads.
     */
    public static Intent newIntent(Activity activity, String listType) {
        Intent intent = new Intent(activity, MusicPlaylistActivity.class);
        intent.putExtra("type", listType);
        return intent;
    }

    public final void setListener() {
        backIcon.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (!isLoading) {
                    // A pull while a request is pending does nothing, so no page is skipped. For
                    // example, after page 1 has loaded, the next pull asks for page 2.
                    pageIndex++;
                    loadPage(pageIndex);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (!isLoading) {
                    pageIndex = 1;
                    // The list is about to be replaced, so the player is sent the same -1 position
                    // that onDestroy sends.
                    MusicPlayService.seekTo(-1);
                    loadPage(pageIndex);
                }
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Asks for page 1 but leaves the pageIndex field unchanged. handleListResponse
                // uses that field, not the page that was asked for, to decide whether to replace
                // or append rows.
                loadPage(1);
            }
        });

    }


    public final void loadPage(int pageIndex) {
        if ("OldSongList".equals(this.listType)) {
            this.loadOldSongPage(pageIndex);
        } else if ("recommend".equals(this.listType)) {
            this.loadRecommendPage(pageIndex);
        }
    }

    @SuppressLint("WrongConstant")
    public final void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // initView added the loading view to this container, so the same id must be used in
            // both places.
            FrameLayout parent = findViewById(2131296767);
            parent.removeView(loadingView);
        }
    }

    /**
     * 往日精选
     */
    public final void loadOldSongPage(int pageIndex) {
        try {
            ApiResponse pr = new ApiResponse();
            pr.putInt("pageno", pageIndex);
            // Asks for 15 rows per page. handleListResponse treats a reply with at least 15 items
            // as a sign that more pages exist, so these two numbers must stay equal.
            pr.putInt("pagerows", 15);
            pr.put("auditStatus", 0);

            String token = SettingUtil.getUserInfo(this).getUserToken();
            // The token is added only when the user has a non-empty one; otherwise the request
            // goes out without it.
            if (!TextUtils.isEmpty(token)) {
                pr.put("token", token);
            }

            pr.put("currentTime", GlobalUtil.getCurrentTime());
            // isLoading is set just before sending. If building the request throws, the catch only
            // prints the error and isLoading stays as it was.
            isLoading = true;
            // The reply reaches messageHandler with what 1. The recommend request uses 2, and both
            // are handled the same way.
            HttpUtil.sendPostEncode(pr.build(), "https://api.musicapp.example/api/app/music/selectpageRecommendList", messageHandler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes: 0 clears isLoading and the refresh state; 1 and 2 carry list replies; -1 is a
     * failure whose arg1 goes to NetRequestFailManager, then handled as 0.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                case 0:
                    // A failed request: a failed load-more page is asked for again on the next pull.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    isLoading = false;
                    if (refreshLayout != null) {
                        // Both the pull-to-refresh header and the load-more footer are closed,
                        // because the handler cannot tell which one started the request.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;

                case 1://往日精选
                case 2://网友上传
                    handleListResponse(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        ;
    };

    public final void handleListResponse(String message) {
        LogUtil.e("音乐列表:" + message);

        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }

        ApiResponse dr = new ApiResponse(message);
        // isLoading is cleared whether or not the status is success, so a pull after an error can
        // start a new request.
        isLoading = false;
        if (ApiResponse.SUCCESS.equals(dr.getStatus())) {
            List<Map<String, Object>> dataList = dr.getList();
            // A missing list is treated as an empty one, so the size checks below see 0.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            int itemCount = dataList.size();
            // pageIndex decides what happens to the rows: on page 1 they are replaced, and on
            // later pages they are appended.
            if (pageIndex == 1) {
                if (itemCount == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, R.mipmap.ic_default_empty, "暂无内容");
                        loadingView.setContentTextColor(getResources().getColor(R.color.gray_c5));
                        loadingView.setNoContentViewBackground(getResources().getColor(com.tencent.qcloud.tuicore.R.color.black));
                    }
                } else {
                    // The loading view is removed only when the first page has rows. An empty
                    // first page keeps it and shows its no-content state.
                    hideLoadingView();
                    // This field keeps only the first page's list. Appended pages go to the
                    // adapter but not into this field.
                    this.dataList = dataList;
                    adapter.replaceItems(dataList);
                }
            } else {
                if (itemCount > 0) {
                    adapter.appendItems(dataList);
                }
            }

            if (refreshLayout != null) {
                // More loading is offered only after a full page. A reply of 15 items turns on
                // both load-more and auto-load, while 7 items, a last partial page, turns both
                // off. More than 15 items also counts as full.
                refreshLayout.setEnableLoadmore(itemCount >= 15);
                refreshLayout.setAutoLoadMore(itemCount >= 15);
            }

        } else {
            // A non-success status rolls back a load-more page just as a failed request does. If
            // page 3 fails, pageIndex goes back to 2, and the next pull asks for page 3 again.
            if (pageIndex > 1) {
                pageIndex--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_music_playlist;
    }

    @Override
    public void loadData() {
        loadPage(pageIndex);
    }

    @Override
    public void initData() {
        readIntentType();
    }

    public final void readIntentType() {
        listType = getIntent().getStringExtra("type");
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void initView() {
        // The loading view is built in code and sits over the list until the first non-empty page
        // arrives.
        loadingView = new PageLoadingView(this);
        loadingView.setContentBackground(getResources().getColor(com.tencent.qcloud.tuicore.R.color.black));
        loadingView.startLoading();
        FrameLayout parent = findViewById(2131296767);
        parent.addView(loadingView);

        backIcon = findViewById(R.id.icon_back);
        TextView tv_title = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);

        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);

        MRefreshView headerView = new MRefreshView(this);
        headerView.setTextColor(getResources().getColor(com.just.agentweb.R.color.white));
        refreshLayout.setHeaderView(headerView);

        if ("OldSongList".equals(listType)) {
            tv_title.setText("往日精选");
        } else if ("recommend".equals(listType)) {
            tv_title.setText("网友上传");
        } else {
            tv_title.setText("音乐");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new MusicPlayListRcvAdapter(this);
        /*往日精选*/
        if ("OldSongList".equals(listType)) {
            adapter.setShowTime(true);
        }
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.icon_back) {
            finish();
        }
    }

    /**
     * 网友上传
     */
    public final void loadRecommendPage(int pageIndex) {
        try {
            ApiResponse pr = new ApiResponse();
            pr.putInt("pageno", pageIndex);
            pr.putInt("pagerows", 15);
            pr.put("auditStatus", 0);

            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                pr.put("token", token);
            }

            pr.put("currentTime", GlobalUtil.getCurrentTime());
            isLoading = true;
            HttpUtil.sendPostEncode(pr.build(), "https://api.musicapp.example/api/app/music/selectpageMusicList", messageHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The subscriber is unregistered first, so no MusicEvent reaches the activity while it is
        // being torn down.
        EventBus.getDefault().unregister(this);

        int currentPlayPosition = MusicPlayService.getCurrentPosition();
        // When the service reports a position other than -1, the adapter is told to skip auto-play
        // and that row is redrawn. The try block keeps an exception from notifyItemChanged from
        // stopping onDestroy.
        if (adapter != null && currentPlayPosition != -1) {
            adapter.setSkipAutoPlay(true);
            try {
                adapter.notifyItemChanged(currentPlayPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MusicPlayService.seekTo(-1);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent event) {
        // Only this action string is handled; any other MusicEvent is ignored.
        if ("FMOnLineActivity.UPDATE_ONLINE_STATE".equals(event.getAction())) {
            String state = event.getState();
            String id = event.getMusicId();
            int position = event.getPlayPosition();

            // A position of -1 names no row, so the event is dropped.
            if (position == -1) return;

            // Only the state "states_play" marks the row as playing. Any other state, including
            // null, marks it as not playing.
            if ("states_play".equals(state)) {
                if (adapter != null) {
                    adapter.updatePlayState(position, id, true);
                }
            } else {
                if (adapter != null) {
                    adapter.updatePlayState(position, id, false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
