/*
 * Shows a paged list of praise records fetched from a server, with pull-to-refresh, load-more and
 * a checkbox filter. initView builds the views and a PageLoadingView overlay, initListeners wires
 * the back button, checkbox, refresh layout and reload button, and loadData sends the first
 * request. Every request goes through requestPraiseList, and its result arrives on messageHandler,
 * which stops the refresh animations and then either parses the body or rolls back the page
 * counter. pageNo is the shared state: listeners set or advance it before requesting, and parsing
 * reads it to choose between replacing and appending rows.
 */
package com.melnelix.z92waiyu.show.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.ShareDubPraiseAmountRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class ShareDubPraiseAmountActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ShareDubPraiseAmountRcvAdapter adapter;
    /**
     * 1-based page index sent as "pageno"; a reply for page 1 replaces the list, any later page
     * appends to it.
     */
    private int pageNo = 1;
    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    private TextView titleView;
    private CheckBox recommendCheckBox;
    private FrameLayout loadingContainer;
    private PageLoadingView loadingView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Optional filter; when null or empty the parameter is left out of the request entirely.
     */
    private String validRecommend;
    /**
     * Does nothing for a null context; otherwise launches this screen with no extras.
     */
    public static void start(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, ShareDubPraiseAmountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    /**
     * Receives request results: what 1 carries the response body in obj, what 0 marks a failed
     * request. The refresh and load-more animations are finished first, so they stop whatever the
     * outcome.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(refreshLayout!=null){
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 1:
                    parsePraiseResponse(msg.obj.toString());
                    break;
                case 0:
                    // Undoes the increment made by onLoadMore, so the next load-more asks for the
                    // same page again; e.g. a failing request for page 3 sets pageNo back to 2,
                    // and the next load-more requests 3 again. Page 1 is never decremented.
                    if (pageNo > 1)
                        pageNo--;
                    ToastUtil.showToast(R.string.network_anomaly);
                    hideLoadingView();
                    break;
                default:
                    break;
            }
        }
    };

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.cancelLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求点赞人列表
     */
    private void requestPraiseList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(validRecommend)) {
                apiResponse.put("validRecommend", validRecommend);
            }
            // The page size of 15 here must match the threshold of 15 in parsePraiseResponse, or
            // load-more will be enabled or disabled wrongly.
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            // The reply is delivered asynchronously to messageHandler with what 1. If building the
            // request throws, the exception is only printed and no message is sent, so the loading
            // view keeps its current state.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.service.example/api/app/vshow/v2/selectpageRewardPraiseList", messageHandler, 1,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void parsePraiseResponse(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getStatus())) {
            List list = apiResponse.getList();
            if(refreshLayout!=null){
                // A full page suggests more rows may follow: a reply of 15 rows keeps load-more
                // on, a reply of 14 turns it off. A last page of exactly 15 leaves load-more on
                // until the next reply comes back empty.
                boolean enableLoadMore= (list!=null)&&list.size()>=15;
                refreshLayout.setEnableLoadmore(enableLoadMore);
                refreshLayout.setAutoLoadMore(enableLoadMore);
            }
            // An empty page returns early; on the first page, rows already shown are cleared first.
            if (list == null || list.isEmpty()) {
                if (pageNo == 1 && adapter != null)
                    adapter.setmData(new ArrayList());
                if (loadingView != null)
                    loadingView.showNoContentView(true, -1, "点赞记录为空~");
                return;
            }
            hideLoadingView();
            if (pageNo == 1) {
                // Only the first successful page creates the adapter and sets up the RecyclerView;
                // later page-1 replies, from refresh or a filter change, just swap the data, so no
                // second item decoration is added.
                if (adapter == null) {
                    adapter = new ShareDubPraiseAmountRcvAdapter(ShareDubPraiseAmountActivity.this, list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ShareDubPraiseAmountActivity.this));
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this,8),true,false));
                    recyclerView.setAdapter(adapter);
                } else
                    adapter.setmData(list);
            } else if (adapter != null)
                adapter.addAll(list);


        } else if (ApiResponse.NO_LOGIN_CODE.equals(apiResponse.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
            hideLoadingView();
        } else {
            // For any other status the server message is shown, and the overlay switches to its
            // error state, whose reload click retries with the current pageNo.
            ToastUtil.showLongToast(apiResponse.getMessage());
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    @SuppressLint("WrongConstant")
    private void releaseLoadingView() {
        if (loadingView == null)
            return;
        if (loadingContainer == null)
            return;
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        loadingContainer.removeView(loadingView);
        loadingView = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_dub_reward_praise_recommend;
    }

    @Override
    public void initView() {
        backLayout = findViewById(R.id.activity_ranking_back_layout);
        titleView =  findViewById(R.id.activity_ranking_title_tv);
        recommendCheckBox = findViewById(R.id.item_welfare_already_receive_checkbox);
        recyclerView = findViewById(R.id.act_ranking_list_recyclerView);
        refreshLayout = findViewById(R.id.ranking_list_refresh);
        loadingContainer =findViewById(R.id.activity_ranking_loading_container_frame);
        // The overlay starts spinning at once and covers the list until the first reply is
        // handled.
        loadingView=new PageLoadingView(this);
        loadingView.startLoading();
        loadingContainer.addView(loadingView);
        titleView.setText("点赞统计");
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
    }

    @Override
    public void loadData() {
        requestPraiseList();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_ranking_back_layout:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is released after the base class has finished its own teardown.
        releaseLoadingView();
    }

    private void setListener() {
        // setListener dereferences backLayout, recommendCheckBox, refreshLayout and loadingView,
        // so initView must already have assigned them.
        backLayout.setOnClickListener(this);

        recommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking sends "0" as the filter; unchecking sets an empty string, which
                    // makes requestPraiseList drop the parameter.
                    validRecommend = "0";
                } else {
                    validRecommend = "";
                }
                // a new filter starts again from the first page
                pageNo = 1;
                // The spinner is shown over the list again while the filtered first page loads.
                loadingView.startLoading();
                loadingView.setVisibility(View.VISIBLE);
                requestPraiseList();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request is sent; the failure branch in
                // messageHandler steps it back.
                pageNo++;
                requestPraiseList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh goes back to page 1, so the reply replaces the rows rather than
                // appending them.
                pageNo = 1;
                requestPraiseList();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retries with whatever pageNo currently holds, which may be a later page after a
                // failed load-more.
                requestPraiseList();
            }
        });
    }
}
