/*
 * Shows the user's spend records as a paged, pull-to-refresh list that loads only once, the first
 * time this page becomes visible. The visibility callback adds a loading view and calls loadData,
 * which posts the current pageNo with 15 rows per page. The reply comes back through the handler
 * into handleResponse, which builds the adapter or replaces its list on page 1 and appends on
 * later pages. Refresh resets pageNo to 1 and load-more advances it. Every failure path steps
 * pageNo back, so the next load-more asks for the same page again.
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
import com.tencent.qcloud.tuikit.tuisearch.R;
import com.melnelix.z92waiyu.show.adapter.BountySpendRcvAdapter;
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

public class BountyDetailSpendFragment extends ViewPagerFragment{

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private BountySpendRcvAdapter spendAdapter;

    /**
     * 1-based page of the latest request. It is raised before a load-more and lowered again on
     * failure, so a failed request for page 3 leaves it at 2.
     */
    private int pageNo = 1;
    /**
     * Cleared after the first visible load, so later visibility changes do not reload or add a
     * second loading view.
     */
    private boolean firstLoad = true;


    public static BountyDetailSpendFragment newInstance(){
        BountyDetailSpendFragment spendFragment = new BountyDetailSpendFragment();
        Bundle bundle = new Bundle();
        spendFragment.setArguments(bundle);
        return spendFragment;
    }


    /**
     * The what codes are -1, 0 and 1. Code 1 is the one loadData passes to sendPostEncode, so only
     * replies with that code reach handleResponse.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://网络请求失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    // Undoes the increment from onLoadMore, so a retry asks for the page that
                    // failed.
                    if (pageNo > 1) pageNo -= 1;
                    break;
                case 0:
                    if (refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 1://成功获得了后台数据
                    if (refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The message object's text is taken as the raw reply body.
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.intellect_show_rv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        recyclerView.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
    }

    private void loadData(){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno",pageNo);
            apiResponse.putInt("pagerows",15);

            String request = apiResponse.toJson();
            HttpUtil.sendPostEncode(request, "https://api.service.example/api/app/account/selectCashPayLog", handler,
                    1, true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(String responseStr){

        // Skips the reply if the fragment is no longer attached, because the adapter and layout
        // manager need a context.
        if(getContext() == null) return;

        ApiResponse response = new ApiResponse(responseStr);
        if(ApiResponse.SUCCESS.equals(response.getStatus())){
            // A missing list is treated as empty, so the size checks below still decide the empty
            // state and load-more.
            List cashPayLogVos = (response.getList() == null ? new ArrayList<>() : response.getList());

            if (pageNo == 1){
                // The adapter, layout manager and 8dp spacing decoration are created only once.
                // Later first pages just swap the data, which keeps the decoration from being
                // added again.
                if (spendAdapter == null){
                    spendAdapter = new BountySpendRcvAdapter(getContext(), cashPayLogVos);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(),8),true,false));
                    recyclerView.setAdapter(spendAdapter);
                }else if (spendAdapter != null){
                    spendAdapter.setmData(cashPayLogVos);
                }
                // An empty first page turns the loading view into a no-content message instead of
                // removing it.
                if (cashPayLogVos.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }
                } else {
                    removeLoadingView();
                }
            }
            else if (spendAdapter != null) spendAdapter.addAll(cashPayLogVos);

            // Load-more stays on only after a full page. For example, 15 rows keep it enabled,
            // while 7 rows mean no further page and turn it off.
            refreshLayout.setEnableLoadmore(cashPayLogVos.size() >= 15);
            refreshLayout.setAutoLoadMore(cashPayLogVos.size() >= 15);
            return;
        }else if (ApiResponse.TOKEN_EXPIRED.equals(response.getStatus())){//用户身份过期
            ToastUtil.showToast(R.string.account_expired);
            if (pageNo > 1) pageNo -= 1;
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(recyclerView);
            removeLoadingView();
            return;
        }else {
            if (pageNo > 1) pageNo -= 1;
            if (loadingView != null){
                // The loading view stays in place in its error state, and its reload click runs
                // loadData again with the current pageNo.
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Needs both the loading view and the fragment's view to find the container. Setting the field
     * to null makes the null checks elsewhere skip it.
     */
    private void removeLoadingView(){
        if (loadingView != null && getView() != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl = (FrameLayout) getView().findViewById(R.id.fl_loadingPar);
            fl.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused when the view is recreated, so views and listeners are set
        // up only once.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.bounty_detail_spend_fragment,container,false);
            initView(rootView);
            setListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        if (getContext() == null) return;

        if (firstLoad && isVisible){
            if (rootView != null){
                // The loading view is added only if the root exists, but loadData runs either way.
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(this::loadData);
                FrameLayout fl = rootView.findViewById(R.id.fl_loadingPar);
                fl.addView(loadingView);
            }
            loadData();
            firstLoad = false;
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh always restarts from the first page, which makes
                // handleResponse replace the list.
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advances to the next page. handleResponse then appends the result, or one of the
                // failure paths rolls this back.
                pageNo += 1;
                loadData();
            }
        });
    }
}
