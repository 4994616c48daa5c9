/*
 * Shows a two-column, paged grid of videos with pull-to-refresh and pull-up loading. Each request
 * posts the user token, the current time, pageNo and a page size of 14. The reply comes back
 * through the handler on the main thread to showVideoList, which builds the adapter for the first
 * page and appends later pages. pageNo is shared state: refresh and reload reset it to 1,
 * load-more raises it before the request, and failures lower it again. A loading view stays up
 * until the first successful page and is then removed.
 */
package com.melnelix.z92waiyu.show.fragment;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.CommonVideoListAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

public class CommonVideoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CommonVideoListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    /**
     * Page to request next; it starts at 1, and the failure paths never lower it below 1.
     */
    private int pageNo = 1;

    private View rootView;


    /**
     * Messages are handled by their what code. 0 stops both refresh animations and shows the
     * network error toast. 1 stops them and renders the response text. -1 undoes the page step and
     * passes arg1 to NetRequestFailManager along with the loading view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(R.string.net_error);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    showVideoList(msg.obj.toString());
                    break;
                case -1:
                    // Rolling back keeps a failed load-more retryable: if pageNo 3 fails it drops
                    // to 2, and the next pull-up asks for page 3 again.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    public boolean firstLoadPager() {

        // Runs only while isLoad() is false, and that is where the loading view is created. Its
        // reload button restarts from page 1, and the method returns true in every case.
        if (!isLoad()) {
            loadingView = new PageLoadingView(getActivity());
            loadingView.startLoading();
            ((FrameLayout) rootView.findViewById(R.id.fl_loading)).addView(loadingView);
            loadingView.setOnReLoadClickListener(this::reloadVideos);

            pageNo = 1;
            requestVideos();
        }
        return true;
    }

    private void reloadVideos() {
        pageNo = 1;
        requestVideos();
    }

    private void requestVideos() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            // 14 rows per page; showVideoList compares each reply's size with this number to
            // decide whether more pages remain.
            apiResponse.putInt("pagerows", 14);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.example/api/app/vshow/v2/oftenVideo", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVideoList(String strResponse) {
        // A reply that arrives after the fragment has lost its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(strResponse);
        // Only a reply whose code equals "0000" changes the list; any other code toasts the server
        // message and steps pageNo back.
        if ("0000".equals(apiResponse.getCode())) {
            List list;
            if (apiResponse.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = apiResponse.getList();
            }

            if (pageNo == 1) {
                // The layout manager and item spacing are set only when the adapter is first
                // built, so later refreshes reuse them instead of stacking another decoration.
                if (adapter == null) {
                    adapter = new CommonVideoListAdapter(getActivity(), list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(14)).drawAll(true));
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(layoutManager);
                    // An empty first page turns the loading view into a no-content message instead
                    // of removing it.
                    if (list.isEmpty() && loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无内容~");
                    } else {
                        this.hideLoading();
                    }
                    recyclerView.setAdapter(adapter);
                } else {
                    this.hideLoading();
                    adapter.setmData(list);
                }
            } else {
                this.hideLoading();
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }

            if (refreshLayout != null) {
                // A full page of 14 keeps pull-up loading on; a page of 9 means the end was
                // reached, so loading more is switched off.
                refreshLayout.setEnableLoadmore(list.size() >= 14);
                refreshLayout.setAutoLoadMore(list.size() >= 14);
            }
        } else {
            ToastUtil.showToast(apiResponse.getMessage());
            if (pageNo > 1) {
                pageNo = pageNo - 1;
            }
            this.hideLoading();
        }
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.ry_video);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            //上拉加载
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo = pageNo + 1;
                requestVideos();
            }

            //下拉刷新
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestVideos();
            }

        });
        GeneralUtils.setRcvDefaultAnim(recyclerView, false);
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        // Nulling loadingView afterwards makes later calls do nothing, including the one in
        // onDestroy.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_loading)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so when the view is recreated initViews does not run again
        // and the refresh listener is not set twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_video, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Dropping pending messages keeps showVideoList and the toasts from running after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
