/*
 * Builds a tabbed pager of dub-list child fragments, with one tab per dub type from the server
 * plus a leading "all" tab whose typeId is empty. The type list is requested only the first time
 * the fragment becomes visible. The response comes back on messageHandler with what 1, and
 * handleTypeList then builds the pager and its tabs and removes the loading view. A successful raw
 * response is also cached for a day under the MD5 of the type-list URL when nothing is cached
 * there yet.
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.ApiRequests;
import api.ApiResponse;

public class UserNewDubBaseFragment extends ViewPagerFragment {

    public PageLoadingView loadingView;
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Ensures that the loading view and the type-list request happen only on the first visible
     * change.
     */
    public boolean firstLoad = true;

    /**
     * what 1 matches the code passed in requestTypeList.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://分类
                    handleTypeList(msg.obj.toString());
                    break;
                case 0:
                    // A network error only shows a toast and leaves the loading view in place.
                    ToastUtil.showToast(R.string.toast_net_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    public final void handleTypeList(String data) {
        // A response that arrives after the fragment has been detached is ignored.
        if (getContext() == null)
            return;

        ApiResponse resp = new ApiResponse(data);
        // With a non-success code no pager is built, but the loading view is still removed below.
        if (!"0000".equals(resp.getCode())) {
            ToastUtil.showToast(R.string.toast_error_code_tip);
        } else {
            List<Map<String, Object>> list = resp.getList();
            // A null or empty list leaves the pager without an adapter.
            if (list != null && !list.isEmpty()) {
                // A tab with an empty typeId and the title "all" (全部) is inserted at index 0, so
                // it is always the first tab.
                Map<String, Object> item = new HashMap<>();
                item.put("typeId", "");
                item.put("typeName", "全部");
                list.add(0, item);
                ArrayList<Fragment> fragList = new ArrayList<>();
                ArrayList<String> titleList = new ArrayList<>();
                for (Map<String, Object> e : list) {
                    // Missing fields become empty strings; each child receives its typeId through
                    // newInstance.
                    String typeId = e.get("typeId") == null ? "" : e.get("typeId").toString();
                    String typeName = e.get("typeName") == null ? "" : e.get("typeName").toString();
                    Fragment fragment = UserNewDubListChildFragment.newInstance(typeId);
                    fragList.add(fragment);
                    titleList.add(typeName);
                }
                viewPager.setAdapter(new ViewPagerFragmentStateAdapter(
                        getChildFragmentManager(), fragList, titleList));
                tabLayout.setupWithViewPager(viewPager);
                // ViewPager raises values below 1 to its default of 1, so the neighbours of the
                // current page are still created.
                viewPager.setOffscreenPageLimit(0);
            }
            // The body is written to the cache only when no entry exists; the TTL of 24 * 3600 is
            // one day, and even a success with an empty list is cached.
            if (TextUtils.isEmpty(CacheUtils.getInstance().
                    getString(MD5Util.MD5("https://service.example/api/app/vshow/v2/selectDubTypeList")))) {
                CacheUtils.getInstance().put(MD5Util.MD5("https://service.example/api/app/vshow/v2/selectDubTypeList"),
                        data, 24 * 3600);
            }
        }
        removeLoadingView();
    }

    public final void removeLoadingView() {
        // Needs the fragment's view to find content_view; nulling the field makes repeated calls
        // harmless.
        if (loadingView != null
                && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parent = getView().findViewById(R.id.content_view);
            parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    public final void initView(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, so initView runs once per instance.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_dub_base_list, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    @Override
    public void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
        if (firstLoad && visible) {
            // The loading view is added only when rootView exists, but the request is sent either
            // way.
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                setReloadListener();
                ((FrameLayout) rootView.findViewById(R.id.content_view)).addView(loadingView);
            }
            requestTypeList();
            firstLoad = false;
        }
    }

    public final void setReloadListener() {
        // The reload click on the loading view re-requests the type list.
        loadingView.setOnReLoadClickListener(this::retryRequest);
    }

    private void retryRequest() {
        requestTypeList();
    }

    public final void requestTypeList() {
        ApiRequests.loadDubTypeList(messageHandler, 1);
    }
}
