/*
 * Shows video search results for the typeId and labelId given to newInstance as a two-column grid,
 * 30 rows per page. onFragmentInit sends the first request. Pull-to-refresh resets pageNo to 1 and
 * load-more raises it, and both send the same request, whose reply returns through handler as what
 * 1. Successful replies build the adapter on the first page, replace its data on later first
 * pages, and append otherwise. Failures lower pageNo so that page is asked for again.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.adapter.SearchListRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class VideoMaterialCenterFragment extends ViewPagerFragment {
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;//刷新布局
    /**
     * 1-based page sent as pageno; it also picks queryData 0 for page 1 and 1 for later pages.
     */
    public int pageNo = 1;
    public SearchListRcvAdapter adapter;
    /**
     * Sent as type in every request and handed to the adapter as its keyword.
     */
    public String searchType = "video";
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The refresh layout's finishRefreshing() and finishLoadmore() run before any branch,
            // so they run for every message, including the network error 0.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 2:
                    handleResponse(msg.obj.toString(), 2);
                    break;
                case 0:
                    // Undoes the load-more increment; e.g. a failed page 3 leaves pageNo at 2, so
                    // the next load-more asks for 3 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.showToast(R.string.ERR_NOT_NETWORK);
                    break;
                case 1:
                    handleResponse(msg.obj.toString(), 1);
                    break;
            }
        }
    };
    public LoadingMoreDialog loadingDialog;

    @NonNull
    public static VideoMaterialCenterFragment newInstance(String typeId, String searchKey) {
        VideoMaterialCenterFragment videoMaterialCenterFragment = new VideoMaterialCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("labelId", searchKey);
        videoMaterialCenterFragment.setArguments(bundle);
        return videoMaterialCenterFragment;
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void scrollToTop() {
        // Null-checked so a call before onCreateView does nothing.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }


    public final void initView() {
        recyclerView = rootView.findViewById(R.id.mRecyclerView);
        refreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        // When the host is a BaseVideoSearchActivity, the refresh layout is registered with it
        // under index 2.
        if (getActivity() instanceof BaseVideoSearchActivity) {
            ((BaseVideoSearchActivity) getActivity()).setRefreshLayout(2,refreshLayout);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated and wired once, and later calls return the same view; the first request is sent
        // from onFragmentInit, not here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_video_center, container, false);
            initView();
            setupRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        requestVideoList(1);
    }

    /**
     * 请求视频搜索列表
     */
    public final void requestVideoList(int queryData) {
        try {
            ApiResponse request = new ApiResponse();
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 30);
            request.put("type", searchType);
            request.put("typeId", getArguments().getString("typeId"));
            request.put("labelId", getArguments().getString("labelId"));
            request.put("currentTime", GlobalUtil.getCurrentTime());
            if (pageNo == 1) {
                request.put("queryData",0);
            }else {
                request.put("queryData",1);
            }
            HttpUtil.sendPostEncode(request.toJsonString(), "https://api.service.example/api/app/vshow/v3/search",
                    handler, queryData, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * 处理请求到的数据
     */
    public final void handleResponse(String response, int searchType) {
        ApiResponse apiResponse = new ApiResponse(response);
        // On code 0000, an empty or missing list shows a no-videos toast, and a list enables
        // load-more only when it holds 30 or more rows.
        if ("0000".equals(apiResponse.getCode())) {
            List<Map<String, Object>> data = apiResponse.getList();
            if (data == null || data.isEmpty()) {
                ToastUtil.showToast("暂无有关视频");
            }
            if (refreshLayout != null && data != null) {
                refreshLayout.setEnableLoadmore(data.size() >= 30);//是否可以加载更多
                refreshLayout.setAutoLoadMore(data.size() >= 30);//是否自动加载更多
            }
            // First page: the grid is built on the first success; otherwise the keyword is reset
            // and the adapter's data replaced.
            if (pageNo == 1 ) {
                if (adapter == null) {
                    adapter = new SearchListRcvAdapter(getContext(), data, this.searchType);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header rows span every column, 2 here, and each item takes one.
                            return adapter.getItemViewType(position) == RcvBaseAdapter.getHeaderType() ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // Item decoration of 14dp converted to pixels, with drawAll set to true.
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14)).drawAll(true));


                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setKeyword(this.searchType);
                    adapter.setmData(data);
                }
            } else {
                // Later pages append, with the keyword set again first.
                if (adapter != null) {
                    adapter.setKeyword(this.searchType);
                    adapter.addAll(data);
                }
            }
            if (adapter != null && data != null) {
                // A page under 30 rows shows the adapter's bottom view as the end of results; a
                // full page hides it.
                if (data.size() < 30) {
                    adapter.showBottomView(true);
                } else {
                    adapter.showBottomView(false);
                }
            }
        } else {
            // Non-0000 codes roll pageNo back like the handler's case 0 and show the network error
            // toast.
            if (pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showToast(R.string.ERR_NOT_NETWORK);
        }
    }

    public final void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo rises before the request; a failed reply lowers it again.
                pageNo++;
                requestVideoList(1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes the reply replace the adapter's data.
                pageNo = 1;
                requestVideoList(1);
            }

        });

    }

}
