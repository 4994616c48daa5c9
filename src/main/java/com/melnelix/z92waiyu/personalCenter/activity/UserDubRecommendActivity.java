/*
 * Shows a paged list of either recommended dubbing works or recommended dubbing experts, chosen by
 * an int "type" extra read into recommendType. initData reads the type, initView builds the
 * loading overlay, the title and the list, and initEvent attaches the refresh and reload
 * listeners. loadData posts a page request to one of two endpoints, and the reply reaches the
 * handler, which passes it to handleResponse to replace or extend the adapter's data. pageNo is
 * shared by the listeners, the request and the response paths: it is advanced before a load-more
 * request and rolled back when that request fails.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.UserRecommendListAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

/**
 * 用户配音推荐：
 *  1、高手作品推荐
 *  2、配音达人推荐
 */
public class UserDubRecommendActivity extends BaseWhiteStatusActivity {

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public PageLoadingView loadingView;
    public UserRecommendListAdapter adapter;
    /**
     * Runs on the main thread. Message what 2 carries the response body in obj. Message what -1 is
     * a failure: it ends the load-more animation and passes arg1 with loadingView to
     * NetRequestFailManager.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String user = msg.obj.toString();

                    handleResponse(user);
                    break;
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    // Load-more already advanced pageNo, so stepping it back makes the next
                    // load-more ask for the same page again; the guard keeps pageNo at 1 or above.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    //推荐类型：0，高手作品推荐   1，配音达人推荐
    public int recommendType = 0;
    /**
     * One-based page index sent as "pageno"; for example, after two load-mores it is 3.
     */
    public int pageNo = 1;

    /**
     * 跳转到用户配音达人/高手作品推荐界面
     *
     * @param context
     * @param recommendType 0，高手作品推荐   1，配音达人推荐
     */
    public static void start(Context context, int recommendType) {
        Intent intent = new Intent(context, UserDubRecommendActivity.class);
        // The key "type" must match the one read in readTypeFromIntent.
        intent.putExtra("type", recommendType);
        context.startActivity(intent);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        setListener();
    }

    @Override
    public int getContentLayoutId() {
        return 2131493043;
    }

    /**
     * Returns without sending anything when there is no token, so no message reaches the handler.
     * A recommendType other than 0 or 1 also sends no request.
     */
    public final void loadData() {
        String token = SettingUtil.getUserInfo(this).getUserToken();
        //判断是否登录
        if (TextUtils.isEmpty(token)){
            return;
        }
        try {

            ApiResponse request = new ApiResponse();
            request.put("pageno", pageNo);
            // The page size of 15 must match the size < 15 check in handleResponse, which decides
            // whether more pages exist.
            request.put("pagerows", 15);
            request.putString("token", token);
            request.putString("currentTime", GlobalUtil.getCurrentTime());
            if (recommendType == 1) {
                //配音达人
                HttpUtil.sendPostEncodeAndResultDecode(request.toParams(), "https://api.app.example/api/app/vshow/expertAuditList",
                        handler, 2, true, getRequestTag());
            } else if (recommendType == 0) {
                //高手作品
                HttpUtil.sendPostEncodeAndResultDecode(request.toParams(), "https://api.app.example/api/app/vshow/hotDubAuditList",
                        handler, 2, true, getRequestTag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initData() {
        readTypeFromIntent();
    }

    /**
     * 从intent中获取推荐类型参数
     */
    public final void readTypeFromIntent() {
        Intent intent = getIntent();
        if (intent != null){
            // A missing extra falls back to 0, the works recommendation.
            recommendType = intent.getIntExtra("type", 0);
        }
    }

    @Override
    public void initView() {
        loadingView = new PageLoadingView(this);
        ((FrameLayout) findViewById(R.id.framelayout)).addView(loadingView);
        loadingView.startLoading();

        recyclerView = (RecyclerView) findViewById(R.id.id_recycleview);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout17);
        refreshLayout.setFloatRefresh(true);
        // Pull-down refresh is switched off, so the list only grows through load-more.
        refreshLayout.setEnableRefresh(false);

        TextView tv_title = findViewById(R.id.tv_title);
        // For a type other than 0 or 1, the title keeps the layout's text.
        if (recommendType == 1){
            tv_title.setText("配音达人推荐");
        }else if (recommendType == 0){
            tv_title.setText("高手作品推荐");
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserRecommendListAdapter(this, recommendType);
        recyclerView.setAdapter(adapter);

    }


    /**
     * 设置监听类
     */
    public final void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            //进行下拉刷新时
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes handleResponse replace the adapter data instead of
                // appending to it.
                pageNo = 1;
                loadData();
            }

            //进行上拉加载时
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo is incremented before the request; a failure message or a non-success
                // code decrements it again.
                pageNo++;
                loadData();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // A reload after an error restarts from the first page.
                pageNo = 1;
                loadData();
            }
        });
    }


    public final void handleResponse(String response) {
        if (refreshLayout != null) {
            refreshLayout.finishLoadmore();
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())){
            List dataList;
            // A null data list is treated as empty, so size is 0 and the page-1 branch shows the
            // no-content view.
            if (apiResponse.getDataList() == null){
                dataList = new ArrayList<>();
            }else {
                dataList = apiResponse.getDataList();
            }
            int size = dataList.size();

            // On page 1, an empty result shows a no-content message chosen by type; otherwise the
            // loading overlay is removed and the data replaces what the adapter holds.
            if (pageNo == 1){
                if (dataList.size() == 0){
                    //显示页面无数据
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1,
                                recommendType == 0 ? getResources().getString(R.string.no_data_works_string) : getResources().getString(R.string.no_data_expert_string));
                    }
                }else {
                    removeLoadingView();

                    if (adapter != null) {
                        adapter.setData(dataList);
                    }
                }
            }else {
                // Later pages append only non-empty results.
                if (size > 0) {
                    if (adapter != null) {
                        adapter.addData(dataList);
                    }
                }
            }

            // A short page marks the end: 15 rows keep load-more enabled, while 7 rows or 0 rows
            // switch it off.
            if (size < 15){
                refreshLayout.setEnableLoadmore(false);
            }
        }else {
            // On a non-success code, pageNo is rolled back just as in the handler's failure case.
            if (pageNo > 1) {
                pageNo--;
            }
            if (loadingView != null){
                loadingView.setNetLoadError();
            }
        }
    }


    /**
     * 移除加载状态页面
     */
    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        if (loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.framelayout)).removeView(loadingView);
            // Clearing the field makes the null checks in handleResponse and the handler skip the
            // overlay afterwards.
            loadingView = null;
        }
    }
}
