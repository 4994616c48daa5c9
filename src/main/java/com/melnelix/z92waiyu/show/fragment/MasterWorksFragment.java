/*
 * Shows a paged list of featured dub works, 14 rows per page, loaded when the fragment first
 * becomes visible, on pull-to-refresh, on load-more, or when the loading view's reload is tapped.
 * requestHotDubs posts the page in pageNo with handler as the reply target. handler stops the
 * refresh animations and passes a page body to applyDubList. applyDubList builds the adapter on
 * the first page, replaces its data on a later first page, and appends on later pages. A follow
 * tap in a row sends a follow request whose reply reaches handler as code 7 and flips that row's
 * follow state.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.show.adapter.MasterDubRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import app.net.ApiRequests;

import api.ApiResponse;

import listener.DubButtonClickListener;

/**
 * 大咖作品列表页
 */
public class MasterWorksFragment extends ViewPagerFragment {


    public RecyclerView recyclerView;

    public TwinklingRefreshLayout refreshLayout;

    public PageLoadingView loadingView;

    public MasterDubRcvAdapter adapter;

    /**
     * Adapter position of the row whose follow button was last tapped; the code-7 branch reads it
     * to find the map and the on-screen holder to update.
     */
    public int selectedPosition;


    /**
     * Handles replies: 1 carries a list page, 0 and -1 report failures, and 7 carries a follow
     * reply.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Both animations are ended before the code is checked, so no reply of any kind leaves
            // the layout spinning.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 1:
                    // A reply with no body shows a toast and leaves the list untouched.
                    if (msg.obj != null)
                        applyDubList(msg.obj.toString());
                    else ToastUtil.showToast(2131755510);
                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                case -1:
                    // Hands loadingView and arg1 to NetRequestFailManager; after the first page
                    // has been shown, hideLoadingView has set loadingView to null.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 7:
                    ApiResponse resp = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(resp.getCode())) {
                        // selectedPosition is set to the row tapped for this request before its
                        // reply is handled. The map is changed in place, so the adapter's data
                        // keeps the new state.
                        Map map = (Map) adapter.getData().get(selectedPosition);
                        String nowState = String.valueOf(map.get("isFollow"));
                        // isFollow toggles between "0" and "1"; any other stored value leaves the
                        // map unchanged.
                        if ("0".equals(nowState)) {
                            map.put("isFollow", "1");
                        } else if ("1".equals(nowState)) {
                            map.put("isFollow", "0");
                        }
                        // Returns null for a row that is not currently laid out, in which case
                        // only the map is updated.
                        RecyclerView.ViewHolder viewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                        if (viewHolderForAdapterPosition != null && viewHolderForAdapterPosition instanceof MasterDubRcvAdapter.ViewHolder) {
                            MasterDubRcvAdapter.ViewHolder viewHolder = (MasterDubRcvAdapter.ViewHolder) viewHolderForAdapterPosition;
                            if ("0".equals(nowState)) {
                                viewHolder.followButton.setText("+关注");
                                viewHolder.followButton.setBackgroundResource(2131230955);
                            } else if ("1".equals(nowState)) {
                                viewHolder.followButton.setText("已关注");
                                viewHolder.followButton.setBackgroundResource(2131230966);
                            }
                        }
                    } else if (ApiResponse.ERROR_CODE.equals(resp.getCode())) {
                        ToastUtil.show(getActivity(), 2131756232);
                    }
                    break;
            }
        }
    };

    /**
     * Page to request next: 1 on refresh or reload, and loadedPageNo + 1 on load-more.
     */
    public int pageNo = 1;

    /**
     * Last page that applyDubList accepted. Load-more counts from this value rather than from
     * pageNo, so a failed request for page 3 leaves this at 2, and the next load-more asks for
     * page 3 again.
     */
    private int loadedPageNo = 1;

