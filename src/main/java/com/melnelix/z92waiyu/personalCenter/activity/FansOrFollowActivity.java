/*
 * Lists a user's follows or fans page by page from the fansList endpoint, with a follow button on
 * each row. Every request names a what code that comes back to the single Handler: 1 for the first
 * page, 2 for later pages, 7 for a follow result, and 0 and -1 for failures. The pageNo and
 * loading fields are shared by the refresh listener, requestPage and the handler, which rolls
 * pageNo back when a later page fails. The first non-empty page replaces the PageLoadingView
 * overlay with a RecyclerView adapter, and later pages append to it.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.adapter.FansOrFollowRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

import app.net.ApiRequests;

/**
 * 关注或者粉丝页面
 */

public class FansOrFollowActivity extends BaseWhiteStatusActivity {

    private Context context;
    private RecyclerView recyclerView;
    private String userId;
    private String listType;//类型（0代表 关注 1代表 粉丝）
    private TwinklingRefreshLayout refreshLayout;
    /**
     * True while a page request is pending. It stops onLoadMore and onRefresh from sending a
     * second one.
     */
    private boolean loading;
    private PageLoadingView loadingView;
    private FansOrFollowRcvAdapter adapter;
    private boolean isMyFans;//是否为我的粉丝

    /**
     * @param parentContext 上下文
     * @param userId        用户id
     * @param what          请求传递参数(0代表 关注 1代表 粉丝)
     * @param isMyFans      是否为我的粉丝
     */
    public static Intent newIntent(Context parentContext, String userId, String what, boolean isMyFans) {
        // These extra keys must match readIntentExtras. "what" becomes listType and is sent as the
        // request type.
        Intent intent = new Intent(parentContext, FansOrFollowActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("what", what);
        intent.putExtra("isMyFans", isMyFans);
        return intent;
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:// 下一页请求失败（关注失败也走这里）
                    // Undoes the increment made by onLoadMore so the same page is asked for again.
                    // A failure on page 3 returns pageNo to 2.
                    if (loading && pageNo > 1) {
                        pageNo--;
                    }
                    loading = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 1:// 获取第一页数据
                    handlePageResult(msg.obj.toString());
                    break;
                case 2:// 获取下一页数据
                    handlePageResult(msg.obj.toString());
                    break;
                case -1:// 网络请求失败
                    loading = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // msg.arg1 is passed on to NetRequestFailManager together with the loading
                    // overlay.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                //关注回调
                case 7:
                    // msg.arg1 is the row position given to focusUser, so on code 0000 only that
                    // row's follow state flips. An invalid token shows a tip and logs the user
                    // out. Any other code shows a retry toast.
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        if (adapter != null) {
                            adapter.toggleFollow(msg.arg1);
                        }
                    } else if(ApiResponse.CODE_TOKEN_INVALID.equals(apiResponse.getCode())){
                        ToastUtil.show(FansOrFollowActivity.this, R.string.common_token_out_tips);
                        LoginUtil.out();
                    }else {
                        ToastUtil.showToast("关注失败，请重试~");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void loadData() {
        // Starts at page 1. The overlay from bindViews keeps spinning until the reply arrives.
        pageNo = 1;
        requestPage(pageNo, listType);
    }

    private void reloadFirstPage() {
        pageNo = 1;
        requestPage(pageNo, listType);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        listType = intent.getStringExtra("what");
        isMyFans = intent.getBooleanExtra("isMyFans", false);
    }

    /**
     * 1-based page index. onLoadMore raises it before sending, and failures lower it again.
     */
    private int pageNo = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fans_or_follow;
    }

    @Override
    public void initData() {
        context = FansOrFollowActivity.this;
        // bindViews and requestPage read userId, listType and isMyFans, so these must be filled
        // first.
        readIntentExtras();
    }

    @Override
    public void initView() {
        bindViews();
    }

    /**
     * 关注用户
     * @param toFollowUserId 要关注用户id
     */
    private void followUser(String toFollowUserId, int position) {
        // A null or empty id means no one is logged in, so a login popup anchored to the list is
        // shown instead of a request. Following yourself is rejected locally. The request carries
        // what 7 and the position so the handler can flip the right row.
        String userid = SettingUtil.getUserInfo(context).getUserid();
        if (userid == null || "".equals(userid)) {
            ToastUtil.show(context, "你还没有登录，请先登录~");
            LoginPopupWindow loginPopFocus = new LoginPopupWindow(this);
            loginPopFocus.show(recyclerView);
            return;
        }
        if (toFollowUserId.equals(userid)) {
            ToastUtil.show("不必关注自己!");
            return;
        }
        ApiRequests.focusUser(handler, toFollowUserId, 7, position, getRequestTag());

    }

    private void requestPage(int pageNo, String what) {
        try {
            UserInfo userInfo = SettingUtil.getUserInfo(context);
            ApiResponse apiResponse = new ApiResponse();
            // For your own fans the token identifies the user and no userId is sent. Otherwise
            // userId selects whose list to load, and the token is added only when present.
            if (isMyFans) {//是否为我的粉
                apiResponse.putString("token", userInfo.getUserToken());
            } else {
                if (!TextUtils.isEmpty(userInfo.getUserToken())) {
                    apiResponse.putString("token", userInfo.getUserToken());
                }
                apiResponse.putString("userId", userId);
            }
            apiResponse.putString("type", what);
            apiResponse.putString("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            // 20 is the page size that handlePageResult compares against to decide whether more
            // pages follow.
            apiResponse.putInt("pagerows", 20);
            // Page 1 is answered with what 1 and later pages with what 2. Only the first-page call
            // passes the extra true flag.
            if (pageNo < 2) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),
                        "https://api.app.example/api/app/v2/user/fansList", handler,
                        1, true, getRequestTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),
                        "https://api.app.example/api/app/v2/user/fansList", handler,
                        2, getRequestTag());
            }
            // This is set only after the send returns. An exception leaves loading unchanged.
            // handlePageResult and the failure cases clear it.
            loading = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePageResult(String json) {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
        loading = false;
        ApiResponse apiResponse = new ApiResponse(json);
        // A code other than 0000 rolls pageNo back and shows the overlay's error state. The
        // overlay is null after the first successful page, so errors on later pages only roll
        // pageNo back.
        if (!"0000".equals(apiResponse.getCode())) {
            if (pageNo > 1) {
                pageNo--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            return;
        }

        // A null list counts as empty, so an empty first page shows the no-content view.
        List listData = apiResponse.getList() ==  null ? new ArrayList<>() : apiResponse.getList();
        int dataLength = listData.size();
        if (pageNo == 1) {
            if (dataLength == 0) {
                if (loadingView != null) {
                    loadingView.showNoContentView(true, R.mipmap.bg_default_empty_neterr, "暂无内容");
                }
            } else {
                removeLoadingView();
                // The adapter is created on the first non-empty first page only. Later first-page
                // results replace its data through setmData.
                if (adapter == null) {
                    // 关闭item变化动画
                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    adapter = new FansOrFollowRcvAdapter(context, listData);
                    recyclerView.setAdapter(adapter);
                    adapter.setFollowListener(new FansOrFollowRcvAdapter.FollowClickListener() {
                        @Override
                        public void onFollowClick(int position, String toFucusUserId) {
                            followUser(toFucusUserId, position);
                        }
                    });
                } else {
                    adapter.setmData(listData);
                }
                if(listData.size() < 20){
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        } else {
            if (dataLength > 0) {
                // Later pages append their rows, and an empty later page adds nothing.
                adapter.addAll(listData);
            }
        }
        // Load-more stays enabled only after a full page. A 20-row page keeps it on, while a 7-row
        // page turns it off and shows the bottom view.
        refreshLayout.setEnableLoadmore(dataLength >= 20);
        refreshLayout.setAutoLoadMore(dataLength >= 20);
        // 不足一页时显示底部视图
        if(adapter != null){
            adapter.showBottomView(dataLength < 20);
        }
    }

    private void bindViews() {
        // The overlay is added on top of the list inside rl_root and spins until removeLoadingView
        // takes it out.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        recyclerView = findViewById(R.id.fans_or_follow_list_rcv);
        refreshLayout = findViewById(R.id.refreshLayout_onlycourse);
        refreshLayout.setFloatRefresh(true);
        // 屏蔽下拉
        refreshLayout.setEnableRefresh(false);
        FrameLayout root = findViewById(R.id.rl_root);
        root.addView(loadingView);


        TextView tvCenter = findViewById(R.id.tv_center_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // listType "0" means follows and "1" means fans. Any other value leaves the title
        // unchanged.
        if (isMyFans) {
            if ("0".equals(listType)) {
                tvCenter.setText("我的关注");
            } else if ("1".equals(listType)) {
                tvCenter.setText("我的粉丝");
            }
        } else {
            if ("0".equals(listType)) {
                tvCenter.setText("TA的关注");
            } else if ("1".equals(listType)) {
                tvCenter.setText("TA的粉丝");
            }
        }

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {// 上拉、下拉
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The loading guard blocks overlapping requests. pageNo is raised before sending,
                // and the handler lowers it again on failure.
                if (!loading) {
                    pageNo++;
                    requestPage(pageNo, listType);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (!loading) {
                    pageNo = 1;// 表示请求第一页
                    requestPage(pageNo, listType);
                }
            }
        });
        // A retry from the overlay always restarts at page 1.
        loadingView.setOnReLoadClickListener(() -> reloadFirstPage());

    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        // Stops, hides and detaches the overlay, then nulls the field. Code that checks
        // loadingView for null then skips the overlay.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout root = findViewById(R.id.rl_root);
            root.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
