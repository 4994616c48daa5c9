/*
 * Shows the dubs of one type in a two-column grid, 20 per page, with pull-to-refresh and load-more
 * from a TwinklingRefreshLayout. Loading starts when the page becomes visible: setUserVisibleHint
 * loads at once if typeId has been read and no adapter exists yet, and otherwise sets pendingLoad
 * so that onStart loads instead. Each request sends typeId to dubShowList, and the reply arrives
 * on messageHandler with what 1. pageNo is shared: refresh and reload reset it to 1, load-more
 * raises it, and the failure paths step it back.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.UserNewDubListRcvAdapter2;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class UserNewDubListChildFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public FrameLayout loadingContainer;
    public PageLoadingView loadingView;
    public UserNewDubListRcvAdapter2 adapter;
    public int pageNo = 1;
    /**
     * Set when the page became visible but could not load yet; onStart consumes it.
     */
    public boolean pendingLoad;

    /**
     * "-1" is the value before onCreate reads the arguments, and setUserVisibleHint treats it as
     * not ready; a missing argument key gives "".
     */
    public String typeId = "-1";

    /**
     * Every branch ends both the refresh and the load-more animations so that the layout never
     * stays stuck in a spinner.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleResponse(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The page that failed to load is rolled back, so the next load-more asks for
                    // it again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    hideLoadingView();
                    ToastUtil.showToast(R.string.toast_net_error);
                    break;
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // loadingView may already be null here if it was hidden earlier.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * typeId travels in the arguments and is read in onCreate.
     */
    public static UserNewDubListChildFragment newInstance(String typeId) {
        UserNewDubListChildFragment fragment = new UserNewDubListChildFragment();
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onActivityCreated, after initView has found refreshLayout.
     */
    public final void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request; the failure paths lower it again.
                pageNo++;
                requestList();
            }
        });
    }

    public final void refresh() {
        // The request is posted 300 ms later through messageHandler; onDestroy's
        // removeCallbacksAndMessages also cancels a delay that is still pending.
        pageNo = 1;
        if (messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestList();
                }
            }, 300);
        } else {
            requestList();
        }
    }

    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        loadingContainer = rootView.findViewById(R.id.content_view);
        refreshLayout.setFloatRefresh(true);
    }

    /**
     * pagerows 20 must stay equal to the 20 used in handleResponse to decide whether load-more
     * stays enabled.
     */
    public final void requestList() {
        try {
            ApiResponse jsonData = new ApiResponse();
            jsonData.put("typeId", typeId);
            jsonData.putInt("pageno", pageNo);
            jsonData.putInt("pagerows", 20);
            HttpUtil.sendPost(jsonData.toJsonString(), "https://service.example/api/app/vshow/dubShowList", messageHandler,
                    1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public final void handleResponse(String data) {
        // A response that arrives after the fragment has been detached is ignored.
        if (getContext() == null)
            return;

        ApiResponse resp = new ApiResponse(data);
        if (!"0000".equals(resp.getCode())) {
            ToastUtil.showToast(R.string.toast_error_code_tip);
            // A server error rolls back a load-more page and hides the loading view.
            if (pageNo > 1) {
                pageNo--;
            }
            hideLoadingView();
        } else {
            List<Map<String, Object>> list = resp.getList() == null ? new ArrayList<>() : resp.getList();
            if (pageNo == 1) {
                // The grid setup runs only when no adapter exists; onDestroyView nulls the
                // adapter, so a recreated view gets its own layout manager and decoration.
                if (adapter == null) {
                    adapter = new UserNewDubListRcvAdapter2(getContext(), list);
                    GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                    manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    // The 14dp gap is applied around the outer columns and after the last row as
                    // well as between items.
                    int spacing = DensityUtil.dip2px(getContext(), 14);
                    recyclerView.addItemDecoration(new GridItemDecoration(spacing).
                            drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                    if (list.isEmpty()) {
                        if (loadingView != null) {
                            // An empty first page turns the loading view into a "no works" message
                            // instead of removing it.
                            loadingView.showNoContentView(true, -1, "暂无作品");
                        } else {
                            hideLoadingView();
                        }
                    } else {
                        hideLoadingView();
                    }
                } else {
                    // On a refresh the data is replaced and the loading view is hidden even when
                    // the list is empty, so no empty message appears.
                    adapter.setmData(list);
                    hideLoadingView();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            // 没有更多数据了
            if (refreshLayout != null) {
                // Load-more stays on only after a full page: 20 rows keep it enabled and 7 rows
                // disable it; a refresh with fewer rows disables it too.
                refreshLayout.setEnableLoadmore(list.size() >= 20);
                refreshLayout.setAutoLoadMore(list.size() >= 20);
            }
        }
    }

    public final void showLoadingView() {
        if (getContext() == null)
            return;

        try {
            // Any existing loading view is removed first, so only one is ever attached; its reload
            // click restarts from page 1.
            hideLoadingView();
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingContainer.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    pageNo = 1;
                    requestList();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @SuppressLint("WrongConstant")
    public final void hideLoadingView() {
        if (getContext() == null)
            return;
        // Removes the view from loadingContainer and nulls the field, so later calls do nothing.
        if (loadingView != null) {
            loadingContainer.removeView(loadingView);
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRefreshLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeId = getArguments().getString("typeId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_dub_list, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next first page rebuild the grid on the new view.
        adapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handles a visibility change that came before the fragment was ready, or one that came
        // while an adapter already existed.
        if (pendingLoad) {
            pendingLoad = false;
            showLoadingView();
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            pendingLoad = true;
            // With typeId still "-1" or an adapter already present, only pendingLoad is set, and
            // onStart later reloads from page 1.
            if (!typeId.equals("-1") && adapter == null) {
                pendingLoad = false;
                showLoadingView();
                refresh();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
