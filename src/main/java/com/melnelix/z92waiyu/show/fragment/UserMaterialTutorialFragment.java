/*
 * Shows one user's materials page by page in a vertical list, requesting 16 rows per page with
 * that user's id and the logged-in user's token. onFragmentInit adds a PageLoadingView and sends
 * the first request. Results come back on messageHandler, which passes successful bodies to
 * handleResponse and turns failures into a page rollback. pageNo, hasMore and loading are shared
 * by the scroll listener, requestData and the handler: the listener sets loading and raises pageNo
 * before a request, and the handler paths clear loading and step pageNo back on failure. The first
 * page creates or refills the adapter and toggles the empty view, and later pages append.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.material.adapter.UserMaterialRcvAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class UserMaterialTutorialFragment extends ViewPagerFragment {

    public Context context;

    public PageLoadingView loadingView;
    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public TextView emptyIcon;
    public TextView emptyText;

    /**
     * Starts false, so scroll paging cannot start before a response has set it; handleResponse
     * sets it true only after a full page of 16 rows.
     */
    public boolean hasMore = false;
    /**
     * Blocks a second page request while one is in flight; the scroll listener sets it, and the
     * handler paths and requestData's catch clear it.
     */
    public boolean loading = false;
    /**
     * One-based page index sent as pageno.
     */
    public int pageNo = 1;

    public UserMaterialRcvAdapter adapter;
    public RecyclerView.OnScrollListener scrollListener;

    /**
     * Filled from the arguments in onCreate; when it is empty, onCreateView returns no view.
     */
    public String userId = "";

    /**
     * what 2 carries the response body, matching the 2 passed to sendPostEncodeAndResultDecode in
     * requestData; 0 and -1 are failure codes.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    handleResponse(msg.obj.toString());
                    break;
                case 0://用于分页加载
                    ToastUtil.show("分页加载失败，请重试~");
                    // The failed page is rolled back and hasMore is forced true so that scrolling
                    // to the end asks for the same page again; for example, a failed page 3 leaves
                    // pageNo at 2, and the next scroll raises it back to 3.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    hasMore = true;
                    loading = false;
                    break;
                case -1:
                    // Unlike case 0 this leaves hasMore unchanged; once the first page has
                    // succeeded, loadingView has already been removed and is null here.
                    loading = false;
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyIcon = rootView.findViewById(R.id.empty_icon);
        emptyText = rootView.findViewById(R.id.empty_text);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorBg));
        // The horizontal padding is 4dp converted to pixels for this screen.
        int padding = DensityUtil.dip2px(context, 4);
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    /**
     * Sends the request for the current pageNo; pagerows 16 must stay equal to the 16 used in
     * handleResponse's hasMore test.
     */
    public final void requestData() {
        try {
            ApiResponse jsonData = new ApiResponse();
            jsonData.put("userId", userId);
            jsonData.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            jsonData.put("currentTime", GlobalUtil.getCurrentTime());
            jsonData.putInt("pageno", pageNo);
            jsonData.putInt("pagerows", 16);
            HttpUtil.sendPostEncodeAndResultDecode(jsonData.toJsonString(),
                    "https://service.example/api/app/element/myElements", messageHandler, 2, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // Clears loading so that a later scroll can try again after a local failure.
            loading = false;
        }
    }

    /**
     * Runs only when the first adapter is created; a second call would stack another item
     * decoration.
     */
    public final void setupRecyclerView() {
        //禁用更新动画，去除闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        int spacing = DensityUtil.dip2px(getContext(), 6);
        recyclerView.addItemDecoration(new LinearItemDecoration(spacing).drawLastRowAfter(true));
    }

    @SuppressLint("WrongConstant")
    public final void handleResponse(String data) {
        // Cleared first so that every response, whether it succeeds or fails, unblocks paging.
        loading = false;
        ApiResponse resp = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(resp.getCode())) {
            List<Map<String, Object>> dataList = resp.getList() == null ? new ArrayList<>() : resp.getList();//空处理
            // The loading view is removed on any successful page, including an empty one.
            removeLoadingView();
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new UserMaterialRcvAdapter(context, dataList);
                    setupRecyclerView();
                    recyclerView.setAdapter(adapter);
                } else {
                    // A repeated first-page load replaces the adapter's data instead of appending
                    // to it.
                    adapter.setmData(dataList);
                }
                if (dataList.isEmpty()) {
                    emptyIcon.setVisibility(View.GONE);
                    emptyText.setText("暂无素材记录~");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // rowsall is the total count, cast directly to int; it is passed to the host
                    // only when it is non-zero and the host is OtherPeopleHomePageActivity.
                    int rowsAll = resp.getObject("rowsall") == null ? 0 : (int) resp.getObject("rowsall");
                    if (rowsAll != 0 && getActivity() instanceof OtherPeopleHomePageActivity) {
                        ((OtherPeopleHomePageActivity) getActivity()).updateMaterialCount(rowsAll);
                    }
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(dataList);
                }
            }
            // A full page suggests more data: 16 rows gives true and 10 gives false, so a total
            // that is an exact multiple of 16 costs one extra request that returns empty.
            hasMore = dataList.size() >= 16;
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(resp.getCode())) {
            // An expired login shows the login popup anchored on the list and drops the loading
            // view.
            ToastUtil.show(context, R.string.login_expired);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            removeLoadingView();
        } else {
            // For any other code the page is rolled back, and the error state is shown only while
            // the loading view still exists.
            if (pageNo > 1) {
                pageNo--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    public final void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This check runs on every scroll state change; a request starts only when the
                // last visible position is the adapter's final index.
                if (hasMore && !loading) {//防抖动
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int total = recyclerView.getAdapter().getItemCount();
                    int last = manager.findLastVisibleItemPosition();
                    int visibleChildCount = recyclerView.getChildCount();
                    if (last == total - 1) {
                        if (visibleChildCount > 0) {
                            loading = true;
                            pageNo++;
                            requestData();
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parent = rootView.findViewById(R.id.content_view);
            parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created with arguments.
        userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (TextUtils.isEmpty(userId)) {
            // With no view returned, rootView stays null and onFragmentInit skips loading.
            return null;
        }
        // rootView is kept across view recreation, so initView and the scroll listener are set up
        // only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_material_list, container, false);
            initView(rootView);
            setupScrollListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (messageHandler != null) {
            // Drops queued responses so that none is handled after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        // Loading needs both a context and an inflated rootView; the reload click reissues
        // requestData with whatever pageNo is current.
        if (getContext() == null)
            return;
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(this::requestData);
            ((FrameLayout) rootView.findViewById(R.id.content_view)).addView(loadingView);
            requestData();
        }
    }

}
