/*
 * Shows the user's own tasks as a paged two-column grid with pull-to-refresh and load-more. The
 * first time the fragment becomes visible, requestTasks posts a request. Its reply reaches the
 * handler as what 1, or as what -1 on network failure. parseTaskList creates the adapter on the
 * first success, and after that it replaces or appends rows depending on pageNo. The listeners set
 * pageNo before each request, and failure paths step it back so a later load-more asks for the
 * same page again. A PageLoadingView overlay covers the list until hideLoading removes it and
 * nulls the field.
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
import com.melnelix.z92waiyu.material.adapter.MyTaskRcvAdapter;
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

public class MyTaskFragment extends ViewPagerFragment {
    
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PageLoadingView loadingView;


    public MyTaskRcvAdapter adapter;
    /**
     * Built with no looper argument, so messages run on the looper of the thread that constructs
     * the fragment. Message code 1 carries the reply text in obj. Code 0 only shows a toast. Code
     * -1 passes the failure code in arg1.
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
                case 0:
                    ToastUtil.show(R.string.toast_other_anomaly);
                    break;
                case -1:
                    if (refreshLayout != null) {
                        //结束刷新和加载
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Only a page above 1 is stepped back. After a failed load-more of page 3,
                    // pageNo goes from 3 to 2, so the next pull asks for page 3 again. Page 1
                    // never drops to 0.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // After the first hideLoading call, loadingView is null, and that null is what
                    // gets passed here.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * One-based number of the page most recently requested; it is sent as "pageno".
     */
    public int pageNo = 1;
    /**
     * Makes the automatic request in onFragmentVisibleChange happen once per fragment instance.
     */
    public boolean firstLoad = true;

    /**更新任务列表中的单个条目状态*/
    public void updateStatus(String setId,String status){
        // The adapter exists only after the first successful parse, so earlier calls do nothing.
        if (adapter != null) {
            adapter.updateDynamicStatus(setId,status);
        }
    }


    /**
     * Always asks for 20 rows of page pageNo; parseTaskList uses the same 20 to decide whether
     * more pages exist. If building the parameters throws, the exception is only printed and no
     * message reaches the handler.
     */
    public final void requestTasks(){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.add("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.add("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.addInt("pageno", pageNo);
            apiResponse.addInt("pagerows", 20);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.service.example/api/app/element/myAuditTasks", handler, 1,true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after initView, because it dereferences refreshLayout and loadingView. Load-more
     * raises pageNo before requesting, so parseTaskList appends. Refresh and reload reset it to 1,
     * so the list is replaced.
     */
    public final void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestTasks();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestTasks();
            }
        });
        
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo = 1;
                requestTasks();
            }
        });
    }

    /**
     * Adds the loading overlay to its frame and starts it spinning before any request is sent,
     * then gives the refresh layout a custom header.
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
        LogUtil.e("我的任务:"+json);
        ApiResponse response = new ApiResponse(json);

        if ("0000".equals(response.getStatus())) {

            List<Map<String, String>> mData;
            // A missing list is treated as empty, so an empty page goes through the same size
            // checks as any other.
            if (response.getList() == null) {
                mData = new ArrayList<>();
            } else {
                mData = response.getList();
            }

            if (adapter == null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                adapter = new MyTaskRcvAdapter(getActivity(), mData);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
                recyclerView.setLayoutManager(gridLayoutManager);

                // An empty first page keeps the overlay but switches it to a no-content message. A
                // later successful parse removes it through the else branch below.
                if (mData.isEmpty()) {
                    if (null != loadingView) {
                        loadingView.showNoContentView(true,-1,"暂无领取的任务~");
                    } else {
                        hideLoading();
                    }
                } else {
                    hideLoading();
                }

            } else {
                hideLoading();
                // Page 1 replaces the adapter's rows, which covers refresh and reload. Any higher
                // page is appended.
                if (pageNo == 1) {
                    adapter.setmData(mData);
                } else {
                    adapter.addAll(mData);
                }
            }

            if (refreshLayout != null) {
                // A full page of 20 keeps load-more on. A short page, for example 7 rows, is taken
                // as the last one and turns it off.
                refreshLayout.setEnableLoadmore(mData.size() >= 20);
                refreshLayout.setAutoLoadMore(mData.size() >= 20);
            }
        }  else if (ApiResponse.STATUS_LOGIN_INVALID.equals(response.getStatus())) {
            ToastUtil.show(getContext(),R.string.toast_session_lost);
            new LoginPopupWindow(getContext()).show(recyclerView);
            if (pageNo > 1) {
                pageNo--;
            }
            hideLoading();
        } else {
            ToastUtil.show(getActivity(), "我的任务列表获取失败~");
            if (pageNo > 1) {
                pageNo--;
            }
            hideLoading();
        }

    }


    /**
     * Stops, hides and detaches the overlay, then nulls the field, so any later call does nothing.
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
        // rootView is kept across view recreation, so initView and setListeners run only once per
        // instance and the same views are returned.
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
        // Drops messages already queued for this handler, so a pending reply is not parsed after
        // destruction.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (firstLoad && isVisible){
            firstLoad = false;
            requestTasks();
        }
    }
}
