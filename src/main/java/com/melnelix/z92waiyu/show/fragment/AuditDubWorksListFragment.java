/*
 * Shows a two-column grid of dubbing works awaiting audit, fetched from the server 20 rows per
 * page. The first load happens the first time the fragment becomes visible, and it lays a
 * PageLoadingView over the flContent container. Pull-to-refresh resets pageNo to 1 and load-more
 * advances it, and both then call loadData. Replies come back through handler, which ends the
 * refresh animations and passes the body to handleResponse, which either replaces the adapter's
 * data or appends to it. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy, so in between an audit event can remove an item from the grid.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.DubHotAuditEvent;
import com.melnelix.z92waiyu.show.adapter.AuditDubWorksRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

/**
 * 类描述 审核列表: 精品佳配列表
 */

public class AuditDubWorksListFragment extends ViewPagerFragment {
    /**
     * Created on the first successful page-1 response and null until then, so the load-more and
     * event paths check it before use.
     */
    public AuditDubWorksRcvAdapter adapter;
    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Used for the empty state when the list turns out empty after the loading overlay has already
     * been removed.
     */
    public View emptyView;

    /**
     * Message codes handled here: 1 carries the response body in obj, 0 only ends the refresh and
     * load-more animations, and -1 passes arg1 to NetRequestFailManager along with the current
     * overlay.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The animations are stopped first, so a refresh still ends when
                    // handleResponse returns early because the fragment has no context.
                    handleResponse(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case -1:
                    // A failed load-more page will be requested again next time.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * 1-based page sent as pageno. The refresh listener resets it and load-more advances it before
     * each request, so it names the page in flight.
     */
    public int pageNo = 1;

    public static AuditDubWorksListFragment newInstance() {
        AuditDubWorksListFragment fragment = new AuditDubWorksListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared after the first visible load, so later visibility changes do not fetch again.
     */
    public boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation, view lookup and listener setup
        // happen only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_browser_task, container, false);
            initView(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        //第一次加载
        if (firstLoad && isVisible) {
            // The overlay is attached only when the view already exists, but loadData runs either
            // way; with no overlay, handleResponse falls back to emptyView.
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Retrying from the overlay requests the current pageNo again.
                loadingView.setOnReLoadClickListener(() -> loadData());
                ((FrameLayout) rootView.findViewById(R.id.flContent)).addView(loadingView);
            }
            loadData();
            firstLoad = false;
        }
    }

    public final void loadData() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.putInt("pageno",pageNo);
            params.putInt("pagerows",20);
            // The handler and the code 1 route the reply to the case that reads the body. An
            // exception while building the request is only printed, and the overlay stays as it
            // was.
            HttpUtil.sendPostEncode(params.toJsonString(), "https://api.dubbing.example/api/app/vshow/v2/selectUnauditHotDub", handler,1,true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rcyviewShowTask);
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);//越界时不显示顶部刷新布局
    }

    public final void handleResponse(String rsp){
        if (getContext() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(rsp);
        // A page is rendered only on a success code. A null data list is treated as empty so the
        // size checks below stay valid.
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())){
            List data;
            if (apiResponse.getData() == null) {
                data = new ArrayList<>();
            }else{
                data = apiResponse.getData();
            }
            if (pageNo == 1){
                // The grid, its 14dp spacing and the layout manager are set up once. Later page-1
                // replies, such as refreshes, only replace the adapter's data.
                if (adapter == null) {
                    adapter = new AuditDubWorksRcvAdapter(getContext(),data);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(), 14), true, false));
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(data);
                }
                // An empty first page shows the overlay's no-content state if the overlay still
                // exists, otherwise emptyView.
                if (data.size() == 0){
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }else {
                    emptyView.setVisibility(View.GONE);
                    removeLoadingView();
                }
            }else{
                if (adapter != null) {
                    adapter.addAll(data);
                }
            }
            // Paging stays on only while pages come back full: 20 rows keep load-more enabled,
            // while 7 rows mark the last page and turn it off.
            refreshLayout.setEnableLoadmore(data.size() >= 20);
            refreshLayout.setAutoLoadMore(data.size() >= 20);
        }else{
            // A failed load-more page will be requested again next time.
            if (pageNo > 1) {
                pageNo--;
            }
            // A relogin code shows the login prompt and removes the overlay. Any other error code
            // switches the overlay to its retry state.
            if (ApiResponse.CODE_RELOGIN.equals(apiResponse.getCode())) {
                ToastUtil.showToast(R.string.str_islogin);
                new LoginPopupWindow(getActivity()).show(recyclerView);
                removeLoadingView();
            } else {
                if (loadingView != null) {
                    loadingView.setNetLoadError();
                }
            }
        }
    }

    /**
     * Both callbacks change pageNo before calling loadData so the request carries the new page
     * number.
     */
    public final void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadData();
            }
        });
    }

    /**
     * Detaches the overlay from flContent and clears the field, which later tells handleResponse
     * that no overlay is present. It does nothing once the fragment's view is gone.
     */
    public final void removeLoadingView(){
        //移除失败页面布局
        if (loadingView != null && getView() != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout contentLayout = getView().findViewById(R.id.flContent);
            contentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubHotAuditEvent(DubHotAuditEvent event){
        if (adapter != null){
            adapter.remove(event.getPosition());
            if (adapter.getData().size() <= 0){
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so no events reach the
        // fragment after it is destroyed.
        super.onDestroy();
        removeLoadingView();
        EventBus.getDefault().unregister(this);
    }
}
