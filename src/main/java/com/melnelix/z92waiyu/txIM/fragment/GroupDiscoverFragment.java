/*
 * Shows a paged, pull-to-refresh list of groups from the server under a header with a search bar
 * and three category shortcuts. firstLoadPager adds a loading view and requests page 1. Each reply
 * is posted to the handler, which sends what 1 (page 1) and 3 (later pages) to handleGroupList and
 * steps pageNo back on the failure codes 0 and -1. pageNo is shared by all request paths:
 * load-more raises it before asking, while refresh and the retry button reset it to 1. The loading
 * view is created when needed, reused for the no-content state and dropped by hideLoading, which
 * nulls the field.
 */
package com.melnelix.z92waiyu.txIM.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.txIM.activity.GroupListActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupSearchActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

public class GroupDiscoverFragment extends BaseFragment implements View.OnClickListener {

    public LinearLayout interestLayout;
    public LinearLayout schoolLayout;
    public LinearLayout trainingLayout;
    public View headerView;

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public View rootView;
    public Context context;
    public GroupDiscoverAdapter adapter;
    public PageLoadingView loadingView;

    //页数
    public int pageNo;
    /**
     * Runs reply callbacks on the main thread; msg.what is the code handed to HttpUtil. Both
     * failure branches undo a load-more increment: if loading page 3 fails, pageNo drops back to
     * 2, so the next pull asks for page 3 again.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://网络请求失败处理
                    if (refreshLayout != null) {//刷新加载结束
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The guard keeps pageNo at 1 when a page-1 request fails, so it never reaches
                    // 0.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    // The error code travels in arg1; it is handed over with the current
                    // loadingView, which is null once hideLoading has run.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1://成功
                    if (refreshLayout != null) {//刷新加载结束
                        // Only the header spinner is finished because code 1 answers a page-1
                        // request; case 3 finishes the footer instead.
                        refreshLayout.finishRefreshing();
                    }
                    // false tells handleGroupList to replace the list rather than append to it.
                    handleGroupList(msg.obj.toString(),false);
                    break;
                case 0://失败
                    if (refreshLayout != null) {//刷新加载结束
                        refreshLayout.finishRefreshing();//头部刷新
                        refreshLayout.finishLoadmore();//尾部刷新
                    }
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    ToastUtil.show(context, 2131755843);
                    hideLoading();
                    break;
                case 3://网络获取更多的消息成功的数据
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    handleGroupList(msg.obj.toString(),true);
                    break;
            }
        }
    };

    public static GroupDiscoverFragment newInstance() {
        return new GroupDiscoverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so inflation and listener binding happen once.
        // initViews must run first because bindListeners uses the header layouts and refreshLayout
        // it assigns.
        if (rootView == null) {
            rootView = inflater.inflate(2131493206, container, false);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    @Override
    public boolean firstLoadPager() {
        //先显示加载页面
        loadingView = new PageLoadingView(context);
        //开始加载
        loadingView.startLoading();

        // Needs onCreateView to have built rootView and onAttach to have set context.
        FrameLayout view = rootView.findViewById(R.id.loading_container);
        view.addView(loadingView);

        // The retry button goes through reloadFirstPage, which also resets pageNo.
        loadingView.setOnReLoadClickListener(this::reloadFirstPage);

        pageNo = 1;
        requestGroupList(pageNo);
        return true;
    }

    private void reloadFirstPage() {
        pageNo = 1;
        requestGroupList(pageNo);
    }

    /**
     * 请求群列表
     *
     * @param pageNo
     */
    public final void requestGroupList(int pageNo) {
        try {
            ApiResponse response = new ApiResponse();
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("pageno", pageNo);//页数
            // handleGroupList compares each reply's size with this 14 to decide whether another
            // page exists, so the two numbers must change together.
            response.put("pagerows", 14);//每页记录数
            // Page 1 replies come back as code 1 and later pages as code 3, which is how the
            // handler tells replacement from appending.
            if (pageNo == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(response.toJsonString(), "https://api.app.example/api/app/group/squareGroupList", handler, 1, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(response.toJsonString(), "https://api.app.example/api/app/group/squareGroupList", handler, 3,  getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void bindListeners() {
        rootView.findViewById(R.id.search_layout).setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        trainingLayout.setOnClickListener(this);

        // Refresh and load-more both reuse requestGroupList; only the page number differs.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request is sent; the handler's failure branches and a failed
                // load-more reply lower it again.
                pageNo = pageNo + 1;
                requestGroupList(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh starts over at page 1, and its reply replaces everything the adapter
                // shows.
                pageNo = 1;
                requestGroupList(pageNo);
            }
        });
    }

    /**
     * A success reply is either page 1, which builds or refills the adapter, or a later page,
     * which is appended. Load-more then stays on only when the page was full: 14 rows keep it on,
     * while 9 rows mark the last page and turn it off.
     */
    public final void handleGroupList(String resultJson, boolean isLoadMore) {
        ApiResponse response = new ApiResponse(resultJson);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List list = response.getDataList();
            if (!isLoadMore) {
                // An empty page 1 shows the no-content view, clears old rows, turns load-more
                // off and returns early.
                if (list == null || list.size() == 0) {
                    if (loadingView == null) {
                        loadingView = new PageLoadingView(context);
                        loadingView.setOnReLoadClickListener(this::reloadFirstPage);
                        ((FrameLayout) rootView.findViewById(R.id.loading_container)).addView(loadingView);
                    }
                    //显示没有内容视图
                    loadingView.showNoContentView(true, -1, "");
                    if (adapter != null) {
                        adapter.setmData(new ArrayList());
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadmore(false);
                        refreshLayout.setAutoLoadMore(false);
                    }
                    return;
                }
                // On the first non-empty page the adapter is built, the header is attached and the
                // layout manager is set; later page-1 replies only swap the data.
                if (adapter == null) {
                    adapter = new GroupDiscoverAdapter(context, list);
                    adapter.setHeader(headerView);

                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.setmData(list);
                }
                //隐藏默认加载
                hideLoading();
            } else {
                // An empty later page shows a toast but keeps pageNo. Its size of 0 is below 14,
                // so the step below turns load-more off.
                if (list == null || list.size() == 0) {
                    ToastUtil.show(context, 2131755847);
                } else {
                    if (adapter != null) {
                        adapter.addAll(list);
                    }
                }
            }
            // A null list leaves the load-more settings as they were.
            if (list == null) return;
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= 14);
                refreshLayout.setAutoLoadMore(list.size() >= 14);
            }
        } else {
            // Only load-more failures step pageNo back; page 1 keeps pageNo at 1.
            if (isLoadMore && pageNo > 1) {
                pageNo = pageNo - 1;
            }
            ToastUtil.show(context, 2131755510);
            hideLoading();
        }
    }


