/*
 * Shows the groups the user has created or joined as a list. initView places a loading overlay in
 * the title container and turns off pull-to-refresh. requestData posts the user token and current
 * time to the group endpoint. The handler receives the reply and passes it to
 * handleGroupsResponse. That method either fills the list and removes the overlay, or leaves the
 * overlay showing a no-content message. Tapping reload on the overlay sends the same request
 * again.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.Intent;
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
import com.melnelix.z92waiyu.txIM.adapter.MyGroupRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.List;

import api.ApiResponse;

/**
 * 我的群组Activity
 * 显示用户创建或加入的群组列表
 */
public class MyGroupActivity extends BaseWhiteStatusActivity {

    public RecyclerView recyclerView;
    public MyGroupRcvAdapter adapter;
    public TwinklingRefreshLayout refreshLayout;
    public FrameLayout container;
    public PageLoadingView loadingView;


    /**
     * The Handler is created while the activity is constructed, so it runs on that thread's
     * looper. what -1 hands arg1 to NetRequestFailManager along with the current overlay. what 0
     * only shows a toast. what 1 carries the response body in obj, which is turned into a string
     * before parsing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //网络请求失败
                    new NetRequestFailManager(getLoadingView(MyGroupActivity.this), msg.arg1);
                    break;
                case 0:
                    //无数据返回
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    //我的群组
                    dispatchGroupsResponse(MyGroupActivity.this, msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * 设置监听器
     */
    public final void setListener() {
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                reloadGroups(MyGroupActivity.this);
            }
        });
    }


    /**
     * 加载我的群组
     */
    public final void loadMyGroups() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());

            // The handler and 1 are passed so the reply arrives in the handler's case 1. The
            // request tag comes from the base activity.
            HttpUtil.sendPostEncodeAndResultDecode(
                    request.buildParams(),
                    "https://api.langapp.example/api/app/group/myGroups",
                    handler,
                    1,
                    true,
                    getRequestTag());
        } catch (Exception e) {
            // An exception while building the request is only printed, and the overlay is left as
            // it was.
            e.printStackTrace();
        }
    }


    /**
     * 处理群组响应数据
     * 
     * @param response 服务器返回的数据
     */
    public final void handleGroupsResponse(String response) {
        ApiResponse result = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(result.getStatus())) {
            List list = result.getList();
            // A null or empty list keeps the overlay and shows the no-content message in it. No
            // adapter is created in this case.
            if (list == null || list.size() == 0) {
                showNoContentView();
                return;
            }
            // The first successful response creates the adapter and sets up the RecyclerView.
            // Later responses, such as after a reload, only swap the data through setmData.
            if (adapter == null) {
                adapter = new MyGroupRcvAdapter(MyGroupActivity.this, list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(MyGroupActivity.this));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setmData(list);
            }
            hideLoadingView();
        } else {
            // On a non-success status a toast is shown and the overlay is still removed. On a
            // first load this leaves the list empty.
            ToastUtil.show(MyGroupActivity.this, 2131755510);
            hideLoadingView();
        }
    }

    /**
     * 显示无内容视图
     */
    private void showNoContentView() {
        if (loadingView != null) {
            loadingView.showNoContentView(true, -1, "暂未创建或加入群组!");
        }
    }

    /**
     * 隐藏加载视图
     */
    public final void hideLoadingView() {
        // The null check lets this run from both the response path and onDestroy. Nulling the
        // field turns any later call into a no-op.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            container.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public int getLayoutId() {
        return 2131493001;
    }

    @Override
    public void initView() {
        container = findViewById(R.id.container_title);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        container.addView(loadingView);

        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.refresh30);
        refreshLayout.setOverScrollTopShow(false);
        // Refresh and load-more are both disabled, so the list changes only through requestData or
        // reload.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        setRefreshLayout(refreshLayout);
        ((TextView) findViewById(R.id.tv_title)).setText("我的群组");
    }

    @Override
    public void initData() {
    }

    @Override
    public void requestData() {
        loadMyGroups();
    }

    /**
     * 销毁时清理资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
    }

    /**
     * These static helpers let the anonymous handler and listener reach the activity's members.
     */
    public static PageLoadingView getLoadingView(MyGroupActivity activity) {
        return activity.loadingView;
    }

    public static void reloadGroups(MyGroupActivity activity) {
        activity.loadMyGroups();
    }

    public static void dispatchGroupsResponse(MyGroupActivity activity, String response) {
        activity.handleGroupsResponse(response);
    }

    /**
     * 启动我的群组Activity
     * 
     * @param context 上下文
     */
    public static void launch(Context context) {
        // A null context returns without starting anything.
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MyGroupActivity.class));
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }
}
