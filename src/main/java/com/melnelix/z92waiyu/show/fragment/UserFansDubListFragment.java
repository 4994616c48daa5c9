/*
 * Shows a paged list of dub entries and opens a share panel when one of them is tapped. The first
 * page is requested when the fragment first becomes visible while a user id is stored.
 * Pull-to-refresh resets to page 1, and load-more raises pageNo before requesting. requestDubList
 * hands the handler to HttpUtil, and the handler passes a successful body to
 * handleDubListResponse. That method builds the adapter on the first page-1 result, replaces its
 * data on later page-1 results, and appends for higher pages. pageNo, loadingMore and isFirstLoad
 * are shared by the request, handler, refresh and lifecycle paths.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.show.adapter.UserFansDubListRcvAdapter;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

/**
 * 粉丝参加过的配音列表
 */
@DubPageTrack
public class UserFansDubListFragment extends BaseFragment {
    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    /**
     * Receives the request results as Messages; built with the no-argument constructor, it binds
     * to the looper of the thread that constructs the fragment, so the UI updates below run on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // requestDubList sends 1 as its success code. Code 0 only ends the refresh state,
                // and -1 also steps back a failed load-more and passes the failure code in arg1 to
                // NetRequestFailManager.
                case 1://成功
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // msg.obj carries the raw response body, which is turned into a string and
                    // parsed only on this code.
                    handleDubListResponse(msg.obj.toString());
                    break;

                case 0://失败
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;

                case -1://网络请求失败
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        // Undoes the increment made in onLoadMore so a retry asks for the same
                        // page again; for example, a failed request for page 3 leaves pageNo at 2,
                        // and the next load-more asks for 3 again.
                        pageNo--;
                    }
                    // Passes the failure code from arg1 together with the current loadingView,
                    // which is null once the first successful page has hidden it.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    private UserFansDubListRcvAdapter adapter;

    //数据
    private int pageNo = 1;
    /**
     * Assigned only when the adapter is first created on page 1; until then it is null, and that
     * is what makes onLoadMore ignore load-more requests.
     */
    private List<Map<String, Object>> dubList;//配音列表
    /**
     * True until setUserVisibleHint issues the first request; handleEvent and onResume only reload
     * once it is false, so they never start a request before the initial one.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by onLoadMore and cleared on success or network failure; the failure path uses it to
     * decide whether pageNo must be stepped back.
     */
    private boolean loadingMore;
    /**
     * Captured once in initView; onResume compares it with the current user id to detect a sign-in
     * that happened after the view was built.
     */
    private String userId;


    public UserFansDubListFragment() {
        // Required empty public constructor
    }

