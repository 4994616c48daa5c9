/*
 * Shows a paged list of users who are either blocked from interaction or whose posts are hidden;
 * the "type" extra picks the title and both endpoints. requestBlackList and unblockUser post their
 * results to handler as what 1 (list) and 2 (removal), while -1 and 0 report failures. pageNo and
 * loadingMore are shared: a load-more raises pageNo before it requests, and any failure while
 * loadingMore is set lowers it again. Unblocking saves the row index in position so a successful
 * removal response can drop that row.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.melnelix.z92waiyu.show.adapter.InteractiveBlackListAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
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

/**
 * 黑名单列表/不看TA的动态列表
 **/
public class InteractiveBlackListActivity extends BaseWhiteStatusActivity {

    public RecyclerView recyclerView;

    public InteractiveBlackListAdapter adapter;

    public PageLoadingView loadingView;

    public TwinklingRefreshLayout refreshLayout;

    /**
     * "blackList" selects the blacklist endpoints and title, and any other value, including a null
     * extra from initData, selects the hidden-posts ones.
     */
    public String type = "blackList";

    /**
     * 1-based page index; each request asks for 20 rows.
     */
    public int pageNo = 1;

    /**
     * True while a load-more request is outstanding, so a failure can restore pageNo.
     */
    private boolean loadingMore = false;

    /**
     * Row index saved by showUnblockDialog and read when the removal response arrives.
     */
    public int position = 0;

    public static void start(Context context, String type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, InteractiveBlackListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Both refresh and load-more indicators are stopped before any message is handled, whatever
     * its outcome.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            switch (msg.what) {
                // A network error first undoes a pending load-more page increment, then passes
                // loadingView and arg1 to NetRequestFailManager.
                case -1:
                    // 网络请求异常反馈给页面
                    restorePageAfterFailedLoadMore();
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:// 失败
                    restorePageAfterFailedLoadMore();
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    //刷新列表数据
                    handleListResponse(msg.obj.toString());
                    break;
                case 2:
                    handleRemoveResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return 2131492897;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout container = (FrameLayout) findViewById(R.id.rl_data_root);
        container.addView(loadingView);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
        TextView titleView = findViewById(R.id.tv_title);
        if ("blackList".equals(type)) {
            titleView.setText("互动黑名单");
        } else {
            titleView.setText("不看TA的动态");
        }
        // Retrying from the error view restarts from page 1 and clears any load-more state.
        loadingView.setOnReLoadClickListener(() -> reloadFirstPage());
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request, and the flag lets a failure take that
                // step back.
                loadingMore = true;
                pageNo++;
                requestBlackList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh always restarts from page 1, so a later page's failure cannot
                // lower pageNo below it.
                loadingMore = false;
                pageNo = 1;
                requestBlackList();
            }
        });
    }

    @Override
    public void loadData() {
        requestBlackList();
    }

    /**
     * 请求黑名单列表
     */
    public final void requestBlackList() {
        // Sends token, current time, pageno and a page size of 20; the decoded reply comes back
        // through handler as what 1.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 20);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toPostBody(), "blackList".equals(type) ? "https://api.app.example/api/app/v2/user/blacklist" : "https://api.app.example/api/app/v2/dynamic/selectUserBlacklist", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理列表数据结果
     *
     * @param content 返回结果
     */
    public final void handleListResponse(String content) {
        // On success, page 1 replaces the adapter's data or creates the adapter, and later pages
        // are appended. The loading view is dismissed when there are rows, and otherwise shows
        // "暂无内容!".
        ApiResponse apiResponse = new ApiResponse(content);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            loadingMore = false;
            List list = apiResponse.getList();
            if (pageNo == 1) {
                if (list != null && !list.isEmpty()) {
                    dismissLoading();
                } else {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无内容!");
                    }
                }
                if (adapter == null) {
                    adapter = new InteractiveBlackListAdapter(this, list);
                    adapter.setEmptyView((list == null || list.isEmpty()));
                    // Row callbacks pass the user ID and row index on to the unblock confirmation.
                    adapter.setListener((userId, position) -> showUnblockDialog(userId, position));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 8)).drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setEmptyView((list == null || list.isEmpty()));
                    adapter.setmData(list);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
                dismissLoading();
            }
            // Load-more stays on only after a full page: 20 rows means another page may exist,
            // while 13 rows marks the last one. A null list leaves the settings as they were.
            if (list != null && refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= 20);
                refreshLayout.setAutoLoadMore(list.size() >= 20);
            }
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(apiResponse.getCode())) {
            // 登录已过期，请重新登录
            restorePageAfterFailedLoadMore();
            new LoginPopupWindow(this).show(recyclerView);
            dismissLoading();
        } else {
            restorePageAfterFailedLoadMore();
            ToastUtil.showLongToast(apiResponse.getMessage());
            dismissLoading();
        }
    }

    /**
     * 处理移除黑名单结果
     *
     * @param content 返回结果
     */
    public final void handleRemoveResponse(String content) {
        // On success, removes the row whose index showUnblockDialog stored in position.
        ApiResponse apiResponse = new ApiResponse(content);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            // 从列表中移除
            ToastUtil.showToast("操作成功!");
            if (adapter != null) {
                adapter.remove(position);
            }
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(apiResponse.getCode())) {
            // 登录已过期，请重新登录
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Stores the row index before asking, so the removal response knows which row to drop.
     */
    private void showUnblockDialog(String userId, int position) {
        this.position = position;
        GeneralUtils.showToastDialog(this, "", "确定解除该用户的黑名单状态?", "取消", "确定", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            unblockUser(userId);
        });
    }

    /**
     * 解除黑名单
     *
     * @param userId 用户ID
     */
    public final void unblockUser(String userId) {
        // Sends token, current time and the user ID to the endpoint chosen by type; the reply
        // comes back through handler as what 2.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("userId", userId);
            HttpUtil.sendPostEncode(apiResponse.toPostBody(), "blackList".equals(type) ? "https://api.app.example/api/app/v2/user/rmBlacklist" : "https://api.app.example/api/app/v2/dynamic/rmBlacklist", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadFirstPage() {
        loadingMore = false;
        pageNo = 1;
        requestBlackList();
    }

    /**
     * Only a load-more in flight is rolled back. For example, if loading page 3 fails, pageNo
     * returns to 2 and the next load-more asks for page 3 again.
     */
    private void restorePageAfterFailedLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            pageNo--;
        }
    }

    /**
     * Removes the loading view and nulls it, so later null-checked calls on loadingView are
     * skipped.
     */
    @SuppressLint("WrongConstant")
    public final void dismissLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.rl_data_root)).removeView(loadingView);
            loadingView = null;
        }
    }

}
