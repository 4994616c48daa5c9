/*
 * Shows the speaking-practice languages in a two-column grid. Tapping a language opens
 * SceneTypeActivity with that language's id. The view is inflated once and reused. Loading starts
 * in firstLoadPager, which adds a PageLoadingView and sends the request. Pull-to-refresh and the
 * loading view's reload button send the same request. HttpUtil replies through handler with what 1
 * or -1, and the handler ends the refresh animation before it handles either.
 */
package com.melnelix.z92waiyu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.speak.activity.SceneTypeActivity;
import com.melnelix.z92waiyu.speak.adapter.SpeakListAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import api.ApiResponse;

/**
 * 发现Tab的万能口语页：语种卡片，点开放的语种进入它的场景列表
 */
public class SpeakFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls so the adapter, grid and refresh listener are set up only
     * once.
     */
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private SpeakListAdapter adapter;

    /**
     * what 1 is the language list, -1 a failure handed to NetRequestFailManager.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including the first load, when no refresh was pulled.
            refreshLayout.finishRefreshing();
            if (msg.what == 1) {
                handleLanguageResponse(msg.obj.toString());
            } else if (msg.what == -1) {
                // arg1 carries the failure code, which is passed to the manager together with the
                // loading view.
                new NetRequestFailManager(loadingView, msg.arg1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_speak_collect, container, false);
            adapter = new SpeakListAdapter(getContext());
            adapter.setListener(languageId -> startActivity(SceneTypeActivity.createIntent(getContext(), languageId)));
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_scene_type);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.setAdapter(adapter);
            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            // Load-more is turned off, so only pulling down triggers a request.
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    requestLanguages();
                }
            });
        }
        return rootView;
    }

    @Override
    public boolean firstLoadPager() {
        // Needs rootView from onCreateView. loadingView is created here, before the first request,
        // because handler uses it on both success and failure.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout loadingContainer = rootView.findViewById(R.id.fl_loading_view);
        loadingContainer.addView(loadingView);
        loadingView.setOnReLoadClickListener(this::requestLanguages);
        requestLanguages();
        return true;
    }

    private void requestLanguages() {
        // Sends a request built with no parameters added to the SPEAK_INDEX endpoint, tagged with
        // getCurrTag(). The reply reaches handler as what 1.
        HttpUtil.sendPost(new ApiResponse().build(), GlobalUtil.SPEAK_INDEX, handler, 1, true, getCurrTag());
    }

    private void handleLanguageResponse(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        // On success the loader is hidden and the list is replaced. On any other code only a toast
        // is shown, and the loading view is left as it was.
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            adapter.setmData(apiResponse.getList());
        } else {
            ToastUtil.show(getActivity(), apiResponse.getMessage());
        }
    }
}
