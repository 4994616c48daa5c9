/*
 * Shows the signed-in user's groups in a pull-to-refresh list, or a login hint when no token is
 * stored. firstLoadPager checks the token; if one is present it adds a loading view and calls
 * loadMyGroups. The reply arrives in the handler as code 1 and goes to onMyGroupsResponse. The
 * whole list comes in one request, so load-more stays off. EventBus subscribers update the hint
 * after login events and reload the list after login or group creation.
 */
package com.melnelix.z92waiyu.txIM.fragment;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.CreateGroupEvent;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.txIM.adapter.MyGroupRcvAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

@DubPageTrack
public class MyGroupFragment extends BaseFragment implements View.OnClickListener {

    public Context context;
    public RecyclerView recyclerView;
    public MyGroupRcvAdapter adapter;
    public View rootView;
    public TwinklingRefreshLayout refreshLayout;
    public FrameLayout loadingContainer;
    public FrameLayout loginHintLayout;
    public PageLoadingView loadingView;

    /**
     * Every message ends the refresh spinner before dispatch, so failures stop it too.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            switch (msg.what) {
                case -1://网络请求失败处理
                    // Only this branch touches loadingView; code 0 just shows a toast.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1://成功
                    onMyGroupsResponse(msg.obj.toString());
                    break;
                case 0://失败
                    ToastUtil.showToast(2131755843);
                    break;
            }
        }
    };


    public static MyGroupFragment newInstance() {
        return new MyGroupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and reused, so initView runs only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(2131493223, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public boolean firstLoadPager() {
        // TextUtils.isEmpty treats both null and "" as logged out. In that case only the hint is
        // shown, with no request and no loading view.
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            updateLoginHint();
        } else {
            //先显示加载页面
            loadingView = new PageLoadingView(getContext());
            //开始加载
            loadingView.startLoading();
            //将等待加载添加进页面视图中
            loadingContainer.addView(loadingView);

            // The retry button repeats the same single request.
            loadingView.setOnReLoadClickListener(this::reload);
            loadMyGroups();
        }
        return true;
    }

    private void reload() {
        loadMyGroups();
    }

    public final void loadMyGroups() {
        try {
            ApiResponse response = new ApiResponse();
            // The token is read fresh on each call, so a reload after login sends the new one.
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // Always reply code 1, because this list has no paging.
            HttpUtil.sendPostEncodeAndResultDecode(response.toJsonString(), "https://api.app.example/api/app/group/myGroups", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        // Only code 1 events count. The hint is updated for any type, but the list reloads only
        // for type 0.
        if (event.getCode() == 1) {
            updateLoginHint();//更新视图显示
            if (event.getData().getType() == 0) {
                loadMyGroups();
            }
        }
    }

    public final void onMyGroupsResponse(String resultJson) {
        ApiResponse response = new ApiResponse(resultJson);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List list = response.getDataList();
            // An empty reply clears rows already shown and shows the no-content view.
            if (list == null || list.size() == 0) {
                if (adapter != null) {
                    adapter.setmData(new ArrayList());
                }
                // hideLoading may already have removed and nulled the loading view, so a new one
                // is made for the empty state.
                if (loadingView == null) {
                    loadingView = new PageLoadingView(context);
                    loadingView.setOnReLoadClickListener(this::reload);
                    loadingContainer.addView(loadingView);
                }
                //显示没有内容视图
                loadingView.showNoContentView(true, -1, "暂未创建或加入群组!");
                return;
            }
            // The adapter and layout manager are set up once; later replies, such as a refresh,
            // only replace the data.
            if (adapter == null) {
                adapter = new MyGroupRcvAdapter(context, list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setmData(list);
            }
            //隐藏默认加载
            hideLoading();
        } else {
            // A non-success code keeps any rows already shown and only removes the loading view.
            ToastUtil.show(context, 2131755510);
            hideLoading();
        }
    }

    public final void initView() {
        loadingContainer = rootView.findViewById(R.id.loading_container);
        loginHintLayout = rootView.findViewById(R.id.login_hint_layout);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        //设置头部是否可以拖动
        refreshLayout.setOverScrollTopShow(false);
        //启用下拉刷新
        refreshLayout.setEnableRefresh(true);
        // Load-more is disabled just below because one request already returns every group.
        refreshLayout.setFloatRefresh(true);
        //禁用上拉加载
        refreshLayout.setEnableLoadmore(false);

        // Sets the view_width view to a third of the screen width, e.g. 1080 px gives 360 px.
        LayoutUtils.setLayoutWidth(rootView.findViewById(R.id.view_width), ScreenUtils.getScreenWidth() / 3);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadMyGroups();
            }
        });

        loginHintLayout.setOnClickListener(this);
    }

    /**
     * Reads the stored token on every call, so calling it after a login or logout event picks up
     * the change.
     */
    public final void updateLoginHint() {
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            loginHintLayout.setVisibility(View.VISIBLE);
        } else {
            loginHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏等待页面
     */
    public final void hideLoading() {
        // Nulling the field lets the empty-reply path and later calls know a new loading view is
        // needed.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            //将页面视图移除
            loadingContainer.removeView(loadingView);
            //停止加载视图动画
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public final void showLoginPopup() {
        // With no host activity the popup is skipped, because LoginPopupWindow is built from
        // getActivity().
        if (getActivity() == null) return;
        LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
        popupWindow.show(loginHintLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_hint_layout:
                showLoginPopup();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(CreateGroupEvent event) {
        // Reloads only while isLoad() is true, so the fragment does not fetch its list in response
        // to this event otherwise.
        if (isLoad()) {
            loadMyGroups();
        }
    }
}
