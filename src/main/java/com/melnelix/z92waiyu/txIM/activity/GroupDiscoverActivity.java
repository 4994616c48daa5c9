/*
 * Shows a paged list of groups fetched from the server, with a header of category shortcuts, a
 * search entry and a create-group button. initView builds the views and then attaches listeners;
 * loadData, pull-to-refresh and the reload button request page 1, and load-more requests the next
 * page. Every server reply comes back through the Handler, keyed by what: 1 for a first page, 3
 * for a later page, 2 for the create-group check, and -1 or 0 for failures. pageNo is shared by
 * all of these: it is reset to 1 before a first-page request and incremented only when a later
 * page succeeds.
 */
package com.melnelix.z92waiyu.txIM.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import api.ApiResponse;

public class GroupDiscoverActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public RelativeLayout createGroupLayout;
    /**
     * Created when the activity is constructed, so it is bound to that thread's Looper. Each reply
     * is routed by what, and for each case only the refresh or load-more animation tied to that
     * request is stopped.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // It is not known which request failed, so both the refresh and the load-more
                // animations are stopped.
                case -1:
                    //请求失败(网络原因)
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(GroupDiscoverActivity.this, R.string.server_net_exception);
                    break;
                // A first-page reply only ends the pull-to-refresh animation; the list is then
                // built or replaced.
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    handleGroupListResponse(msg.obj.toString(), false);
                    break;
                // The create-group check does not involve the refresh layout, so no animation is
                // stopped.
                case 2:
                    handleQualifyResponse(msg.obj.toString());
                    break;
                case 3:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    handleGroupListResponse(msg.obj.toString(), true);
                    break;
            }
        }
    };
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public GroupDiscoverAdapter adapter;
    public int pageNo;
    public PageLoadingView loadingView;

    public View headerView;
    public LinearLayout interestLayout;
    public LinearLayout schoolLayout;
    public LinearLayout institutionLayout;
    public LinearLayout searchLayout;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GroupDiscoverActivity.class);
        return intent;
    }

    /**
     * Sends one page request with the current time, the page index and a fixed page size of 14.
     * Page 1 is answered as what=1 (with the extra true flag) and any later page as what=3. An
     * exception here is only printed, so no message is posted and a running refresh animation is
     * not stopped by this path.
     */
    public final void loadGroupPage(int pageIndex) {
        try {
            ApiResponse response = new ApiResponse();
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.putInt("pageno", pageIndex);
            // 14 must stay equal to the threshold in handleGroupListResponse that decides whether
            // more pages exist.
            response.putInt("pagerows", 14);//每次加载的数量
            if (pageIndex == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(response.toQueryString(), "https://api.demo-host.example/api/app/group/squareGroupList",
                        handler, 1, true, getRequestTag());
            } else
                HttpUtil.sendPostEncodeAndResultDecode(response.toQueryString(), "https://api.demo-host.example/api/app/group/squareGroupList",
                        handler, 3, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_discover;
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        pageNo = 1;
        loadGroupPage(pageNo);
    }

    public final void requestQualification() {
        // The token is checked locally first, so a user who is not logged in gets the login popup
        // without any request being sent.
        String token = SettingUtil.getUserInfo(GroupDiscoverActivity.this).getUserToken();
        if (token == null || "".equals(token)) {
            ToastUtil.show(this, "你还没有登录,请先登录~");
            new LoginPopupWindow(this).show(recyclerView);
            return;
        }
        try {
            ApiResponse response = new ApiResponse();
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("token", SettingUtil.getUserInfo(this).getUserToken());
            // The reply arrives as what=2 and is handled by handleQualifyResponse.
            HttpUtil.sendPostEncode(response.toQueryString(), "https://api.demo-host.example/api/app/group/insertQualified", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleQualifyResponse(String res) {
        // Replies can arrive after the user has left, so nothing is started or shown on a
        // finishing activity.
        if (isFinishing()) return;
        ApiResponse response = new ApiResponse(res);
        // Success opens the create-group screen; the not-logged-in code shows the login popup; any
        // other code shows the server's message in a dismiss-only dialog.
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            startActivity(GroupCreateActivity.newIntent(this));
        } else if (ApiResponse.NO_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.you_not_login);
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
            builder.setMessage(response.getMessage());
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * isLoadMore is false for what=1 and true for what=3. On a failure code a toast is shown and
     * the loading view is removed.
     */
    public final void handleGroupListResponse(String res, boolean isLoadMore) {
        if (isFinishing()) return;
        ApiResponse response = new ApiResponse(res);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List list = response.getList();
            if (!isLoadMore) {
                // An empty first page shows the no-content state and returns early, so the
                // load-more flags keep their old values and an adapter created earlier keeps its
                // old rows. If the loading view was already removed, nothing is shown.
                if (list == null || list.size() == 0) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "");
                    return;
                }
                // The adapter and layout manager are set up once, with the header attached; later
                // first pages only replace the adapter's data.
                if (adapter == null) {
                    adapter = new GroupDiscoverAdapter(this, list);
                    adapter.setHeader(headerView);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                hideLoading();
            } else {
                // The counter advances on any successful later-page reply, even an empty one. For
                // example, if pageNo is 2 and page 3 comes back empty, pageNo becomes 3 and the
                // no-more toast is shown.
                pageNo++;
                if (list == null || list.size() == 0) {
                    ToastUtil.show(this, R.string.no_more_message);
                } else {
                    if (adapter != null) adapter.addAll(list);
                }
            }
            if (list == null) return;
            if (refreshLayout != null) {
                // A full page suggests that more may follow. For example, 14 rows keeps load-more
                // and auto load-more enabled, while 9 rows turns both off.
                refreshLayout.setEnableLoadmore(list.size() >= 14);
                refreshLayout.setAutoLoadMore(list.size() >= 14);
            }

        } else {
            ToastUtil.show(GroupDiscoverActivity.this, R.string.data_load_failure);
            hideLoading();
        }
    }

    public final void bindViews() {
        // The loading view is placed over the container until the first non-empty page or a
        // failure code calls hideLoading.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout layout = findViewById(R.id.group_discover_container);
        layout.addView(loadingView);
        TextView tv = findViewById(R.id.title);
        tv.setText("群组广场");
        createGroupLayout = findViewById(R.id.layout_create);
        // The create-group label is built in code and added to the layout that receives the click
        // listener.
        TextView createGroupText = new TextView(this);
        createGroupText.setText("＋建群");
        createGroupText.setTextColor(getResources().getColor(R.color.white));
        createGroupText.setTextSize(16);
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(createGroupText);
        createGroupLayout.addView(ll);

        refreshLayout = findViewById(R.id.refreshLayout25);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
        recyclerView = findViewById(R.id.recyclerview88);

        searchLayout = findViewById(R.id.layout_search);
        // The header is inflated without a parent; it is only attached to the list when the
        // adapter is created.
        headerView = View.inflate(this, R.layout.item_activity_discover_header, null);
        interestLayout = headerView.findViewById(R.id.layout_interest);
        schoolLayout = headerView.findViewById(R.id.layout_school);
        institutionLayout = headerView.findViewById(R.id.layout_institution);
        View vRoot = headerView.findViewById(R.id.layout_content_head);
        int w = ScreenUtils.getScreenWidth();
        // The header content is one third of the screen width high, for example 360 px on a 1080
        // px wide screen.
        LayoutUtils.setLayoutHeight(vRoot, w / 3);
    }

    /**
     * loadingView is set to null after it is removed, so later calls do nothing and other code
     * must check it for null.
     */
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = findViewById(R.id.group_discover_container);
            layout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_create:
                requestQualification();
                break;
            case R.id.layout_interest:
                startActivity(GroupListActivity.createIntent(this, "3", "兴趣交友"));
                break;
            case R.id.layout_school:
                startActivity(GroupListActivity.createIntent(this, "1", "学校专区"));
                break;
            case R.id.layout_institution:
                startActivity(GroupListActivity.createIntent(this, "2", "培训机构"));
                break;
            case R.id.layout_search:
                startActivity(GroupSearchActivity.createIntent(this));
                break;
        }

    }

    /**
     * Uses fields that bindViews sets, so it must run after bindViews. The reload listener must be
     * set before the loading view is removed and set to null.
     */
    public final void setListener() {
        createGroupLayout.setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        institutionLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The next page is requested, and the page number advances only once its result
                // comes back as what=3.
                loadGroupPage(pageNo + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh starts again from page 1; its what=1 reply replaces the adapter data
                // instead of appending to it.
                pageNo = 1;
                loadGroupPage(pageNo);
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload after a failure also restarts from page 1.
                pageNo = 1;
                loadGroupPage(pageNo);
            }
        });
    }
}
