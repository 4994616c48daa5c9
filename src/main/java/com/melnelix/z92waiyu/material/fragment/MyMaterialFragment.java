/*
 * Shows the signed-in user's own uploaded materials as a paged list with pull-to-refresh and
 * load-more. firstLoadPager places a loading view over the content and calls requestList, which
 * posts the current pageNo with 20 rows per page. The handler receives the reply as message code
 * 2, and handleResponse either replaces the list for page 1 or appends to it. Page state lives in
 * pageNo: refresh and the finish event reset it to 1, load-more increments it, and every failure
 * branch in the handler and in handleResponse steps it back when it is above 1, so the next
 * load-more asks for the same page. The loading view is removed and nulled once content arrives.
 */
package com.melnelix.z92waiyu.material.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.ActivityFinishEvent;
import com.melnelix.z92waiyu.material.adapter.MaterialProductionAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

/**
 * 我的素材
 */
@DubPageTrack
public class MyMaterialFragment extends BaseFragment {

    public View rootView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MaterialProductionAdapter adapter;
    public PageLoadingView loadingView;
    public int pageNo = 1;

    @Override
    public boolean firstLoadPager() {
        // Without a context no loading view can be built, so this returns false without sending
        // any request.
        if (getContext() == null) {
            return false;
        }

        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        FrameLayout contentLayout = rootView.findViewById(R.id.contentLayout);
        contentLayout.addView(loadingView);
        // Retrying from the loading view re-requests the current pageNo.
        loadingView.setOnReLoadClickListener(this::requestList);
        requestList();
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN) //指定在主线程处理, 默认在发送线程
    public void handleEvent(ActivityFinishEvent event) {
        // Only events of type 1 reload, and only when isLoad() is true; the list restarts from the
        // first page.
        if (event != null && event.getType() == 1 && isLoad()) {
            pageNo = 1;
            requestList();
        }
    }

    public final void requestList() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The 20 rows per page matches the threshold in handleResponse: a full page of 20
            // keeps load-more enabled.
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 20);
            // The 2 passed here is the message code that the handler treats as a response body;
            // codes 0 and -1 are its failure cases.
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing.example/api/app/element/selectUserElements", handler, 2, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void initView() {
        if (getContext() == null) {
            return;
        }
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(true);

        recyclerView = rootView.findViewById(R.id.recyclerView);
    }


    public final void handleResponse(String responseMsg) {
        if (getContext() == null) {
            return;
        }

        ApiResponse rep = new ApiResponse(responseMsg);
        if (ApiResponse.SUCCESS.equals(rep.getCode())) {
            //处理正确返回值
            List list = rep.getList();
            // A null list counts as zero items.
            int size = (list == null) ? 0 : list.size();
            if (pageNo == 1) {
                // An empty first page turns the loading view into an empty-state message; a
                // non-empty one removes the loading view.
                if (size == 0 && loadingView != null) {
                    loadingView.showNoContentView(true, -1, "你还没有上传素材，快去上传素材吧~");
                } else {
                    hideLoading();
                }
                // The adapter and RecyclerView are set up on the first successful page 1; later
                // page-1 results replace the data through setmData.
                if (adapter == null) {
                    adapter = new MaterialProductionAdapter(getContext(), list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6))
                            .drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);

                } else {
                    adapter.setmData(list);
                }
            } else if (adapter != null) {
                adapter.addAll(list);
            }

            // For example, 20 items keep load-more on, while 7 items mark the last page and switch
            // it off.
            refreshLayout.setEnableLoadmore(size >= 20);
            refreshLayout.setAutoLoadMore(size >= 20);
        } else if (ApiResponse.NEED_LOGIN.equals(rep.getCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
            popupWindow.show(recyclerView);
            // The page is rolled back so that a retry after logging in asks for the same page.
            if (pageNo > 1) {
                pageNo--;
            }
        } else {
            ToastUtil.showLongToast(rep.getMessage());
            if (pageNo > 1) {
                pageNo--;
            }
            // On any other error code the loading view is removed, even on page 1.
            hideLoading();
        }
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // The view is removed from the contentLayout that firstLoadPager added it to; nulling
            // the field turns later calls into no-ops.
            FrameLayout contentLayout = rootView.findViewById(R.id.contentLayout);
            contentLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the listeners attached only once; later calls reuse the
        // cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_material, container, false);
            initView();
            initRefreshListener();
        }
        return rootView;
    }

    public final void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more advances the page before requesting, and the failure branches undo
                // that increment.
                pageNo++;
                requestList();
            }


            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestList();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the refresh and the load-more indicators are finished for every message code,
            // so neither is left running.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.error_net_default);
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    break;
                case 2:
                    handleResponse(msg.obj.toString());
                    break;
                case -1:
                    // Code -1 hands the loading view and msg.arg1 to NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    break;
            }

        }
    };

    public static MyMaterialFragment newInstance() {
        return new MyMaterialFragment();
    }
}
