/*
 * Shows a paged list of integral records or integral usage inside a pager page, fetching 15 rows
 * per page from one of two endpoints chosen by the type argument. The first fetch starts the first
 * time the page becomes visible. The request is sent with messageHandler and the code 1; the
 * handler stops the refresh and load-more indicators and passes a code-1 body to handleResponse.
 * pageNo is shared state: pull-to-refresh resets it to 1, load-more increments it, and
 * handleResponse uses it to choose between replacing and appending rows. A loading overlay covers
 * the list until the first non-empty page arrives, then is removed and nulled.
 */
package com.melnelix.z92waiyu.personalCenter.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.adapter.IntegralDetailRcvAdapter;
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

import api.ApiResponse;

public class IntegralDetailFragment extends ViewPagerFragment {

    /**
     * Set from the "type" argument in onCreate; it selects the endpoint and is also passed to the
     * adapter.
     */
    public int integralType; // 0: integral records, 1: integral usage

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public IntegralDetailRcvAdapter adapter;
    public PageLoadingView loadingView;

    /**
     * Code -1 hands arg1 and the overlay to NetRequestFailManager. Codes 0 and 1 both stop the
     * indicators so the layout does not keep spinning, and only code 1 parses msg.obj as a
     * response body.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * pageNo is 1-based. needLoad makes the visibility-triggered fetch happen once.
     */
    public int pageNo = 1;
    public boolean needLoad = true;

    /**
     * The type travels in the arguments Bundle and is read back in onCreate, defaulting to 0.
     */
    public static IntegralDetailFragment newInstance(int type) {
        IntegralDetailFragment f = new IntegralDetailFragment();
        Bundle arg = new Bundle();
        arg.putInt("type", type);
        f.setArguments(arg);
        return f;
    }

    /**
     * Any exception here is printed and swallowed, so no message reaches the handler and the
     * indicators and overlay keep their current state.
     */
    public final void loadIntegralData() {
        try {
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserToken());
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            request.putIntParam("pageno", pageNo);
            // The page size must match the 15-row threshold in handleResponse that decides whether
            // more pages exist.
            request.putIntParam("pagerows", 15);
            String url = (integralType == 0 ? "https://api.app.example/api/app/integral/selectIntegralInfo" :
                    "https://api.app.example/api/app/integral/selectIntegralUse");
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(), url, messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleResponse(String responseStr) {
        // Returns early if the fragment is no longer attached, since the adapter and layout
        // manager need a Context.
        if (null == getContext())
            return;
        ApiResponse response = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            // A null list is treated as empty so the size checks below still work.
            List data = response.getList() == null ? new ArrayList<>() : response.getList();
            // Page 1 means a first load or a refresh, so its rows replace the data. The adapter
            // and RecyclerView are wired only on the first call.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new IntegralDetailRcvAdapter(getContext(), data, integralType);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                } else {
                    if (adapter != null) {
                        adapter.setmData(data);
                    }
                }
                // An empty first page keeps the overlay and shows its no-content message instead
                // of removing it.
                if (data.size() == 0) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                } else {
                    removeLoadingView();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(data);
                }
            }


            // A full page suggests more rows may follow. For example, 15 rows enables load-more,
            // while 9 rows disables it, so pageNo is not advanced past the last page.
            refreshLayout.setEnableLoadmore(data.size() >= 15);
            refreshLayout.setAutoLoadMore(data.size() >= 15);
        } else if (ApiResponse.TOKEN_EXPIRED.equals(response.getStatus())) {
            ToastUtil.showToast(R.string.token_loss);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            removeLoadingView();
        } else {
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    /**
     * The overlay is added to fl_container above the list and starts animating before any request
     * is made.
     */
    public final void initView(View root) {
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        FrameLayout flContainer = root.findViewById(R.id.fl_container);
        flContainer.addView(loadingView);
        recyclerView = root.findViewById(R.id.rcv);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public final void setListeners() {
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadIntegralData();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo += 1;
                loadIntegralData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes handleResponse replace rather than append.
                pageNo = 1;
                loadIntegralData();
            }
        });
    }

    /**
     * Needs the root view to reach the container. Nulling the field makes later calls do nothing
     * and makes the other null checks skip the overlay.
     */
    public final void removeLoadingView() {
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) (getView().findViewById(R.id.fl_container))).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            integralType = getArguments().getInt("type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, so view setup and listener registration run once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_integral_detail, container, false);
            initView(rootView);
            setListeners();
        }
        return rootView;
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // needLoad is cleared after the first fetch, so later visibility changes do not refetch.
        if (needLoad && isVisible) {
            loadIntegralData();
            needLoad = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay if it is still attached and the view exists.
        removeLoadingView();
    }

}