    public final void initView(View rootView) {
        // The loading view is built in code and shown at once, so it covers the list until the
        // first page is applied or a failure is reported on it.
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_loading)).addView(loadingView);
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);
    }

    public final void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, after page 2 has loaded, this requests page 3.
                pageNo = loadedPageNo + 1;
                requestHotDubs();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestHotDubs();
            }

        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo = 1;
                requestHotDubs();
            }
        });
    }

    /**
     * 请求当前页的大咖作品数据
     */
    public final void requestHotDubs() {
        // Any exception while building or sending the request is only printed.
        try {
            UserInfo userInfo = SettingUtil.getUserInfo(getContext());
            ApiResponse resp = new ApiResponse();
            resp.putInt("pageno", pageNo);
            // Must match the 14 that applyDubList uses to decide whether another page may exist.
            resp.putInt("pagerows", 14);
            // The token is sent only when a user id is stored, so logged-out users get the list
            // without one.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserid())) {
                resp.putString("token", userInfo.getUserToken());
            }
            resp.putString("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(resp.build(), "https://api.dubshow.example/api/app/vshow/v2/selectHotDubList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 大咖作品列表
     *
     * @param dataStr
     */
    public final void applyDubList(String dataStr) {
        // Returns early when the fragment has no Context, because building the adapter and the
        // spacing needs one.
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(dataStr);
        if ("0000".equals(response.getCode())) {
            // Missing data becomes an empty list, so the empty-view and paging checks below still
            // work.
            List<Map<String, Object>> data = response.getData() == null ? new ArrayList<>() : response.getData();
            // Set only on a success code, so failed pages are not counted as loaded.
            loadedPageNo = pageNo;
            if (pageNo == 1) {
                if (this.adapter == null) {
                    this.adapter = new MasterDubRcvAdapter(getContext(), data);
                    this.adapter.setClickListener(new DubButtonClickListener() {
                        @Override
                        public void onClick(String userId, int position) {
                            // A user with no token gets the login popup, and no follow request is
                            // sent.
                            if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                                new LoginPopupWindow(getContext()).show(recyclerView);
                                return;
                            }
                            // Tapping the follow button on one's own work does nothing.
                            if (userId.equals(SettingUtil.getUserId())) {
                                return;
                            }
                            selectedPosition = position;
                            final int tappedPosition = position;
                            // The wrapper sets selectedPosition back to this tap's row before
                            // passing the reply on. If another row was tapped while the request
                            // was pending, the reply still updates the row it was sent for.
                            ApiRequests.focusUserDefault(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    selectedPosition = tappedPosition;
                                    handler.handleMessage(msg);
                                }
                            }, userId, 7);
                        }
                    });
                    this.recyclerView.setHasFixedSize(true);
                    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    // Adds 14 dp of spacing between rows, converted to pixels for the device.
                    this.recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14.0F), false, true));
                    this.recyclerView.setAdapter(this.adapter);
                    // An empty first page shows the no-content text on the loading view instead of
                    // removing it.
                    if (data.isEmpty() && loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无作品");
                    } else {
                        hideLoadingView();
                    }
                } else {
                    // A later refresh replaces the whole list with page 1.
                    adapter.setmData(data);
                    hideLoadingView();
                }
            } else {
                // Pages after the first are appended to the rows already shown.
                this.adapter.addAll(data);
                hideLoadingView();
            }
            if (refreshLayout != null) {
                // A full page of 14 or more rows enables further load-more. A short page, for
                // example 9 rows, turns off both load-more and auto load-more until a later reply
                // brings a full page.
                this.refreshLayout.setEnableLoadmore(data.size() >= 14);
                this.refreshLayout.setAutoLoadMore(data.size() >= 14);
            }
        } else {
            // A failure code puts the loading view into its error state, from which a reload tap
            // requests page 1. Once that view has been removed, a failure here shows nothing.
            if (loadingView != null) loadingView.setNetLoadError();
        }
    }

    /**
     * Stops, hides and detaches the loading view, then clears the field. Later calls do nothing,
     * and other code checks loadingView for null.
     */
    public final void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_loading)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so views and listeners are bound only once.
        if (rootView == null) {
            rootView = inflater.inflate(2131493218, container, false);
            initView(rootView);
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
            requestHotDubs();
            //将标记设置为false,表示之前已经加载过界面了，不用再次加载了
            firstLoad = false;
        }
    }
}
