/*
 * Lists hot dub competitions in a vertical list with pull-to-refresh and pages of 15 rows. When
 * the pager first shows the page, onFragmentInit covers the content with a PageLoadingView and
 * requests page 1; pull-down resets the page and pull-up advances it, and both go through
 * requestHotCompetitions. Replies reach messageHandler, which stops the refresh animations and
 * passes successful bodies to handleCompetitionList. That method builds or refills the adapter for
 * page 1, appends later pages, and removes the overlay or turns it into a no-content view. Failed
 * later pages step the shared page counter back.
 */
package com.melnelix.z92waiyu.competition.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.competition.adapter.HotCompetitionRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

/**
 * 热门配音活动列表
 */
public class DubHotCompetitionFragment extends ViewPagerFragment {
    public RecyclerView recyclerView;
    public HotCompetitionRcvAdapter adapter;
    public PageLoadingView loadingView;
    /**
     * what 0 is a network failure, 1 a reply body in obj, and -1 a failure handed to
     * NetRequestFailManager with msg.arg1.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    // The page was already advanced by onLoadMore, so a failed page 4 returns the
                    // counter to 3 and the next pull-up retries 4.
                    if (page > 1) page--;
                    ToastUtil.showToast(R.string.network_no_connect);
                    break;
                case 1:
                    handleCompetitionList(msg.obj.toString());
                    break;
                case -1:
                    if (page > 1) page--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Starts at 1; onRefresh resets it and onLoadMore advances it.
     */
    public int page = 1;//配音活动热门页码，分页加载

    public static DubHotCompetitionFragment newInstance() {
        DubHotCompetitionFragment fragment = new DubHotCompetitionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 请求热门活动接口
     */
    public final void requestHotCompetitions() {
        try {
            ApiResponse requestBuilder = new ApiResponse();
            requestBuilder.put("token", SettingUtil.getUserToken());//token
            requestBuilder.put("currentTime", GlobalUtil.getCurrentTime());//调接口的时间
            // The type value hot selects the hot list, and 15 rows are asked per page.
            requestBuilder.put("type", "hot");//热门
            requestBuilder.putInt("pageno", page);//页码
            requestBuilder.putInt("pagerows", 15);//每页条数
            HttpUtil.sendPostEncode(requestBuilder.build(), "https://api.dubbing.example/api/app/competition/dub/competitionList",
                    messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // The refresh header is set to float, and the top overscroll display is turned off.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    /**
     * 初始化监听事件
     */
    public final void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is advanced before the request; failure paths step it back.
                super.onLoadMore(refreshLayout);
                page++;
                requestHotCompetitions();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                requestHotCompetitions();
            }
        });
    }

    public final void handleCompetitionList(String jsonStr) {
        // Once the fragment has no activity, the reply is dropped.
        if (getActivity() == null) return;
        ApiResponse jsonResponse = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(jsonResponse.getCode())) {
            List competitionList;
            // A null data list becomes an empty one, so the size and isEmpty checks below need no
            // null test.
            if(jsonResponse.getDataList() == null) {
                competitionList = new ArrayList<>();
            }else{
                competitionList = jsonResponse.getDataList();
            }
            if (page == 1) {//第一页
                // The adapter and layout manager are set up on the first successful page 1; later
                // refreshes only swap the data.
                if (adapter == null) {
                    adapter = new HotCompetitionRcvAdapter(getContext(), competitionList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(competitionList);
                }
                // An empty first page keeps the overlay as a no-content view when it still exists;
                // otherwise there is nothing to hide.
                if (competitionList.isEmpty()){
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "");
                    else
                        hideLoadingView();
                }else {
                    hideLoadingView();
                }
            } else {
                // Later pages are appended; with no adapter they are dropped.
                if (adapter != null) {
                    adapter.addAll(competitionList);
                }
            }
            if (refreshLayout != null) {
                // A full page of 15 rows keeps automatic load-more on; 9 rows turn it off because
                // the list has ended.
                refreshLayout.setEnableLoadmore(competitionList.size() >= 15);
                refreshLayout.setAutoLoadMore(competitionList.size() >= 15);
            }
        } else if (ApiResponse.NEED_LOGIN.equals(jsonResponse.getCode())) {
            // The page steps back and a login popup is anchored on the list.
            if (page > 1) page--;
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        }else {
            if (page > 1) page--;
            ToastUtil.showLongToast(jsonResponse.getMessage());
        }
    }

    @SuppressLint("WrongConstant")
    public final void hideLoadingView() {
        // Nulling loadingView makes repeat calls do nothing, so both the reply path and onDestroy
        // can call this.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = rootView.findViewById(R.id.content_container);
            layout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and its listeners are built only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_hot_competition, container, false);
            initView(rootView);
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        // Without a context nothing is shown or requested.
        if (getContext() == null) return;
        // The overlay is added only when the view exists, but page 1 is requested either way.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> {
                requestHotCompetitions();
            });
            FrameLayout layout = rootView.findViewById(R.id.content_container);
            layout.addView(loadingView);
        }
        requestHotCompetitions();
    }
}
