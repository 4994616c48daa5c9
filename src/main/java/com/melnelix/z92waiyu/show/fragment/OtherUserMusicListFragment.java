/*
 * Shows a user's published music as a paged list inside a view pager page, and loads the first
 * page lazily the first time the page becomes visible. onFragmentVisibleChange puts a loading
 * overlay over the page container and calls loadMusicList, which posts userId, the optional token
 * and pageNo with 15 rows. Replies come back to handler, which passes success bodies to
 * parseMusicListResponse; that method appends items, shows the empty state on an empty first page
 * and sets hasMore from the page size. The scroll listener then asks for further pages while
 * hasMore is true and loading is false, and the handler's failure branches undo the page step.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.show.adapter.OtherPeopleHomePageRVAdapter;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * 描述  他人主页音乐列表
 *
 */
public class OtherUserMusicListFragment extends ViewPagerFragment implements View.OnClickListener{
    public Context context;
    public RecyclerView recyclerView;
    /**
     * Backing list for the adapter, created in initRecyclerView; while it is null the RecyclerView
     * has not been set up yet.
     */
    public List<Map<String, Object>> dataList;
    public OtherPeopleHomePageRVAdapter adapter;
    /**
     * 1-based page index, raised by the scroll listener before each further-page request and
     * lowered again when that request fails.
     */
    public int pageNo = 1;
    public LinearLayout emptyLayout;
    public TextView musicEntryView;
    public TextView emptyText;
    public PageLoadingView loadingView;
    /**
     * loading blocks a second request from the scroll listener while one is in flight; hasMore
     * turns true after a full page of 15 items or after a failed page, so the end of the list can
     * retry.
     */
    public boolean loading;
    public boolean hasMore;
    public String userId = "37194";
    /**
     * Cleared after the first visible pass so the lazy load in onFragmentVisibleChange runs once.
     */
    public boolean needLoad = true;
    /**
     * loadMusicList passes 2 as the message code, so case 2 carries the reply body in msg.obj;
     * cases -1 and 0 handle the other codes this handler may receive.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    loading = false;
                    // The failure manager gets the overlay and the error code from arg1;
                    // loadingView is null once a successful reply has removed it.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    // Undo the pageNo++ from the scroll listener and reopen paging so the same
                    // page is asked for again, e.g. a failed page 3 leaves pageNo at 2 and the
                    // next trigger requests 3.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    hasMore = true;
                    loading = false;
                    break;
                case 2:
                    parseMusicListResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment must be created with a
        // bundle holding userId.
        userId = getArguments().getString("userId");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no user id the fragment builds no view at all.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // When rootView is already set it is returned as is, so the listeners and the adapter are
        // not attached a second time.
        if (rootView == null) {
            LogUtil.e("新创建视图");
            rootView = inflater.inflate(R.layout.fragment_other_user_music_list, container, false);
            initView(rootView);
            initListeners();
            initRecyclerView();
        }
        return rootView;
    }


    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv);
        emptyLayout = rootView.findViewById(R.id.ll_content_empty);
        musicEntryView = rootView.findViewById(R.id.tv_otherUserMusic_goMusicEntry);
        emptyText = rootView.findViewById(R.id.tv_otherUserHomeDubbing_empty);
    }

    /**
     * Builds the request for the current pageNo with 15 rows per page, adding the token only when
     * the stored user has one; exceptions are only printed.
     */
    public final void loadMusicList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("auditStatus",0);
            apiResponse.put("userId", userId);
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                apiResponse.put("token", SettingUtil.getUserInfo(context).getUserToken());
            }
            apiResponse.add("pageno", pageNo);
            apiResponse.add("pagerows", 15);
            // The first page and later pages go through two different sendPostEncode overloads;
            // both deliver the reply to handler with code 2.
            if (pageNo == 1) {
                HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.app.example/api/app/music/selectpageMusicList", handler, 2, false,getCurrTag());
            } else {
                HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.app.example/api/app/music/selectpageMusicList", handler, 2,getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void initRecyclerView() {
        // Runs only while dataList is null, so the adapter, layout manager and animator settings
        // are applied once; the adapter is built over dataList.
        if (dataList == null) {
            dataList = new ArrayList<>();
            // 去掉动画防止闪烁
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setHasFixedSize(true);
            adapter = new OtherPeopleHomePageRVAdapter(context, dataList);
            adapter.setViewType(3);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

    }

    public final void initListeners() {
        musicEntryView.setOnClickListener(this);
        // Checked on each scroll state change: when the last visible position is the last adapter
        // item, e.g. 15 items with position 14 visible, it marks loading, moves to page 2 and
        // requests it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (hasMore && !loading) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = recyclerView.getAdapter().getItemCount();
                    int lastPositCount = manager.findLastVisibleItemPosition();
                    int lastChild = recyclerView.getChildCount();
                    // On an empty list both sides are -1, so lastChild > 0 keeps that case from
                    // firing a request.
                    if (lastPositCount == totalCount - 1 && lastChild > 0) {
                        loading = true;
                        pageNo++;
                        loadMusicList();
                    }
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    public final void parseMusicListResponse(String response) {
        // Cleared first so that, whichever branch follows, the scroll listener may request again.
        loading = false;
        ApiResponse apiResponse = new ApiResponse(response);
        if ("0000".equals(apiResponse.getCode())) {
            List<Map<String, Object>> list;
            // A missing list is handled as an empty page.
            if (apiResponse.getList() == null) {
                list = new ArrayList<>();
            }else{
                list = apiResponse.getList();
            }

            // The overlay is dropped on any success reply, even an empty one.
            removeLoadingView();
            if (!list.isEmpty()) {
                adapter.addItems(list);
                // Once items arrive, the page container that held the loading overlay is hidden.
                rootView.findViewById(R.id.fl_othersVideo_pageContainer).setVisibility(View.GONE);
            } else if (pageNo == 1) {
                musicEntryView.setVisibility(View.VISIBLE);
                emptyText.setText("TA还没来得及发布音乐呢~");
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // A page shorter than the 15 rows asked for is the last one: 15 items keep hasMore
            // true, 7 items clear it and, past page 1, show the end toast.
            if (list.size() >= 15) {
                hasMore = true;
            }else{
                hasMore = false;
                if (pageNo > 1) {
                    ToastUtil.show("全部音乐已加载完毕!");
                }
            }
        } else {
            // While the first-load overlay is still present the error is shown in it, and its
            // reload click calls loadMusicList again.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            } else if (pageNo > 1) {
                // A later page failed: roll back so the same page is asked for on the next scroll.
                ToastUtil.show("分页加载失败，请重试~");
                pageNo--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_otherUserMusic_goMusicEntry:
                // 跳转至音乐入口页
                startActivity(MusicMainActivity.createIntent(context));
                break;
        }
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        // The field is null after a success reply or an earlier call, so repeat calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_othersVideo_pageContainer);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        // First visible pass only: an overlay whose reload click calls loadMusicList is added to
        // the page container, then the current page is requested.
        if (needLoad && isVisible) {
            // 懒加载
            View view = rootView;
            if (view != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(this::loadMusicList);
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_othersVideo_pageContainer);
                frameLayout.addView(loadingView);
            }
            loadMusicList();
            needLoad = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Stops whatever playback the adapter controls when the fragment pauses; onDestroy
            // does the same.
            adapter.stopPlaying();
        }
    }

    @Override
    public void onDestroy() {
        removeLoadingView();
        super.onDestroy();
        if (adapter != null) {
            adapter.stopPlaying();
        }
    }
}
