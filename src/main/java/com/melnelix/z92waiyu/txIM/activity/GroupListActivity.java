/*
 * Shows groups of one type, taken from the intent, as a paged list with pull-to-refresh and
 * load-more. requestGroupList posts a page request, and messageHandler closes the matching refresh
 * or load-more indicator. handleGroupListResponse then builds or replaces the adapter data for
 * page 1 and appends for later pages. pageNo is shared by all these paths: it goes up before a
 * load-more request and back down when one fails, so the next attempt asks for the same page
 * again. A placeholder PageLoadingView covers the content until the first page with data arrives,
 * and is then removed for good.
 */
package com.melnelix.z92waiyu.txIM.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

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
import com.melnelix.z92waiyu.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.List;

import api.ApiResponse;

public class GroupListActivity extends BaseWhiteStatusActivity{

    // 意图参数key
    private static final String INTENT_TYPE_ID = "typeId";
    private static final String INTENT_TYPE_NAME = "typeName";

    // 视图组件
    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    // 数据相关
    public String typeId;
    public String typeName;
    /**
     * Page most recently requested, counted from 1.
     */
    public int pageNo;
    public GroupDiscoverAdapter adapter;

    // 消息处理
    private static final int MSG_ON_CONTENT_NULL = -1;
    private static final int MSG_NET_ERROR = 0;
    private static final int MSG_ON_LOAD_GROUP_LIST = 1;
    private static final int MSG_ON_LOAD_MORE_GROUP_LIST = 2;
    /**
     * Rows asked for per page. A reply with fewer rows than this turns load-more off.
     */
    private static final int PAGE_SIZE = 14;

    /**
     * 创建Intent的静态方法
     */
    public static Intent createIntent(Context context, String typeId, String typeName) {
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra(INTENT_TYPE_NAME, typeName);
        intent.putExtra(INTENT_TYPE_ID, typeId);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_list;
    }

    @Override
    public void initData() {
        initExtras();
    }

    @Override
    public void loadData() {
        pageNo = 1;
        requestGroupList(1);
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    /**
     * 绑定视图组件
     */
    public final void bindViews() {
        // 初始化加载视图
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.flContent)).addView(loadingView);

        // 设置标题
        ((TextView) findViewById(R.id.public_title_tv)).setText(typeName);

        // 初始化RecyclerView
        recyclerView = (RecyclerView) findViewById(2131297990);

        // 初始化刷新布局
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
    }

    /**
     * 设置监听器
     */
    public final void setListener() {
        // 刷新监听
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The counter goes up before the request. The failure paths in the handler and in
                // handleGroupListResponse take it back down.
                pageNo++;
                requestGroupList(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestGroupList(pageNo);
            }
        });

        // 重新加载点击监听
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload after a failure always starts again from page 1.
                pageNo = 1;
                requestGroupList(pageNo);
            }
        });
    }

    /**
     * 初始化Intent中的参数
     */
    public final void initExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            typeId = intent.getStringExtra(INTENT_TYPE_ID);
            typeName = intent.getStringExtra(INTENT_TYPE_NAME);
        }
    }

    /**
     * 请求群组列表数据
     */
    public final void requestGroupList(int page) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", page);
            apiResponse.putInt("pagerows", PAGE_SIZE);
            apiResponse.put("typeId", typeId);

            // Both branches hit the same endpoint with the same parameters. Only the message code
            // differs, and it tells the handler whether to replace the list or append to it.
            if (page == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(),
                        "https://api.example/api/app/group/squareGroupList",
                        messageHandler, MSG_ON_LOAD_GROUP_LIST, getRequestTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(),
                        "https://api.example/api/app/group/squareGroupList",
                        messageHandler, MSG_ON_LOAD_MORE_GROUP_LIST, getRequestTag());
            }
        } catch (Exception e) {
            // Exceptions are only printed, and no message reaches the handler for this request.
            e.printStackTrace();
        }
    }

    /**
     * 处理网络请求返回的群组列表数据
     */
    public final void handleGroupListResponse(String data, boolean isLoadMore) {
        ApiResponse apiResponse = new ApiResponse(data);

        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            // Raw List from the response, handed straight to the adapter.
            List groupList = apiResponse.getData();

            if (!isLoadMore) {
                // 首次加载或刷新
                if (groupList == null || groupList.size() == 0) {
                    // 显示无内容页面
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else if (adapter != null && groupList != null) {
                        adapter.setmData(groupList);
                    }
                    return;
                } else {
                    // 显示列表数据
                    if (adapter == null) {
                        adapter = new GroupDiscoverAdapter(this, groupList);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setmData(groupList);
                    }
                    hideLoadingView();
                }
            } else {
                // 加载更多
                if (groupList == null || groupList.size() == 0) {
                    ToastUtil.show(GroupListActivity.this, R.string.no_more_data);
                } else if (adapter != null) {
                    adapter.addAll(groupList);
                }
            }

            // A null payload stops here, before the load-more switches.
            if (groupList == null) {
                return;
            }

            // 控制加载更多状态
            refreshLayout.setEnableLoadmore(groupList.size() >= PAGE_SIZE);
            refreshLayout.setAutoLoadMore(groupList.size() >= PAGE_SIZE);
        } else {
            ToastUtil.show(this, R.string.request_fail);
            // Only a failed load-more winds the counter back, so the next load-more asks for the
            // same page.
            if (isLoadMore && pageNo > 1) {
                pageNo--;
            }
            hideLoadingView();
        }
    }

    /**
     * 关闭加载动画
     */
    public final void hideLoadingView() {
        // The null check makes repeat calls do nothing. Setting the field to null afterwards tells
        // later code, such as the empty-page branch above, that the placeholder is gone.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.flContent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    // 消息处理Handler
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_CONTENT_NULL:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case MSG_NET_ERROR:
                    ToastUtil.show(GroupListActivity.this, R.string.net_error_tip);
                    // Winds back the page counter that onLoadMore increased, but never below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    if (refreshLayout != null) {
                        // Both finishRefreshing() and finishLoadmore() are called because this code does not say whether a
                        // first-page or later-page request failed. Each load code calls only its
                        // own one.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;

                case MSG_ON_LOAD_GROUP_LIST:
                    if (refreshLayout != null) {
                        // The refresh indicator is closed before the reply is parsed, so it stops
                        // whatever the reply holds.
                        refreshLayout.finishRefreshing();
                    }
                    handleGroupListResponse(msg.obj.toString(), false);
                    break;

                case MSG_ON_LOAD_MORE_GROUP_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    handleGroupListResponse(msg.obj.toString(), true);
                    break;

                default:
                    break;
            }
        }
    };
}
