/*
 * Shows one paged ranking list in a two-column grid, with a follow button on each item; the
 * ranking depends on the showType given to newInstance. The first load runs on the first visible
 * change, and pull-to-refresh reloads from page 1. Both go through requestData, and the reply
 * arrives at handler with what 1 and goes to onListResponse, which builds the adapter the first
 * time and replaces its data after that. A follow tap stores followPosition and sends a follow
 * request. The reply to that request (what 7) flips isFollow in that item's map and updates the
 * button if the item is on screen. rootView is inflated once and reused.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.MasterRankRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import listener.DubButtonClickListener;

import app.net.ApiRequests;

/**
 * 大神榜小编推荐和月活跃达人
 */
public class MasterRankFragment extends ViewPagerFragment {

    public RecyclerView recyclerView;
    public TextView emptyView;
    public TwinklingRefreshLayout refreshLayout;
    public MasterRankRcvAdapter adapter;

    /**
     * Defaults to 2 when no arguments are set; onCreate replaces it with the value from the
     * arguments.
     */
    public int showType = 2;
    public int pageNo = 1;
    /**
     * Shared by the click listener and the what 7 reply, and only one position is held: a second
     * tap before the reply arrives overwrites it.
     */
    public int followPosition;

    /**
     * Putting showType in the arguments bundle lets onCreate read it back, including when the
     * fragment is recreated.
     */
    public static MasterRankFragment newInstance(int showType) {
        Bundle args = new Bundle();
        args.putInt("showType", showType);
        MasterRankFragment fragment = new MasterRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both the refresh and load-more indicators are stopped before the failure toast,
                // so neither keeps spinning.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.req_failure);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    onListResponse(msg.obj.toString());
                    break;
                // 7 is the code passed to ApiRequests.focusUserDefault in the click listener.
                case 7:
                    ApiResponse followResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(followResponse.getCode())) {
                        Map<String, Object> map = (Map<String, Object>) adapter.getData().get(followPosition);
                        // String.valueOf compares the value as text whether it is stored as a
                        // number or a string. A missing value becomes "null", matches neither
                        // branch, and leaves the map unchanged.
                        String isFollow = String.valueOf(map.get("isFollow"));
                        if ("0".equals(isFollow)) {
                            map.put("isFollow", "1");
                        } else if ("1".equals(isFollow)) {
                            map.put("isFollow", "0");
                        }
                        // A holder is only found if the item is currently laid out; otherwise only
                        // the map changes.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(followPosition);
                        if (viewHolder != null && viewHolder instanceof MasterRankRcvAdapter.ViewHolder) {
                            MasterRankRcvAdapter.ViewHolder itemViewHolder = (MasterRankRcvAdapter.ViewHolder) viewHolder;
                            if ("0".equals(isFollow)) {
                                itemViewHolder.followButton.setText("+关注");
                                itemViewHolder.followButton.setBackgroundResource(R.drawable.btn_new_shape);
                            } else if ("1".equals(isFollow)) {
                                itemViewHolder.followButton.setText("已关注");
                                itemViewHolder.followButton.setBackgroundResource(R.drawable.btn_focus_shape);
                            }
                        }
                    } else if (ApiResponse.CODE_INVALID.equals(followResponse.getCode())) {
                        ToastUtil.show(getActivity(), R.string.dub_been_removed);
                    }
                    break;
            }
        }
    };

    public final void requestData() {
        try {
            ApiResponse json = new ApiResponse();
            String token = SettingUtil.getUserToken();
            // The token is sent only when the user is logged in.
            if (!TextUtils.isEmpty(token)) {
                json.add("token", token);
            }
            json.add("currentTime", GlobalUtil.getCurrentTime());
            json.addInt("pageno", pageNo);
            // Pages hold 24 rows; for example, pageNo 2 asks for rows 25 to 48.
            json.addInt("pagerows", 24);
            String url = "";
            // 2 and 3 select their own endpoints; any other value, such as the 4 used by
            // MasterRankBaseFragment, selects the recommend endpoint.
            if (showType == 2) {
                // 配音小编推选
                url = "https://server.example/api/app/vshow/v2/superiorList";
            } else if (showType == 3) {
                // 月活跃高手
                url = "https://server.example/api/app/vshow/v2/monthActiveUser";
            } else {
                // 大神推荐
                url = "https://server.example/api/app/vshow/v2/userRecommendSuperoir";
            }
            HttpUtil.sendPostEncodeAndResultDecode(json.buildParams(), url, handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onListResponse(String resultStr) {
        // Returns if the fragment is detached, because building the adapter and its layout needs a
        // context.
        if (getContext() == null) {
            return;
        }
        ApiResponse json = new ApiResponse(resultStr);
        if ("0000".equals(json.getCode())) {
            List list;
            // A missing list is treated as an empty one, so the isEmpty checks below cannot fail
            // on null.
            if (json.getList() == null) {
                list = new ArrayList();
            } else {
                list = json.getList();
            }
            if (adapter == null) {
                adapter = new MasterRankRcvAdapter(getContext(), list);
                adapter.setListener(new DubButtonClickListener() {
                    @Override
                    public void onClick(String userId, int position) {
                        // A user who is not logged in gets the login popup, anchored to the list.
                        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                            LoginPopupWindow window = new LoginPopupWindow(getContext());
                            window.show(recyclerView);
                        } else {
                            // 不能关注自己
                            if (!userId.equals(SettingUtil.getUserId())) {
                                followPosition = position;
                                ApiRequests.focusUserDefault(handler, userId, 7);
                            }
                        }
                    }
                });
                // Two columns, with 14dp spacing converted to pixels for the spacing decoration.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
                spanSizeLookup.setSpanIndexCacheEnabled(true);
                recyclerView.setLayoutManager(manager);
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(), 14.0F), true));
                recyclerView.setAdapter(adapter);
                // The empty view is set here when the adapter is first built, and again on each
                // later first-page response.
                if (list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                // Whatever pageNo is, the adapter's data is replaced with this response's list
                // rather than appended to.
                adapter.setmData(list);
                // Visibility is only switched on a first-page response; later pages leave it as it
                // is.
                if (pageNo == 1) {
                    emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            ToastUtil.showToast(R.string.response_error);
        }
    }

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        // Load-more is turned off here, so pull-to-refresh is the only gesture enabled in this
        // code.
        refreshLayout.setEnableLoadmore(false);
        recyclerView.setPadding(0, 0, 0, 0);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showType = getArguments().getInt("showType", 2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView means views and the refresh listener are bound only once, even if
        // onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_master_rank, container, false);
            bindViews(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps replies that arrive after destruction from reaching the
        // views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set to false after the first request, so later visible changes do not request again.
     */
    public boolean firstLoad = true;//防止第一次进入执行两次

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Only the first time the page becomes visible triggers a load; after that, reloading is
        // left to pull-to-refresh.
        if (firstLoad && isVisible) {
            requestData();
            firstLoad = false;
        }
    }

    public final void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Moves to the next page before requesting, so page 1 becomes page 2.
                pageNo++;
                requestData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from page 1, which also lets onListResponse update the
                // empty view.
                pageNo = 1;
                requestData();
            }
        });
    }
}
