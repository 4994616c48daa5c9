/*
 * Shows the tasks that are open to claim as a paged two-column grid and lets the user claim one.
 * The handler receives list replies as what 1. Claim replies arrive as what 2, with the setId in
 * the message data under "param1", and failures arrive as what -1. loadingMore records whether the
 * outstanding list request is a load-more, so failure paths step pageNo back only in that case. A
 * tap on a row goes through claimTask to requestClaim, and a successful claim marks the matching
 * row as claimed in place.
 */
package com.melnelix.z92waiyu.material.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.material.adapter.TaskSquareRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.MProgressRefreshView;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class TaskSquareFragment extends ViewPagerFragment {
    
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PageLoadingView loadingView;


    public TaskSquareRcvAdapter adapter;
    /**
     * Bound to the looper of the constructing thread. Message code 1 carries list reply text, code
     * 2 carries claim reply text, code 0 only shows a toast, and code -1 passes a failure code in
     * arg1.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (refreshLayout != null) {
                        //结束刷新和加载
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    parseTaskList(msg.obj.toString());
                    break;
                case 2:
                    // Finding the row by the setId read here means parseClaimResult does not
                    // depend on which row was tapped last.
                    parseClaimResult(msg.obj.toString(), msg.getData().getString("param1"));
                    break;
                case 0:
                    ToastUtil.show(R.string.toast_other_anomaly);
                    break;
                case -1:
                    // Runs before the animations end and lowers pageNo only if a load-more was
                    // outstanding. For example, a failed pull for page 3 goes back to 2, while a
                    // failed refresh stays on 1.
                    restorePageAfterFailedLoadMore();
                    if (refreshLayout != null) {
                        //结束刷新和加载
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // loadingView is null once hideLoading has run, and it is passed as is.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * One-based number of the page most recently requested; it is sent as "pageno".
     */
    public int pageNo = 1;
    /** True while a load-more request for pageNo is outstanding. */
    private boolean loadingMore;

    /**
     * Clears the flag before lowering pageNo, so a second call for the same request cannot lower
     * it twice.
     */
    private void restorePageAfterFailedLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            pageNo--;
        }
    }
    /**
     * Makes the automatic request in onFragmentVisibleChange happen once per instance.
     */
    public boolean firstLoad = true;

    /**更新任务列表中的单个条目状态*/
    public void updateStatus(String setId,String status){
        // Does nothing until the first successful list parse has created the adapter.
        if (adapter != null) {
            adapter.updateDynamicStatus(setId,status);
        }
    }


    /**
     * Always requests 20 rows of page pageNo, which matches the 20-row check in parseTaskList. If
     * building the request throws, the exception is only printed and the handler gets nothing.
     */
    public final void requestTasks(){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.add("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.add("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.addInt("pageno", pageNo);
            apiResponse.addInt("pagerows", 20);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.service.example/api/app/element/auditTasks", handler, 1,true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends no paging fields, and the result comes back as what 2, with setId as param1. If
     * building the request throws, the exception is only printed, so parseClaimResult never runs.
     */
    public final void requestClaim(String setId){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.add("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.add("setId", setId);
            apiResponse.add("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeForParams(apiResponse.buildParams(), "https://api.service.example/api/app/element/getAuditTask", handler, 2, setId, null, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Depends on initView having set refreshLayout and loadingView. Load-more raises pageNo and
     * sets loadingMore together, so a failure can undo both. Refresh and reload reset pageNo to 1
     * and clear the flag, so failures there keep page 1.
     */
    public final void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadingMore = true;
                requestTasks();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadingMore = false;
                requestTasks();
            }
        });
        
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo = 1;
                loadingMore = false;
                requestTasks();
            }
        });
    }

    /**
     * Adds a spinning overlay to its frame before any request is made and installs the custom
     * refresh header.
     */
    public final void initView(View view) {
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.white));
        loadingView.startLoading();
        FrameLayout fl_loading = (FrameLayout) view.findViewById(R.id.i_fragment_view_container_piv_loading);
        fl_loading.addView(loadingView);
        
        recyclerView = (RecyclerView) view.findViewById(R.id.i_rcv_content);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.i_trl_catalog_refresh);
        MProgressRefreshView headerView = new MProgressRefreshView(getContext());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        
    }


    public final void parseTaskList(String json) {
        LogUtil.e("任务列表:"+json);
        ApiResponse response = new ApiResponse(json);
        if ("0000".equals(response.getStatus())) {
            // Clears the flag on success, so a later failure cannot take back a page that did
            // load.
            loadingMore = false;

            List<Map<String, String>> mData;
            // A missing list counts as empty, so size checks below see 0.
            if (response.getList() == null) {
                mData = new ArrayList<>();
            } else {
                mData = response.getList();
            }

            if (adapter == null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                adapter = new TaskSquareRcvAdapter(getActivity(), mData);
                // 设置点击事件(领取)
                adapter.setSetClickListener(this::claimTask);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
                recyclerView.setLayoutManager(gridLayoutManager);

                // An empty first page swaps the overlay to a no-content message instead of
                // removing it.
                if (mData.isEmpty()) {
                    if (null != loadingView) {
                        loadingView.showNoContentView(true,-1,"暂无可领取的任务~");
                    } else {
                        hideLoading();
                    }
                } else {
                    hideLoading();
                }

            } else {
                hideLoading();
                // Page 1 replaces the rows and higher pages are appended.
                if (pageNo == 1) {
                    adapter.setmData(mData);
                } else {
                    adapter.addAll(mData);
                }
            }

            if (refreshLayout != null) {
                // Exactly 20 rows keeps load-more on; for example, 12 rows means no further page
                // is offered.
                refreshLayout.setEnableLoadmore(mData.size() >= 20);
                refreshLayout.setAutoLoadMore(mData.size() >= 20);
            }
        } else if (ApiResponse.STATUS_LOGIN_INVALID.equals(response.getStatus())) {
            ToastUtil.show(getContext(),R.string.toast_session_lost);
            // Only a failed load-more changes pageNo here; the login popup is anchored on the
            // list.
            restorePageAfterFailedLoadMore();
            new LoginPopupWindow(getContext()).show(recyclerView);
            hideLoading();
        } else {
            restorePageAfterFailedLoadMore();
            ToastUtil.show(getActivity(), "任务列表获取失败~");
            hideLoading();
        }

    }

    /**点击领取*/
    public int clickedPosition = -1;
    /**
     * Each claim result carries its setId, so it finds its own row even after other taps or a
     * refresh.
     */
    private void claimTask(String setId,int position){
        clickedPosition = position;
        requestClaim(setId);
        ToastUtil.showLongToast("正请求领取任务...");
    }

    /**
     * Changes the row map of setId in place by setting setStatus to "1" and redraws only that
     * row; a row no longer listed is left alone. Any non-"0000" status, including session loss,
     * shows only a failure toast.
     */
    public final void parseClaimResult(String json, String setId){
        LogUtil.e("领取任务:"+json);
        ApiResponse response = new ApiResponse(json);

        if ("0000".equals(response.getStatus())) {
            ToastUtil.showToast("成功领取任务!");
            // The adapter already exists here, because claims start from its row click listener.
            for (int i = 0; i < adapter.getData().size(); i++) {
                Map row = (Map) adapter.getData().get(i);
                // String.valueOf turns a missing id into the string "null" instead of throwing.
                // Only the first match is updated.
                if (String.valueOf(row.get("setId")).equals(setId)) {
                    // Changes the map the adapter holds, so the redraw below reads the new status.
                    row.put("setStatus","1");
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            ToastUtil.show("任务领取失败~");
        }
    }

    /**
     * Stops, hides and detaches the overlay, then nulls it, so repeat calls do nothing.
     */
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout)rootView.findViewById(R.id.i_fragment_view_container_piv_loading)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is reused after view recreation, so setup runs once per instance.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.i_fragment_common_with_piv_loading, container, false);
            initView(rootView);
            setListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Removes messages already queued, so a waiting list or claim reply is not handled after
        // destruction.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // The first time the fragment becomes visible, it loads page 1; later visibility changes
        // send no request.
        if (firstLoad && isVisible){
            firstLoad = false;
            requestTasks();
        }
    }
}
