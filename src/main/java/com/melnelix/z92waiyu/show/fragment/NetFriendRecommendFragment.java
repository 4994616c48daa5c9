/*
 * Shows user-recommended dubs in a two-column grid, 24 per page, loaded when the fragment first
 * becomes visible, on pull-to-refresh and on load-more. requestRecommendList posts the page in
 * pageNo with handler as the reply target. handler stops the refresh animations and passes a
 * successful reply to handleRecommendResult, which builds the grid on the first page, replaces its
 * data on a later first page, and appends on later pages. pageNo is advanced before a load-more
 * request and stepped back when the request or its reply fails, so the next attempt asks for the
 * same page again.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.NetFriendRecommendAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * 网友推荐
 */
public class NetFriendRecommendFragment extends ViewPagerFragment {

    public RecyclerView recyclerView;

    public TwinklingRefreshLayout refreshLayout;

    public NetFriendRecommendAdapter adapter;

    /**
     * -1 (network failure, as sent for showFail) is handled like 0. Any other code leaves the
     * refresh layout as it is.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // For example, a load-more that moved pageNo from 2 to 3 and then failed
                    // returns it to 2, so the next load-more asks for page 3 again. pageNo never
                    // drops below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Only code 1 carries a reply body to parse.
                    handleRecommendResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Page to request next: reset to 1 on refresh and raised by one on load-more.
     */
    public int pageNo = 1;

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public final void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo advances only once the adapter exists, so a load-more before the first
                // page has arrived requests page 1 again.
                if (adapter != null) {
                    pageNo++;
                }
                requestRecommendList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes handleRecommendResult replace the list instead of appending
                // to it.
                pageNo = 1;
                requestRecommendList();
            }
        });
    }

    /**
     * 请求网友推荐配音列表
     */
    public final void requestRecommendList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            String token = SettingUtil.getUserToken();
            // The token is added only when one is stored; without it the list is requested
            // anonymously.
            if (!TextUtils.isEmpty(token)) {
                apiResponse.putString("token", token);
            }
            apiResponse.putString("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            // Must match the 24 that handleRecommendResult uses to decide whether another page may
            // exist.
            apiResponse.putInt("pagerows", 24);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(), "https://api.dubshow.example/api/app/vshow/v2/userRecommendDubList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理推荐列表结果
     *
     * @param dataStr
     */
    public final void handleRecommendResult(String dataStr) {
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(dataStr);
        if ("0000".equals(response.getCode())) {
            // Missing data becomes an empty list, so the size check and append still work.
            List<Map<String, Object>> data = response.getData() == null ? new ArrayList<>() : response.getData();
            if (pageNo == 1) {
                if (this.adapter == null) {

                    this.adapter = new NetFriendRecommendAdapter(getContext(), data);
                    // Two columns, with span indices cached so the grid does not recompute them on
                    // each layout.
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    // Adds 14 dp of spacing, including the outer edges before the first column,
                    // after the last column and after the last row.
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14.0F)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                } else {
                    // A later refresh replaces the whole list with page 1.
                    adapter.setmData(data);
                }
            } else {
                // Pages after the first are appended to the current items.
                adapter.addAll(data);
            }
            // Fewer than 24 rows, for example 10 on page 3, marks the last page. Load-more and
            // auto load-more stay off until a later reply returns a full page.
            refreshLayout.setEnableLoadmore(data.size() >= 24);
            refreshLayout.setAutoLoadMore(data.size() >= 24);
        } else {
            // On a failure code the list stays as it was and only a toast is shown. pageNo is
            // stepped back so the same page is requested again.
            if (pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showToast(2131755510);
        }
    }

    public static NetFriendRecommendFragment newInstance() {
        // Takes no arguments; the fragment carries no bundle state.
        return new NetFriendRecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so views and listeners are bound only once.
        if (rootView == null) {
            rootView = inflater.inflate(2131493227, container, false);
            //手动绑定View
            bindViews(rootView);
            initListeners();
        }
        return rootView;
    }

    /**
     * 是否第一次加载该Fragment的boolean标记
     */
    public boolean firstLoad = true;

    /**
     * Fragment中的界面可见状态发生改变后会回调的方法
     * 即用户可见或者不可见时会调用的方法
     *
     * @param isVisible 当前Fragment中的布局界面对用户是否可见，true表示可见，false表示不可见。
     */
    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        //判断是否是第一次加载并且对用户是可见的，若果是第一次加载并且用户可见，
        //那么请求第一页数据
        if (firstLoad && isVisible) {
            requestRecommendList();
            //将标记设置为false,表示之前已经加载过界面了，不用再次加载了
            firstLoad = false;
        }
    }
}