    public static UserFansDubListFragment newInstance() {
        return new UserFansDubListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        switch (event.getCode()) {
            case 1://登陆成功刷新数据
                // Only login events whose data type is 0 trigger a reload, and only after the
                // first load; the request reuses whatever pageNo currently holds.
                if (!isFirstLoad && event.getData().getType() == 0) {
                    requestDubList();
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so views, listeners and the refresh
        // setup are created only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_fans_dub_list, container, false);
            initView(rootView);
            setupRefreshListener();
        }
        return rootView;
    }

    private void setupRefreshListener() {
        //刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more is ignored until the first page has created the list; otherwise pageNo
                // advances and loadingMore marks the request so a network failure can undo the
                // step.
                if (dubList != null) {
                    pageNo++;
                    loadingMore = true;
                    requestDubList();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1, which makes handleDubListResponse replace the
                // adapter data instead of appending.
                pageNo = 1;
                requestDubList();
            }
        });
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.twinkling_refresh);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);

        // Relies on the context stored in onAttach, which runs before onCreateView.
        userId = SettingUtil.getUserInfo(context).getUserid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
    }

    @Override
    public void onResume() {
        super.onResume();

        //第一次加载数据在 setUserVisibleHint 方法中
        if (TextUtils.isEmpty(userId) && !TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid()) && !isFirstLoad) {
            // Reached only when there was no user id when the view was built, there is one now,
            // and the first load has already happened; the list then reloads from page 1.
            pageNo = 1;
            requestDubList();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // First-load path, run once, when the page is first shown while a user id is stored. If
        // the hint arrives before onCreateView, rootView is null, so the request still goes out
        // but no loading view is added.
        if (isFirstLoad && isVisibleToUser && !TextUtils.isEmpty(SettingUtil.getUserId())) {
            pageNo = 1;

            if (rootView != null) {
                loadingView = new PageLoadingView(context);
                loadingView.startLoading();
                // Retry reissues the request with the current pageNo.
                loadingView.setOnReLoadClickListener(() -> {
                    requestDubList();
                });
                ((FrameLayout) (rootView.findViewById(R.id.loading_container))).addView(loadingView);
            }

            requestDubList();
            isFirstLoad = false;
        }
    }

    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        // The null check means repeated calls do nothing; clearing the field afterwards is how
        // later checks know the loading view is gone.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) (rootView.findViewById(R.id.loading_container))).removeView(loadingView);
            loadingView = null;
        }
    }

    private void requestDubList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(context).getUserToken());//用户token
            apiResponse.putInt("pageno", pageNo);//页数
            // 15 rows per page; handleDubListResponse treats a result of at least 15 rows as a
            // sign that more pages may exist.
            apiResponse.putInt("pagerows", 15);//行数
            //发送请求
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(), "https://api.dubapp.example/api/app/vshow/friendDub", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDubListResponse(String value) {
        // A detached fragment has no context, so late responses are dropped here.
        if (getContext() == null) return;

        ApiResponse apiResponse = new ApiResponse(value);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            List<Map<String, Object>> list = null;
            //没返回数据，创建对象
            if (null == apiResponse.getDataList()) {
                list = new ArrayList<>();
            } else {
                list = apiResponse.getDataList();
            }

            // Page 1 either builds the adapter and the RecyclerView setup the first time, or swaps
            // the adapter's data; dubList keeps the list from that first build.
            if (pageNo == 1) {//第一页数据，重新设置数据源
                if (null == adapter) {
                    this.dubList = list;
                    adapter = new UserFansDubListRcvAdapter(context, list);
                    recyclerView.setAdapter(adapter);
                    initRecyclerView();
                } else {
                    adapter.setmData(list);
                }

                //没数据显示
                if (list.size() == 0) {
                    // An empty first page turns a still-present loading view into its empty state;
                    // when there is none, hideLoadingView does nothing.
                    if (loadingView != null) {//网络加载空页面
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        hideLoadingView();
                    }
                } else {
                    hideLoadingView();
                }
            } else {
                if (null != adapter) {
                    // Later pages are appended; the null check skips a page that arrives before
                    // any adapter exists.
                    adapter.addAll(list);
                }
            }

            if (null != refreshLayout) {//不满一页时关闭加载更多
                // A full page keeps load-more on: 15 rows enable it, while 9 rows disable it,
                // automatic load-more included.
                refreshLayout.setEnableLoadmore(list.size() >= 15);
                refreshLayout.setAutoLoadMore(list.size() >= 15);
            }
        } else if (ApiResponse.CODE_LOGIN.equals(apiResponse.getCode())) {//跳转到登陆
            ToastUtil.show(context, R.string.login_agagin);
            // The login popup is anchored on the list view, and the loading overlay is removed so
            // it does not cover the popup.
            new LoginPopupWindow(getActivity()).show(recyclerView);
            hideLoadingView();
        } else {//请求失败
            if (null != loadingView) {
                // Any other result code turns the loading view into its error state with the retry
                // set in setUserVisibleHint; once that view is gone, nothing is shown.
                loadingView.setNetLoadError();
            }
        }
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // The cast holds for RecyclerView's default DefaultItemAnimator; turning off change
        // animations stops rows from cross-fading when they are updated in place.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        LinearLayoutManager viewCommentManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(viewCommentManager);

        // 设置item之间间距
        LinearSpacingItemDecoration decoration = new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14.0F), false, true);
        // Adds 14dp, converted to pixels, of spacing between rows.
        recyclerView.addItemDecoration(decoration);

        adapter.setItemListener(new ItemClickListener() {
            @Override
            public void onClick(int i) {
                // i is used as an index into dubList; each missing field becomes an empty string,
                // so the share model never receives null.
                Map<String, Object> map = dubList.get(i);
                String userName = map.get("userName") == null ? "" : map.get("userName").toString();
                String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                String coverFile = map.get("coverFile") == null ? "" : map.get("coverFile").toString();
                String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
                String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
                String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();

                //分享参数
                DubShareModel dubShareModel = new DubShareModel();
                dubShareModel.setUserName(userName);
                dubShareModel.setCoverPath(coverFile);
                dubShareModel.setVideoName(videoName);
                dubShareModel.setDubId(dubId);
                dubShareModel.setHeadPicture(headPicture);
                dubShareModel.setVideoPath(videoPath);
                // Opens the share UI anchored on the list with the fields gathered above.
                ShareSdkUtil.showShare(context, dubShareModel, recyclerView);
            }
        });
    }

}
