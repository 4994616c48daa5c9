/*
 * Shows a paged, pull-to-refresh list of dub videos, filtered by video name or user name according
 * to the launching intent. initData stores the extras, initView builds the views and a loading
 * overlay, and onLoadData requests page 1. Every server reply comes back through messageHandler,
 * keyed by its "what" code. Code 1 replaces the list and installs the refresh and load-more
 * listeners, code 2 appends a page, and code 7 toggles the follow flag of one row. Pages hold 14
 * rows, and load-more is turned on only when the latest reply filled a whole page.
 */
package com.melnelix.z92waiyu.show.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import adapter.UserDubAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ApiRequests;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class UserShowTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * The last page appended with a success code; refresh resets it to 1.
     */
    public int currentPage = 1;
    /**
     * Taken from the "pagenoall" field of the first-page reply.
     */
    public int totalPages;

    /**
     * The row whose follow request is pending; only one is held at a time.
     */
    public int followPosition;
    public String titleName;
    public String searchType;
    public String searchKeyword;
    public ListView listView;
    /**
     * Row maps from the server; the adapter, item clicks and follow toggles all use this same
     * list.
     */
    public List items;
    public PageLoadingView loadingView;
    public UserDubAdapter adapter;
    public TwinklingRefreshLayout refreshLayout;

    /**
     * Receives results from HttpUtil.sendPost and ApiRequests.focusUser. The message's "what" is
     * the code passed with each request.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msgs) {
            // Each reply ends both the refresh and load-more animations first, whether it
            // succeeded or not.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msgs.what) {
                case -1: // 网络请求失败
                    new NetRequestFailManager(loadingView, msgs.arg1);
                    break;
                case 1: // 首页数据
                    parseDubList(msgs.obj.toString());
                    break;
                case 2: // 加载更多数据
                    appendDubList(msgs.obj.toString());
                    break;
                case 7: // 关注结果
                    ApiResponse focusRes = new ApiResponse(msgs.obj.toString());
                    // "0000" is the success code, checked the same way in parseDubList and
                    // appendDubList.
                    if ("0000".equals(focusRes.getCode())) {
                        Map map = (Map) items.get(followPosition);
                        String isFollow = String.valueOf(map.get("isFollow"));
                        // Flips "0" to "1" and back. Any other value is left as it was but still
                        // triggers a redraw.
                        if("0".equals(isFollow)) map.put("isFollow", "1");
                        else if("1".equals(isFollow)) map.put("isFollow", "0");
                        items.set(followPosition,map);
                        adapter.notifyDataSetChanged();
                    } else if (ApiResponse.CODE_LOGIN_OUT.equals(focusRes.getCode())) {
                        ToastUtil.show(UserShowTimeActivity.this, R.string.userid_out);
                        LoginUtil.out();
                    } else {
                        ToastUtil.showToast("关注失败，请重试~");
                    }
                    break;
                case 0: // 请求失败
                    if (msgs.obj != null) {
                        LogUtil.e("failure=" + msgs.obj.toString());
                    }
                    ToastUtil.show(UserShowTimeActivity.this, R.string.get_net_failed);
                    break;
            }
        }
    };

    public static Intent newIntent(Context context, String searchChoice, String keyword, String name) {
        Intent intent = new Intent(context, UserShowTimeActivity.class);
        intent.putExtra("searchIden", searchChoice);
        intent.putExtra("searchName", keyword);
        intent.putExtra("TITLE_NAME", name);
        return intent;
    }

    /**
     * The position is saved before sending, so the code-7 reply can find the row to toggle.
     */
    private void requestFollow(String userid, int position) {
        followPosition = position;
        ApiRequests.focusUser(messageHandler, userid, 7, position, getRequestTag());
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        searchType = intent.getStringExtra("searchIden");
        searchKeyword = intent.getStringExtra("searchName");
        titleName = intent.getStringExtra("TITLE_NAME");
    }

    /**
     * requestWhat sets which handler branch gets the reply: 1 replaces the list, 2 appends to it.
     */
    public final void requestDubList(int pageNo, int requestWhat) {
        try {
            ApiResponse request = new ApiResponse();
            request.put("userId", SettingUtil.getUserInfo(getApplicationContext()).getUserid());
            request.putInt("pageno", pageNo);
            // Fixed page size of 14; the load-more checks compare against this same number.
            request.putInt("pagerows", 14);
            // Any searchType other than these two sends no filter field.
            if ("videoName".equals(searchType)) {
                request.put("videoName", searchKeyword);
            } else if ("userName".equals(searchType)) {
                request.put("userName", searchKeyword);
            }

            String url = "https://api.dubbing.example/api/app/vshow/dubShowList";
            String params = request.toParams();
            HttpUtil.sendPost(params, url, messageHandler, requestWhat,true,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for every first-page reply, from the initial load, a pull-to-refresh or a reload tap.
     * Each run replaces the listener, the list and the adapter.
     */
    public final void parseDubList(String resultData) {
        ApiResponse res = new ApiResponse(resultData);
        hideLoading();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with totalPages 3 and currentPage 3, the user gets a toast and
                // no request is sent.
                if (totalPages < currentPage + 1)// "已经是最后一页"
                {
                    ToastUtil.show(UserShowTimeActivity.this, R.string.no_more);
                    refreshLayout.finishLoadmore();
                } else {
                    // For example, with totalPages 3 and currentPage 2, page 3 is requested;
                    // currentPage moves on only when appendDubList gets a success reply.
                    requestDubList(currentPage + 1, 2);
                }

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting the page here means the next load-more after a refresh asks for page
                // 2.
                currentPage = 1;
                requestDubList(currentPage, 1);
            }
        });
        if ("0000".equals(res.getCode())) {
            // Cast straight to int, so the reply must carry a number under "pagenoall".
            totalPages = (int) res.getValue("pagenoall");
            items = res.getList();
            // The adapter's callback arguments go to requestFollow as the user id and the row
            // position.
            adapter = new UserDubAdapter(this, items);
            adapter.setListener((requestPosition, type)->{
                requestFollow(requestPosition,type);
            });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The clicked position indexes items directly to read its "dub_id".
                    String videoId = ((Map) items.get(arg2)).get("dub_id").toString();
                    startActivity(UserDubVideoDetailActivity.createIntent(UserShowTimeActivity.this, videoId));
                }
            });

            if(refreshLayout!=null){
                // For example, 14 rows turn load-more and auto-load on, while 9 rows turn them
                // off.
                refreshLayout.setEnableLoadmore(items.size() >= 14 ? true : false);
                refreshLayout.setAutoLoadMore(items.size() >= 14 ? true : false);
            }
        } else {
            ToastUtil.show(this, "获取配音列表失败，请重试~");
        }
    }

    /**
     * Handles code-2 replies that load the next page.
     */
    public final void appendDubList(String resultData) {
        ApiResponse res = new ApiResponse(resultData);
        if ("0000".equals(res.getCode())) {
            // Counts the page even when it comes back empty, so the next request moves past it.
            currentPage++;
            List itemsTemp = res.getList();
            if(itemsTemp != null && itemsTemp.size() != 0) {
                items.addAll(itemsTemp);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(this, R.string.empty_ok);
            }
            if(refreshLayout!=null){
                // A short or empty page stops further automatic loading until the next refresh.
                refreshLayout.setEnableLoadmore(itemsTemp != null && itemsTemp.size() >= 14 ? true : false);
                refreshLayout.setAutoLoadMore(itemsTemp != null && itemsTemp.size() >= 14 ? true : false);
            }

        } else {
            ToastUtil.show(this, "获取配音列表失败，请重试~");
        }
    }

    @SuppressLint("WrongConstant")
    public final void setupViews() {
        // The overlay covers fl_root until the first page arrives and hideLoading removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout frameLayout = findViewById(R.id.fl_root);
        frameLayout.addView(loadingView);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        RelativeLayout rlTitleBack = (RelativeLayout) findViewById(R.id.back_rl);
        tvTitle.setText(titleName);
        listView = (ListView) findViewById(R.id.lv_product);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout24);
        refreshLayout.setFloatRefresh(true);
        ImageView imageView = (ImageView) findViewById(R.id.edittext_clear);
        imageView.setOnClickListener(this);
        // 4 is View.INVISIBLE; passing the raw int is why WrongConstant is suppressed.
        imageView.setVisibility(4);
        rlTitleBack.setOnClickListener(this);
        findViewById(R.id.yy_search_rl).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.nthunit_tv);
        textView.setText("搜索你感兴趣的视频/用户");
        // Retry reloads page 1 through the same replace path as a refresh.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestDubList(1, 1);
            }
        });
    }

    /**
     * Later calls find loadingView null and do nothing, so only the first reply removes the
     * overlay.
     */
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = findViewById(R.id.fl_root);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yy_search_rl:
                startActivity(SearchVideoActivity.newIntent(this, 0));
                break;
            case R.id.back_rl:
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_time;
    }

    @Override
    public void onLoadData() {
        // currentPage is still 1 here, so this asks for the first page.
        requestDubList(currentPage, 1);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void initView() {
        setupViews();
    }
}
