/*
 * Shows a two-column grid of ranked users, fetched page by page at 24 rows per page, and lets the
 * user follow or unfollow them. The refresh layout's pull and load-more callbacks set pageNo and
 * loadingMore, then call requestData, whose reply returns to handler with what code 1.
 * handleListResult then builds or replaces the adapter for page 1 and appends any later page.
 * Follow taps from the adapter go through onFollowClick, which stores clickedPosition so that the
 * what-7 reply can flip that row's isFollow value.
 */
package com.melnelix.z92waiyu.material.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiRequests;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.MaterialTalentRankAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class MaterialTalentRankActivity extends BaseWhiteStatusActivity {

    public RecyclerView recyclerView;
    public TextView emptyView;
    public TwinklingRefreshLayout refreshLayout;
    public MaterialTalentRankAdapter adapter;
    /**
     * Page number sent as pageno, starting at 1 and reset to 1 on refresh. handleListResult reads
     * it to choose between replacing and appending, so it must still hold the requested page when
     * the reply arrives.
     */
    public int pageNo = 1;
    /**
     * Row of the last follow tap, read when the what-7 reply arrives. A second tap before the
     * first reply overwrites it, so only one pending follow is tracked.
     */
    public int clickedPosition;
    /**
     * True only while a load-more request is outstanding, so a failure can tell whether pageNo was
     * advanced and must be stepped back.
     */
    private boolean loadingMore;


    @Override
    public void afterViewInit() {
        super.afterViewInit();
        setListener();
    }

    @Override
    public void initContent() {
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        refreshLayout = findViewById(R.id.refreshLayout9);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_material_talent_rank;
    }

    @Override
    public void initData() {

    }

    public final void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh restarts at page 1 and clears loadingMore, so a failed refresh leaves
                // pageNo at 1 instead of stepping it down to 0.
                pageNo = 1;
                loadingMore = false;
                requestData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request and rolled back if it fails with a network error.
                pageNo++;
                loadingMore = true;
                requestData();
            }
        });
    }


    /**
     * Created as a field while the activity is constructed, so replies are handled on that thread
     * and can touch views. Codes 1 and 7 match the what values passed with the list and follow
     * requests below.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: a load-more from page 2 sets pageNo to 3; on failure it returns to
                    // 2, so the next load-more asks for page 3 again.
                    if (loadingMore) {
                        loadingMore = false;
                        pageNo--;
                    }
                    // Both indicators are stopped whichever gesture started the request, so
                    // neither stays spinning.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.string_network_error);
                    break;
                case 1:// 获取列表
                    // Cleared before the result is handled, so a later failure is not mistaken for
                    // a failed load-more.
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleListResult(msg.obj.toString());
                    break;
                case 7: // 关注
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        Map<String, Object> objectMap = adapter.getData().get(clickedPosition);
                        // String.valueOf turns a missing key into the text "null", which matches
                        // neither branch, so the row's value stays unchanged.
                        String isFollow = String.valueOf(objectMap.get("isFollow"));
                        if ("0".equals(isFollow)) {
                            objectMap.put("isFollow", "1");
                        } else if ("1".equals(isFollow)) {
                            objectMap.put("isFollow", "0");
                        }
                        // Returns null when the row is not currently laid out; then only the data
                        // map is changed and no button is touched here.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(clickedPosition);
                        if (holder != null && holder instanceof MaterialTalentRankAdapter.ViewHolder) {
                            MaterialTalentRankAdapter.ViewHolder viewHolder = (MaterialTalentRankAdapter.ViewHolder) holder;
                            if ("0".equals(isFollow)) {
                                viewHolder.followButton.setText("+关注");

                                viewHolder.followButton.setBackgroundResource(R.drawable.shape_stroke_red);
                            } else if ("1".equals(isFollow)) {
                                viewHolder.followButton.setText("已关注");

                                viewHolder.followButton.setBackgroundResource(R.drawable.shape_green_radius5);
                            }

                        }
                    } else if (ApiResponse.CODE_NEED_LOGIN.equals(apiResponse.getCode())) {
                        // With the need-login code the flag is not flipped; any other failing code
                        // falls through with no feedback.
                        ToastUtil.showToast(R.string.string_please_login_first);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the request from the current pageNo at 24 rows per page. The token is added only when
     * one is stored, so logged-out users still get the list. Any exception while building is
     * printed and no request is sent.
     */
    public final void requestData() {
        try {
            ApiResponse request = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                request.put("token", token);
            }
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 24);
            HttpUtil.sendPostEncodeAndResultDecode(request.toParams(), "https://api.dubbing.example/api/app/vshow/v2/superiorList", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleListResult(String jsonString) {
        ApiResponse apiResponse = new ApiResponse(jsonString);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            List<Map<String, Object>> list = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();
            // Page 1 comes from a refresh: the first reply sets up the grid, and later replies
            // replace its data.
            if (pageNo == 1) {
                if (adapter == null) {
                    // The adapter wraps this reply's list, and its click callback routes follow
                    // taps to onFollowClick.
                    adapter = new MaterialTalentRankAdapter(this, list);
                    adapter.setListener(position -> onFollowClick(position));
                    // Two columns, with a decoration built from a 14dp gap converted to pixels.
                    final GridLayoutManager manager = new GridLayoutManager(this, 2);
                    manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 14)).drawAll(true));
                    recyclerView.setAdapter(adapter);
                    // emptyView replaces the grid only when the very first page is empty.
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    adapter.setmData(list);
                    // A later non-empty refresh hides emptyView again; an empty one leaves
                    // visibility as it was.
                    if (!list.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Pages after 1 are appended; if no adapter exists yet, the page is dropped.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }

    }

    /***
     * 点击关注
     * @param position
     */
    private void onFollowClick(int position) {
        // With no stored user id, the login popup is shown instead of sending a request.
        final String currentUserId = SettingUtil.getUserId();
        if (!TextUtils.isEmpty(currentUserId)) {
            final Map<String, Object> objectMap = adapter.getData().get(position);
            String userId = objectMap.get("userId") == null ? "" : objectMap.get("userId").toString();
            // Tapping one's own row does nothing; the ids are compared as strings.
            if (!currentUserId.equals(userId)) {
                // Saved before the request so that the what-7 reply knows which row to update.
                clickedPosition = position;
                ApiRequests.focusUserDefault(handler, userId, 7);
            }
        } else {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        }
    }


}