    /**
     * Inflates the header separately; handleGroupList attaches it to the adapter. It uses context,
     * so onAttach must already have run.
     */
    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        //将刷新视图悬停在顶部
        refreshLayout.setFloatRefresh(true);

        headerView = View.inflate(context, 2131493267, null);

        interestLayout = headerView.findViewById(R.id.interest_layout);
        schoolLayout = headerView.findViewById(R.id.school_layout);
        trainingLayout = headerView.findViewById(R.id.training_layout);

        // The training tile's height is a third of the screen width, e.g. 1080 px gives 360 px.
        LayoutUtils.setLayoutHeight(headerView.findViewById(R.id.training), ScreenUtils.getScreenWidth() / 3);
    }

    /**
     * 隐藏等待页面
     */
    public final void hideLoading() {
        // Nulling the field lets handleGroupList and the handler check for a live loading view,
        // and makes the empty-page path build a fresh one.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);

            FrameLayout view = rootView.findViewById(R.id.loading_container);
            view.removeView(loadingView);

            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for building views, adapters, toasts and intents.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Each category shortcut opens GroupListActivity with a type string and its title; the
        // search bar opens GroupSearchActivity.
        switch (v.getId()) {
            case R.id.search_layout:
                startActivity(GroupSearchActivity.createIntent(context));
                break;
            case R.id.interest_layout:
                startActivity(GroupListActivity.createIntent(context,
                        "3", "兴趣交友"));
                break;
            case R.id.school_layout:
                startActivity(GroupListActivity.createIntent(context,
                        "1", "学校专区"));
                break;
            case R.id.training_layout:
                startActivity(GroupListActivity.createIntent(context,
                        "2", "培训机构"));
                break;
        }
    }
}
