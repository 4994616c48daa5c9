/*
 * Shows one month bucket of past hot dubs as a two-column grid with pull-to-refresh and load-more,
 * loaded lazily when the page becomes visible. The month index comes from newInstance arguments;
 * setUserVisibleHint loads at once when it is known, or sets pendingLoad so onStart does it, and
 * both paths show a loading overlay and request page 1 after 300 ms. requestPastDubList posts
 * pageNo with 20 rows; the handler hands replies to onListResponse, which builds, replaces or
 * extends the adapter by page and enables load-more only after a full page. Failures roll pageNo
 * back.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.NetFriendRecommendAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * 描述  热配-往昔热配-一个月-一年
 *
 */
public class PastDubHostChildFragment extends BaseFragment {

    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Stays -1 until onCreate reads the arguments; setUserVisibleHint will not request while it is
     * -1.
     */
    public int monthIden = -1;
    public int pageNo = 1;
    public NetFriendRecommendAdapter adapter;
    public FrameLayout container;
    public PageLoadingView loadingView;
    /**
     * Set when the page became visible before the month index was known; onStart then performs the
     * first load.
     */
    public boolean pendingLoad;
    /**
     * requestPastDubList passes 1 as the message code, so case 1 carries the reply body in
     * msg.obj; -1 and 0 are the other codes handled here.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Undo the pageNo++ from onLoadMore so the next load-more asks for the same
                    // page, e.g. a failed page 4 leaves pageNo at 3.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // The overlay, if still present, goes to the failure manager with the error
                    // code from arg1.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (refreshLayout != null) {
                        // finishRefreshing() and finishLoadmore() run on the refresh layout
                        // before either a failure or a response is handled.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Here the overlay is removed outright and only a toast reports the failure.
                    removeLoadingView();
                    ToastUtil.showToast(R.string.noNetWork);
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    onListResponse(msg.obj.toString());
                    break;
                default:break;
            }
        }
    };

    public PastDubHostChildFragment() {}

    /**
     * The month index travels in the arguments, which the fragment keeps when it is recreated.
     */
    public static PastDubHostChildFragment newInstance(int monthIden){
        PastDubHostChildFragment fragment = new PastDubHostChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("monthIden", monthIden);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 1 when the bundle lacks the key; with no bundle at all monthIden stays
            // -1.
            monthIden = getArguments().getInt("monthIden", 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_dub_host_child, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here, after onCreateView has found refreshLayout.
        initRefreshListener();
    }

    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv);
        refreshLayout = rootView.findViewById(R.id.trl);
        container = rootView.findViewById(R.id.fl_othersVideo_pageContainer);
        refreshLayout.setFloatRefresh(true);
    }

    public final void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advance before requesting; the failure branches lower it again.
                pageNo++;
                requestPastDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts at page 1, which onListResponse treats as replacing the
                // adapter data.
                pageNo = 1;
                requestPastDubList();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Deferred first load from setUserVisibleHint, run once and then cleared.
        if (pendingLoad) {
            pendingLoad = false;
            showLoadingView();
            pageNo = 1;
            if (handler != null) {
                // The request is sent 300 ms after the overlay has been added.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPastDubList();
                    }
                }, 300);
            } else {
                requestPastDubList();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A load is owed whenever no adapter exists yet; the flag is cleared below if the load
            // can start now.
            pendingLoad = adapter == null;
            // monthIden is still -1 when this hint arrives before onCreate has read the arguments;
            // the load then waits for onStart.
            if (monthIden != -1 && adapter == null) {
                pendingLoad = false;
                showLoadingView();
                pageNo = 1;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPastDubList();
                        }
                    }, 300);
                } else {
                    requestPastDubList();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 往期热配
     */
    public final void requestPastDubList() {
        // Sends the month filter, the current time, pageNo and 20 rows, plus the token only when
        // one is stored; if building or sending throws, the overlay is removed so the page is not
        // left loading.
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            }
            response.put("dateIden", "month");
            response.put("monthIden", monthIden);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.add("pageno", pageNo);
            response.add("PAGE_ROWS", 20);
            HttpUtil.sendPostEncodeAndResultDecode(response.toParams(),
                    "https://api.app.example/api/app/vshow/v2/pastHotDubList",
                    handler, 1, true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            removeLoadingView();
        }
    }

    public final void onListResponse(String resultStr) {
        // A reply that arrives after detach is dropped.
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(resultStr);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            if (list == null){
                list = new ArrayList<>();
            }
            // Page 1 means a first load or a refresh; later pages append.
            if (pageNo == 1) {
                // First load for this view: the adapter is built from the page list and set on a
                // two-column grid with 14 dp gaps that include the outer edges; the decoration is
                // added only here, once per adapter.
                if (adapter == null) {
                    adapter = new NetFriendRecommendAdapter(getContext(), list);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
                    layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                    // An empty first page turns the overlay into the no-content view instead of
                    // removing it.
                    if (list.isEmpty()) {
                        if (loadingView != null) {
                            loadingView.showNoContentView(true, -1, "暂无作品");
                        }else{
                            removeLoadingView();
                        }
                    }else{
                        removeLoadingView();
                    }
                } else {
                    if (adapter != null) {
                        // Refresh replaces the adapter's data with the new page.
                        adapter.setmData(list);
                    }
                    removeLoadingView();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // Load-more stays on only after a full page: 20 items keep it on, 12 turn it off.
                refreshLayout.setEnableLoadmore(list.size() >= 20);
                refreshLayout.setAutoLoadMore(list.size() >= 20);
            }
        } else {
            // A non-success code rolls back the page step like a network failure and clears the
            // overlay.
            ToastUtil.showToast(R.string.dataException);
            if (pageNo > 1) {
                pageNo--;
            }
            removeLoadingView();
        }
    }

    /**
     * Adds a fresh overlay to the container whose reload click restarts from page 1; any exception
     * during setup is only logged.
     */
    public final void showLoadingView() {
        if (getContext() == null) {
            return;
        }
        try {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            container.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    pageNo = 1;
                    requestPastDubList();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        // Skipped when detached, in which case loadingView keeps its value.
        if (getContext() == null) {
            return;
        }
        // Nulling the field makes later calls do nothing.
        if (loadingView != null) {
            container.removeView(loadingView);
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next visible pass treat the page as unloaded and rebuild
        // it against the new view.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        if (handler != null) {
            // Drops the delayed first-load request and any undelivered replies so none of them run
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
