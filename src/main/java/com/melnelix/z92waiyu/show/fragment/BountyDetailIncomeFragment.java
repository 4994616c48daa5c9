/*
 * Shows the bounty income ranking as a vertical list, fetched 15 rows per page. The first time the
 * fragment becomes visible, it lays a PageLoadingView over flContent and requests page 1.
 * Pull-to-refresh and load-more set pageNo and call loadData, and handler routes each reply to
 * handleResponse. pageNo is paired with loadedPageNo, the last page that succeeded, and the
 * error-code branch and the code 0 and -1 messages all roll pageNo back to it.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.BountyIncomeRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

/**
 * @描述 悬赏详情:悬赏收益榜
 */
public class BountyDetailIncomeFragment extends ViewPagerFragment {
    /**
     * Built on the first successful page-1 response. Load-more results are appended only once it
     * exists.
     */
    public BountyIncomeRcvAdapter adapter;
    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Codes match sendPostEncode: 1 carries the response body in obj, 0 ends the refresh and
     * load-more state and keeps the last loaded page, and -1 hands arg1 to NetRequestFailManager.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleResponse(msg.obj.toString());
                    break;
                case 0:
                    // Restoring the last good page makes the next load-more ask for the failed
                    // page again. For example, if page 3 succeeded and page 4 failed, pageNo
                    // returns to 3 and the next load-more requests 4.
                    pageNo = loadedPageNo;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case -1:
                    pageNo = loadedPageNo;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * Page being requested. It runs one ahead of loadedPageNo while a load-more is in flight.
     */
    public int pageNo = 1;

    /**
     * Last page that loaded successfully; pageNo returns to it when a request fails.
     */
    private int loadedPageNo = 1;

    public static BountyDetailIncomeFragment newInstance() {
        BountyDetailIncomeFragment fragment = new BountyDetailIncomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared after the first visible load, so showing the page again does not fetch again.
     */
    public boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so the views and the refresh listener are set up only
        // once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_browser_task, container, false);
            initView(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        //第一次加载
        if (firstLoad && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Retry requests whatever pageNo currently holds.
                loadingView.setOnReLoadClickListener(this::loadData);
                ((FrameLayout) rootView.findViewById(R.id.flContent)).addView(loadingView);
            }
            loadData();
            firstLoad = false;
        }
    }

    public final void loadData() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", 15);
            // The 15 here must match the full-page threshold in handleResponse. An exception while
            // building the request is only printed.
            HttpUtil.sendPostEncode(params.toJsonString(), "https://api.dubbing.example/api/app/account/selectRewardRecord", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rcyviewShowTask);
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);//越界时不显示顶部刷新布局
        // Makes the list background transparent using a color resource from the tuisearch
        // library's R class.
        recyclerView.setBackgroundColor(GeneralUtils.getColors(com.tencent.qcloud.tuikit.tuisearch.R.color.transparent));
    }

    public final void handleResponse(String rsp) {
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(rsp);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // Recorded before rendering, so this page becomes the rollback target for any later
            // failure.
            loadedPageNo = pageNo;
            List data;
            if (response.getData() == null) {
                data = new ArrayList<>();
            } else {
                data = response.getData();
            }

            if (pageNo == 1) {
                // The linear layout and its 8dp spacing are applied once. A refresh only swaps the
                // adapter's data.
                if (adapter == null) {
                    adapter = new BountyIncomeRcvAdapter(getContext(), data);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(
                            DensityUtil.dip2px(getContext(), 8), true, false));
                    recyclerView.setAdapter(adapter);
                } else {
                    if (adapter != null) {
                        adapter.setmData(data);
                    }
                }
                // An empty first page is shown only through the overlay's no-content state.
                // Without an overlay, the list simply stays empty.
                if (data.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }
                } else {
                    removeLoadingView();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(data);
                }
            }
            // A full page of 15 keeps load-more enabled, while a short page, such as 9 rows, marks
            // the end of the ranking.
            refreshLayout.setEnableLoadmore(data.size() >= 15);
            refreshLayout.setAutoLoadMore(data.size() >= 15);
        } else {
            // On any error code, pageNo rolls back before the relogin prompt or the retry state is
            // shown.
            pageNo = loadedPageNo;
            if (ApiResponse.CODE_RELOGIN.equals(response.getCode())) {
                ToastUtil.showToast(R.string.str_islogin);
                new LoginPopupWindow(getActivity()).show(recyclerView);
                removeLoadingView();
            } else {
                if (loadingView != null) {
                    loadingView.setNetLoadError();
                }
            }
        }
    }

    /**
     * Each callback sets pageNo before calling loadData, so the request uses the new page.
     */
    public final void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadData();
            }
        });
    }

    /**
     * Detaches the overlay from flContent and clears the field, so later empty or error replies
     * have no overlay to update.
     */
    public final void removeLoadingView() {
        //移除失败页面布局
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout contentLayout = getView().findViewById(R.id.flContent);
            contentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Only the overlay is cleaned up here, because this fragment does not register for events.
        super.onDestroy();
        removeLoadingView();
    }
}
