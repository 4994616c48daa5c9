/*
 * Shows a paged two-column grid of hot dubbing works that are not yet pinned, and lets the user
 * pin one. The first load starts when the fragment first becomes visible. After that,
 * pull-to-refresh resets pageNo to 1 and load-more advances it. Each request posts its reply to
 * handler, which sends list replies (what 1) to onListResult and pin replies (what 2) to
 * onTopResult. Tapping an item opens a video preview whose button leads to a confirmation dialog
 * and then the pin request, and the index saved at preview time decides which row a successful pin
 * removes.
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
import com.melnelix.z92waiyu.show.adapter.HotDubToTopRcvAdapter;
import com.melnelix.z92waiyu.show.model.PreviewUserInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class HotDubToTopListFragment extends ViewPagerFragment {
    /**
     * The what codes 1 and 2 are the ones loadList and requestTop pass to HttpUtil. The -1 and 0
     * cases only touch paging state and the refresh animations.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A failed load-more gives back its page number before the failure view is
                    // shown, so the next load-more asks for the same page again.
                    revertLoadMore();
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0: {
                    // refreshLayout is null until onCreateView runs, so a reply that arrives
                    // earlier only skips stopping the animations.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                }
                case 1: {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    onListResult(msg.obj.toString());
                    break;
                }
                case 2:
                    onTopResult(msg.obj.toString());
                    break;
            }
        }
    };

    public View emptyView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public HotDubToTopRcvAdapter adapter;

    /**
     * The 1-based page sent as pageno. onRefresh resets it to 1 and onLoadMore advances it before
     * the request is made.
     */
    public int pageNo = 1;
    /**
     * True only while a load-more request is outstanding. revertLoadMore uses it to know whether
     * pageNo was advanced and must be stepped back.
     */
    private boolean loadingMore;
    /**
     * The adapter index of the item last opened in showPreviewDialog. onTopResult removes this
     * index when a pin succeeds.
     */
    public int position;
    /**
     * Makes onFragmentVisibleChange add the loading overlay and send the first request once per
     * instance.
     */
    public boolean firstLoad = true;
    /**
     * A full-page overlay, created on first visibility and set to null by dismissLoading. While it
     * is non-null, empty and error states are shown on it instead of on emptyView.
     */
    public PageLoadingView loadingView;

    public static HotDubToTopListFragment newInstance() {
        HotDubToTopListFragment fragment = new HotDubToTopListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv_video);
        emptyView = view.findViewById(R.id.view_empty);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    /**
     * Reads the tapped item's fields, using empty strings for missing keys and false for a missing
     * isTop. The preview's bottom text and button selection depend on isTop, and its listener goes
     * to onTopConfirmed.
     */
    public final void showPreviewDialog(int position) {
        this.position = position;
        Map<String, Object> map = adapter.getData().get(position);
        String filePath = map.get("filePath") == null ? "" : map.get("filePath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String createId = map.get("createId") == null ? "" : map.get("createId").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        boolean isTop = map.get("isTop") != null && ((boolean) map.get("isTop"));

        PreviewUserInfo userInfo = new PreviewUserInfo(createId, headPicture, userName, levelIcon
                , signature, "");
        VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(), filePath, videoName, userInfo);
        if (isTop){
            videoPreviewView.setBottomViewText("您已置顶该作品");
            videoPreviewView.setBtnTextSelect(false);
        }else {
            videoPreviewView.setBottomViewText("置顶此作品");
            videoPreviewView.setBtnTextSelect(true);
        }
        videoPreviewView.setListener(() -> onTopConfirmed(dubId));
        videoPreviewView.initPlayView();
        videoPreviewView.startPreview(recyclerView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives the view, so a re-created view reuses the inflated layout and the
        // refresh listener is attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_dub_to_top, container, false);
            initView(rootView);
            initRefresh();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    private void onTopConfirmed(String dubId) {
        showTopConfirmDialog(dubId);
    }

    public final void showTopConfirmDialog(String dubId) {
        GeneralUtils.showToastDialog(getContext(), "", "确定置顶当前热门作品?",
                "取消", "确定", (dialog, which) -> {
                    dialog.dismiss();
                    requestTop(dubId);
                });
    }

    public final void requestTop(String dubId) {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("dubId", dubId);
            ToastUtil.showToast("正在请求，请稍等...");
            HttpUtil.sendPostEncode(response.build(), "https://api.dubbing.example/api/app/vshow/v2/userTopHotDub", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        // Only the first visible transition triggers a load. Later visibility changes rely on
        // pull-to-refresh.
        if (!firstLoad || !isVisible) {
            return;
        }
        // rootView can still be null if visibility is reported before onCreateView. The request is
        // sent anyway, and the reply then finds no overlay.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            // Retrying from the overlay reuses the current pageNo.
            loadingView.setOnReLoadClickListener(() -> loadList());
            ((FrameLayout) rootView.findViewById(R.id.fl_container)).addView(loadingView);
        }
        loadList();

        firstLoad = false;
    }

    public final void initRefresh() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadingMore = false;
                pageNo = 1;
                loadList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadingMore = true;
                pageNo += 1;
                loadList();
            }
        });
    }

    /**
     * Requests one page of 16 rows, and the reply is posted with what 1. The 16 must match the
     * threshold in onListResult that decides whether further pages are offered.
     */
    public final void loadList() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 16);
            HttpUtil.sendPostEncodeAndResultDecode(response.build(), "https://api.dubbing.example/api/app/vshow/v2/selectUntopHotDubList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early once the fragment has no Context, because building the adapter and the popups
     * needs one.
     */
    public final void onListResult(String resultJson) {
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(resultJson);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // A null data list is treated as an empty page.
            List<Map<String, Object>> list = response.getData() == null ? new ArrayList<>() : response.getData();
            loadingMore = false;
            // Page 1 replaces the list, creating the adapter, grid and spacing on the first reply.
            // Later pages append.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new HotDubToTopRcvAdapter(getContext(), list);
                    adapter.setListener(this::showPreviewDialog);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    // The decoration is added only when the adapter is first created, so later
                    // refreshes do not stack extra spacing.
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(), 14), true, false));
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // For an empty first page, the overlay shows the no-content message if it is still
                // up. Otherwise the inline emptyView is shown.
                if (list.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    dismissLoading();
                }
            } else if (adapter != null) {
                adapter.addAll(list);
            }
            // Load-more stays on only while pages come back full, and a short page counts as the
            // last. For example, 16 rows keeps it enabled, while 9 rows turns both load-more and
            // auto load-more off.
            refreshLayout.setEnableLoadmore(list.size() >= 16);
            refreshLayout.setAutoLoadMore(list.size() >= 16);
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            ToastUtil.showToast(R.string.not_login);
            revertLoadMore();
            new LoginPopupWindow(getActivity()).show(recyclerView);
            dismissLoading();
        } else {
            // Any other code undoes the page step and, if the overlay is still present, switches
            // it to its error state.
            revertLoadMore();
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Handles the pin reply. On success, the item at position is dropped from the grid, since this
     * list holds only works that are not pinned.
     */
    public final void onTopResult(String resultJson){
        ApiResponse response = new ApiResponse(resultJson);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            ToastUtil.showToast("置顶成功!");
            adapter.remove(position);
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        }else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    /**
     * Steps pageNo back only after a load-more, because a refresh has already set it to 1. For
     * example, if loading page 3 fails it returns to 2, and the next pull asks for 3 again.
     */
    private void revertLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            pageNo -= 1;
        }
    }

    /**
     * Needs getView() to find the container. Once the view is gone the overlay is left in place
     * and the reference is kept.
     */
    public final void dismissLoading() {
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_container)).removeView(loadingView);
            loadingView = null;
        }
    }
}
