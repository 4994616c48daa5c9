/*
 * Shows the signed-in user's pendant purchase log as a paged list with pull-to-refresh and
 * load-more. requestRecords posts the current page number and a page size of 20. The reply comes
 * back through handler, which first stops both spinners and then branches on the message code. A
 * successful reply goes to handleRecordsResponse, which builds the adapter on the first page-1
 * reply, replaces its data on a refresh and appends on later pages. The page counter is shared
 * state: the refresh listener resets it to 1, load-more increments it and the handler steps it
 * back when a request fails.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.PendantExchangeRecordAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import api.ApiResponse;

public class MyPendantExchangeRecordActivity extends BaseWhiteStatusActivity {

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;//刷新用的控件
    public FrameLayout loadingContainer;//加载界面容器
    public PendantExchangeRecordAdapter adapter;//适配器
    public PageLoadingView loadingView;//加载界面
    /**
     * The 1-based page number sent as pageno.
     */
    public int page = 1;

    /**
     * Receives the outcome of requestRecords: code 1 carries the response body in obj, 0 is a
     * network exception and -1 is a failure whose code is in arg1.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null){
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            // For any code but 1, the requested page did not load, so the counter steps back, but
            // never below 1. For example, a failed load-more for page 3 leaves page at 2, so the
            // next load-more asks for page 3 again.
            if (msg.what != 1 && page > 1) page--;
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.net_exception);
                    break;
                case 1:
                    removeLoadingView();
                    handleRecordsResponse(msg.obj.toString());
                    break;
                case -1:
                    // Passes the failure code and the loading view to NetRequestFailManager. After
                    // the first success, loadingView has already been removed and set to null.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_pendant_exchange_record;
    }

    @Override
    public void initView() {

        recyclerView = findViewById(R.id.rv_record);
        refreshLayout = findViewById(R.id.rl_pendant_record);
        loadingContainer = findViewById(R.id.fl_load_container);

        // The placeholder covers the list until the first successful reply removes it. Its reload
        // button repeats the request with the current page.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        loadingContainer.addView(loadingView);
        loadingView.setOnReLoadClickListener(() -> requestRecords());
    }

    /**
     * 移除页面加载界面
     */
    @SuppressLint("WrongConstant")
    public final void removeLoadingView(){
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(LinearLayout.GONE);
            loadingContainer.removeView(loadingView);
            // Nulling the field means the call from onDestroy does nothing if the view was already
            // removed.
            loadingView = null;
        }
    }

    @Override
    public void afterInitView() {
        super.afterInitView();
        setListener();
    }

    @Override
    public void loadData() {
        requestRecords();
    }

    @Override
    public void initData() {
    }

    /**
     * Dereferences refreshLayout, so initView must have assigned the views first.
     */
    public final void setListener(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                requestRecords();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes handleRecordsResponse replace the adapter data
                // instead of appending to it.
                page = 1;
                requestRecords();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    public static void start(Context context){
        if(context == null) return;
        Intent intent = new Intent(context, MyPendantExchangeRecordActivity.class);
        context.startActivity(intent);
    }

    // region: 交互

    public final void requestRecords(){
        try{
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.putInt("pageno", page);//当前页
            request.putInt("pagerows", 20);//页面的行数(表示每页条数)
            String url = "https://api.langapp.example" + "/api/app/prop/decorate/selectUserFaceSurroundBuyLogs";
            // Message code 1 routes the reply to the handler's success branch.
            HttpUtil.sendPostEncode(request.buildParams(), url, handler,1, true, getRequestTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void handleRecordsResponse(String json){
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())){
            List list = response.getList();
            // A null list counts as zero rows, which turns load-more off below.
            int listSize = list == null ? 0 : list.size();
            if (page == 1){
                // The layout manager, the 4dp item spacing and the adapter are set up only once;
                // later page-1 replies just swap the data.
                if (adapter == null){
                    adapter = new PendantExchangeRecordAdapter(this, list);
                    //设置空布局
                    adapter.setEmptyView(true);
                    adapter.showBottomView(true);
                    //固定尺寸
                    recyclerView.setHasFixedSize(true);
                    //设置布局管理器
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 4))
                            .drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.setmData(list);
                }
            }else{
                //数据追加
                if (adapter != null) adapter.addAll(list);
            }
            // A full page of 20 rows means more may follow. For example, 20 rows keeps load-more
            // and auto-load on, while 13 rows turns both off. This 20 has to match pagerows in
            // requestRecords.
            refreshLayout.setEnableLoadmore(listSize >= 20);
            refreshLayout.setAutoLoadMore(listSize >= 20);
        }else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())){//未登录
            // A need-login code opens the login popup anchored on the list; any other code shows
            // the server's message.
            new LoginPopupWindow(this).show(recyclerView);
        }else{
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    // endregion
}
