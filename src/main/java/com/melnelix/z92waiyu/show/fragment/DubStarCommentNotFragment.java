/*
 * Paged, pull-to-refresh list of comment invitations filtered by a status taken from the
 * arguments. The first time the page becomes visible it overlays a PageLoadingView and calls
 * requestComments; the reply comes back to the handler as message 1, and handleComments replaces
 * or extends the adapter data depending on pageNo. The refresh layout's callbacks reset or advance
 * pageNo before requesting again, and failure paths step it back so the same page is asked for
 * next time. The fragment registers with EventBus in onCreate and unregisters in onDestroy,
 * removing a row whenever a DubStarCommentEvent arrives.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.DubStarCommentEvent;
import com.melnelix.z92waiyu.show.adapter.DubStarCommentInviteRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

/**
 * @ClassPath com.melnelix.z92waiyu.show.fragment.DubStarCommentNotFragment
 * @Description 邀请点评列表
 */
public class DubStarCommentNotFragment extends ViewPagerFragment {

    //点评状态
    public int commentStatus = 1;

    /**
     * Created by the first page-1 reply and reused afterwards; null until then.
     */
    public DubStarCommentInviteRcvAdapter inviteAdapter;//当前视图适配器
    public RecyclerView recyclerView;//子视图
    /**
     * Overlay spinner; null before the first visible load and after removeLoadingView detaches it.
     */
    public PageLoadingView loadingView;
    public TwinklingRefreshLayout refreshLayout;
    public View emptyView;

    /****************用于获取网络数据的属性集*********************/
    public int pageNo = 1;

    //标记是否是第一次加载
    public boolean firstLoad = true;

    /**
     * mark is stored under "type" and read back into commentStatus, which defaults to 1 when it is
     * absent.
     */
    public static DubStarCommentNotFragment newInstance(int mark) {
        DubStarCommentNotFragment fragment = new DubStarCommentNotFragment();
        Bundle args = new Bundle();
        args.putInt("type", mark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentStatus = getArguments().getInt("type", 1);
        }
        // Registration lasts from onCreate to onDestroy, so events are received even while the
        // page's view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_star_comment_not, container, false);
            initView(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    public final void initView(View rootView) {
        //子view
        recyclerView = rootView.findViewById(R.id.rv_dub_star_comment_not_content);
        //设置空状态的视图
        emptyView = rootView.findViewById(R.id.ll_dub_star_comment_empty);
        //下拉刷新设置
        refreshLayout = rootView.findViewById(R.id.twinkling_dub_star_comment_not);
        // The refresh header floats over the content.
        refreshLayout.setFloatRefresh(true);
        //不显示顶部越界回弹
        refreshLayout.setOverScrollTopShow(false);
        //RecyclerView背景设为透明
        recyclerView.setBackgroundColor(GeneralUtils.getColors(com.tencent.qcloud.tuikit.tuisearch.R.color.transparent));
    }

    public final void requestComments() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            // The token is always sent here, even when it is empty.
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("commentStatus", commentStatus);
            apiResponse.putInt("pageno", pageNo);
            // 20 rows per page; handleComments uses the same 20 to decide whether another page may
            // exist.
            apiResponse.putInt("pagerows", 20);
            // The reply is posted to handler as what 1.
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubbing.example/api/app/vshow/v2/selectDubInviteComments", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // what 0 only stops both refresh indicators; no message is shown.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 1:
                    // Indicators are stopped before parsing, so this works for both
                    // pull-to-refresh and load-more replies.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    String resultProducts = msg.obj.toString();
                    handleComments(resultProducts);
                    break;
                case -1:
                    // A failed load-more steps pageNo back so the next attempt asks for the same
                    // page; pageNo never drops below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    public final void handleComments(String response) {
        if (getContext() == null)
            return;
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map<String, Object>> dataList = (List)apiResponse.getDataList();
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            // Page 1 replaces the list, creating the adapter, layout and decoration only on the
            // first reply; later pages are appended.
            if (pageNo == 1) {
                if (inviteAdapter == null) {
                    inviteAdapter = new DubStarCommentInviteRcvAdapter(getContext(), dataList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    LinearSpacingItemDecoration itemDecoration = new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true);
                    recyclerView.addItemDecoration(itemDecoration);
                    recyclerView.setAdapter(inviteAdapter);
                } else {
                    inviteAdapter.setmData(dataList);
                }
                // An empty first page shows emptyView once the spinner is gone, for example after
                // a pull-to-refresh; otherwise the spinner switches to its no-content state and
                // stays in place.
                if (dataList.size() == 0) {//没有数据
                    if (loadingView == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    removeLoadingView();
                }
            } else {
                if (inviteAdapter != null) {
                    inviteAdapter.addAll(dataList);
                }
            }
            // A full page of 20 rows enables load-more and auto load-more, while fewer marks the
            // last page: 20 rows enables it, 13 disables it.
            refreshLayout.setEnableLoadmore(dataList.size() >= 20);
            refreshLayout.setAutoLoadMore(dataList.size() >= 20);
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(apiResponse.getCode())) {
            // Not logged in: a toast and a login popup over the list are shown, the spinner is
            // removed and pageNo is stepped back.
            ToastUtil.showToast(R.string.to_login_and_have_to_redirect);
            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
            popupWindow.show(recyclerView);
            removeLoadingView();
            if (pageNo > 1) {
                pageNo--;
            }
        } else {
            // Any other code steps the page back and switches a still-present spinner to its
            // load-error state.
            if (pageNo > 1) {
                pageNo--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        EventBus.getDefault().unregister(this);
    }

    public final void removeLoadingView() {
        // Only acts while the view exists; if the view is already gone the field keeps its
        // reference.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flContainer = getView().findViewById(R.id.fl_dub_star_comment_not_container);
            flContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubStarCommentEvent(DubStarCommentEvent event) {
        if (inviteAdapter != null) {
            // The event's position is removed from the adapter; events arriving before the first
            // page has loaded are ignored.
            inviteAdapter.remove(event.getPosition());
        }
    }

    /**
     * 设置刷新监听
     */
    public final void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more advances pageNo before the request; the handler and handleComments
                // step it back on failure.
                pageNo++;
                requestComments();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts from page 1, so the reply replaces the adapter data.
                pageNo = 1;
                requestComments();
            }
        });
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null)
            return;
        // Only the first visible change loads: the spinner is created only when the view has been
        // inflated, but the request is sent either way and firstLoad is then cleared.
        if (firstLoad && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Reload retries with whatever pageNo currently holds.
                loadingView.setOnReLoadClickListener(() -> requestComments());
                FrameLayout flContainer = rootView.findViewById(R.id.fl_dub_star_comment_not_container);
                flContainer.addView(loadingView);
            }
            requestComments();
            firstLoad = false;
        }
    }

}
