/*
 * Shows the visitor records the server returns for the stored user token as a paged list, with
 * today's and total visitor counts passed in through the launching Intent. createIntent nests a
 * Bundle under "data". initData reads the two counts from it, and initView writes them into the
 * header, so initData has to run before initView. loadData posts a request for the current page,
 * and the Handler hands a successful body to handleVisitorResponse, which builds, replaces or
 * extends the adapter. The shared page and hasMore fields drive the load-more listener: it
 * advances page, and a failed reply steps it back.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.MyVisitorAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class MyVisitorActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    //来访用户
    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MyVisitorAdapter adapter;
    /**
     * Handles messages for requests that pass this handler: what -1 is a failed request, 0 shows a
     * fixed toast, and 1 carries the response text in obj. Both refresh indicators are stopped
     * first, so the spinner ends whatever the outcome.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case -1://网络请求失败
                    // onLoadMore has already advanced the page, so stepping it back lets the next
                    // load-more retry the same page; page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.show(MyVisitorActivity.this, 2131755843);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    String result = msg.obj.toString();
                    handleVisitorResponse(result);
                    break;
            }
        }
    };
    /**
     * 1-based page number sent as pageno. Refresh resets it to 1, load-more raises it, and a
     * failed request lowers it again.
     */
    public int page = 1;
    /**
     * Set from the size of the last page received; false stops load-more from sending further
     * requests.
     */
    public boolean hasMore = true;
    public int todayVisitorCount = 0;
    public int totalVisitCount = 0;//总的来访数

    /**
     * Wraps the caller's bundle under the "data" key that readExtras reads. Only its
     * todayVisitorCount and allVisitCount ints are used.
     */
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyVisitorActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    @Override
    public int getLayoutId() {
        return 2131493007;
    }

    @Override
    public void initData() {
        readExtras();
    }

    /**
     * With no bundle, both counts keep their 0 defaults; a missing key also reads as 0.
     */
    public final void readExtras() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle == null) {
            return;
        }
        todayVisitorCount = bundle.getInt("todayVisitorCount", 0);
        totalVisitCount = bundle.getInt("allVisitCount", 0);
    }

    @Override
    public void loadData() {
        requestVisitorList();
    }

    /**
     * 请求来访用户列表
     */
    public final void requestVisitorList() {
        // Each request asks for 15 rows of the current page, and the reply arrives on handler with
        // what 1. An exception while building the request is only printed.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", page);
            apiResponse.putInt("pagerows", 15);

            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.app.example/api/app/v2/user/visitorList", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a success code, a null data list counts as empty. An empty first page keeps the loading
     * view, switches it to its no-content state and turns load-more off. Any other success removes
     * the loading view; page 1 then creates or refills the adapter, and later pages append. A
     * non-success code shows a toast, steps page back and also removes the loading view.
     */
    public final void handleVisitorResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> ls;
            if (response.getDataList() == null) {
                ls = new ArrayList<>();
            } else {
                ls = response.getDataList();
            }
            // Only the first page can trigger the no-content state. An empty later page falls
            // through, appends nothing and turns hasMore off.
            if (page == 1 && ls.size() == 0) {//显示无数据
                loadingView.showNoContentView(true, -1, "还没有访客记录~");
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setAutoLoadMore(false);
                }
                return;
            }
            hideLoadingView();
            if (page == 1) {//首次加载
                // The layout manager and the 14dp spacing decoration are installed only on this
                // first build; addItemDecoration adds another decoration on every call, so
                // repeating it would stack them.
                if (adapter == null) {//适配器为空，初次进入
                    adapter = new MyVisitorAdapter(this, ls);
                    recyclerView.setHasFixedSize(true);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14),
                            true,
                            false,
                            false));
                    recyclerView.setAdapter(adapter);
                } else {//重新加载
                    adapter.setmData(ls);
                }

            } else {//上拉加载
                if (adapter != null) {
                    adapter.addAll(ls);
                }
            }

            // A full page means more may follow: 15 rows keep load-more on, while 7 rows turn it
            // off.
            hasMore = (ls.size() >= 15);
            if(refreshLayout != null){
                refreshLayout.setEnableLoadmore(hasMore);
                refreshLayout.setAutoLoadMore(hasMore);
            }
        } else {
            ToastUtil.show(this, 2131755510);
            if (page > 1) {
                page--;
            }
            hideLoadingView();
        }
    }

    /**
     * Stops the animation, hides the view, detaches it from flLoading and drops the reference, so
     * later calls do nothing.
     */
    public final void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            //移除并停止动画
            ((FrameLayout) findViewById(R.id.flLoading)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void initView() {

        // The loading view is created in code and added to flLoading, where it spins until the
        // first reply is handled.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.flLoading)).addView(loadingView);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtTotalVisitor = (TextView) findViewById(R.id.txt_total_visitor);
        TextView txtTodayVisitor = (TextView) findViewById(R.id.txt_today_visitor);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout15);
        refreshLayout.setFloatRefresh(true);
        // Pull-down refresh is disabled here, so from the start the list only grows through
        // load-more.
        refreshLayout.setEnableRefresh(false);
        setRefreshLayout(refreshLayout);

        txtTitle.setText("新访客");
        // Uses the counts that readExtras stored, or 0 if none were passed.
        txtTotalVisitor.setText("总访客：" + totalVisitCount);
        txtTodayVisitor.setText("今日访客：" + todayVisitorCount);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.back_button:
                finish();
                break;
        }
    }

    /**
     * Dereferences loadingView and refreshLayout, so initView must have run first; it is reached
     * through initListeners. Retry from the loading view re-requests the current page.
     */
    public final void setListener() {

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestVisitorList();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    // Resetting to page 1 makes the reply replace the adapter data instead of
                    // appending to it.
                    page = 1;
                    requestVisitorList();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                try {
                    // When no more pages remain, the indicator closes at once and a toast is
                    // shown, so page never moves past the last page loaded.
                    if (hasMore) {
                        page++;
                        requestVisitorList();
                    } else {
                        refreshLayout.finishLoadmore();
                        ToastUtil.show(MyVisitorActivity.this, "没有更多访客记录了~");
                    }
                } catch (Exception e) {
                    refreshLayout.finishLoadmore();
                    e.printStackTrace();
                }
            }
        });

    }
}
