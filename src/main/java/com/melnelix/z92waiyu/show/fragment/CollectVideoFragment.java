/*
 * Lists the user's collected videos in a two-column grid, 20 per page, with pull-to-refresh, and
 * supports deleting selected items in an edit mode. firstLoadPager starts the first load behind a
 * loading view. loadCollects posts a page request whose reply arrives as handler code 1 in
 * handleCollectList, which builds the adapter on the first reply and later replaces or extends
 * dataList. The adapter's delete callback calls cancelCollect, whose reply arrives as code 3,
 * removes the selected items and then calls updateCollectTab. That method pushes the edit state to
 * a hosting MyCollectActivity, which drives edit mode through setSelectAll.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.show.adapter.CollectVideoAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

public class CollectVideoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private CollectVideoAdapter adapter;
    private View rootView;
    /**
     * The list given to the adapter on the first reply. Later pages clear or extend this same list
     * and then notify the adapter.
     */
    private List dataList;
    private PageLoadingView loadingView;

    /**
     * 1-based page of the latest list request. It is lowered again when a request fails.
     */
    private int pageNo = 1;


    /**
     * Code 1 carries list replies and code 3 carries delete replies, matching the codes passed to
     * sendPostEncode. -1 and 0 end the refresh or report failure.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://网络请求失败
                    if (pageNo > 1) pageNo -= 1;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(R.string.request_net_fail);
                    break;
                case 1://成功获得了后台数据
                    if (refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleCollectList(msg.obj.toString());
                    break;
                // When the status is "0000", the selected items are removed through the adapter
                // and the activity's edit state is refreshed. Any other status only shows a toast
                // and keeps the items.
                case 3://取消收藏结果
                    String response = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(response);
                    if ("0000".equals(apiResponse.getStatus())){
                        if (adapter != null){
                            adapter.removeSelected();
                            updateCollectTab();
                            ToastUtil.showToast("取消收藏成功~");
                        }
                    }else {
                        ToastUtil.showToast("取消收藏失败，请重试~");
                    }
                    break;
            }
        }
    };

    /**
     * Starts loading only while isLoad() is false, and returns true in both cases.
     */
    @Override
    public boolean firstLoadPager() {
        if (!isLoad()){
            loadingView = new PageLoadingView(getActivity());// 实例化loadingview
            loadingView.startLoading();
            ((FrameLayout) rootView.findViewById(R.id.fl_loadingPar)).addView(loadingView);
            // Retrying from the loading view always restarts at page 1.
            loadingView.setOnReLoadClickListener(this::reloadFirstPage);
            pageNo = 1;
            loadCollects(pageNo);// 准备数据
        }
        return true;
    }

    /**
     * Type 0 turns edit mode on and type 1 turns it off. Any other type, or a call before the
     * first reply has set the adapter and dataList, returns false.
     */
    public boolean setSelectAll(int type){
        boolean execState = false;
        switch (type){
            case 0:
                if (adapter != null && dataList != null){
                    execState = adapter.setEditMode(true);
                }
                break;
            case 1:
                if (adapter != null && dataList != null){
                    execState = adapter.setEditMode(false);
                }
                break;
        }
        return execState;
    }

    /**
     * Without a token the login popup is shown and no request is sent.
     */
    private void cancelCollect(String videoId,String collectId){
        String token = SettingUtil.getUserInfo(MyApplication.getInstance()).getUserToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(getActivity(), "请先注册或登录，以便记录学习结果~");
            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
            popupWindow.show(recyclerView);
            return;
        }

        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("videoId",videoId);
            apiResponse.put("token", token);
            apiResponse.put("collectId",collectId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            // The toast is shown before the request is sent, so it appears even if building the
            // request throws.
            ToastUtil.showLongToast("收藏删除请求中...");
            String request = apiResponse.toJson();
            HttpUtil.sendPostEncode(request, "https://api.service.example/api/app/vshow/videoCollect", handler,
                    3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call asks for 20 rows from the given page.
     */
    private void loadCollects(int pageIndex){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getInstance()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno",pageIndex);
            apiResponse.putInt("pagerows",20);

            String request = apiResponse.toJson();
            HttpUtil.sendPostEncode(request, "https://api.service.example/api/app/vshow/getUserCollects", handler,
                    1, true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCollectList(String response){
        if (getActivity() == null) return;

        ApiResponse apiResponse = new ApiResponse(response);
        if ("0000".equals(apiResponse.getStatus())) {
            // A missing list counts as empty, so the empty check and load-more decision below
            // still work.
            List newData = apiResponse.getList() == null ? new ArrayList() : apiResponse.getList();

            // Only the first reply reaches this branch, whatever pageNo is. Item change animations
            // are turned off here, and each item's delete action is routed to cancelCollect.
            if (adapter == null) {
                dataList = newData;
                SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                itemAnimator.setSupportsChangeAnimations(false);
                adapter = new CollectVideoAdapter(getActivity(), dataList);
                adapter.setListener(new CollectVideoAdapter.OnItemActionListener() {
                    @Override
                    public void onDeleteClick(String videoId, String collectId) {
                        cancelCollect(videoId,collectId);
                    }
                });
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
                recyclerView.setLayoutManager(gridLayoutManager);

                // An empty first reply keeps the loading view and shows a no-content message in
                // it.
                if (newData.isEmpty()) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无收藏~");
                    } else {
                        removeLoadingView();
                    }
                } else {
                    removeLoadingView();
                }
            } else {
                removeLoadingView();
                // Page 1 replaces the whole list. Later pages insert only the new range, so with
                // 20 items shown, a new page of 20 notifies positions 20 to 39.
                if (pageNo == 1) {
                    dataList.clear();
                    dataList.addAll(newData);
                    adapter.notifyDataSetChanged();
                } else {
                    int start = dataList.size();
                    dataList.addAll(newData);
                    adapter.notifyItemRangeInserted(start, newData.size());
                }
            }

            if (refreshLayout != null) {
                // Only a full page of 20 leaves load-more on. A shorter page means nothing more to
                // fetch.
                refreshLayout.setEnableLoadmore(newData.size() >= 20);
                refreshLayout.setAutoLoadMore(newData.size() >= 20);
                // The edit state is synced only when the refresh layout exists.
                updateCollectTab();
            }
        } else {
            // Steps back a failed load-more, so the next one asks for the same page again.
            if (pageNo > 1) pageNo -= 1;
            ToastUtil.show(getActivity(), "收藏列表获取失败~");
            removeLoadingView();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused, so initView and its refresh listener run only once.
        if (rootView == null) {
            // 将布局绑定给根View
            rootView = inflater.inflate(R.layout.fragment_collect_video, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();

        if (handler != null){
            // Drops queued replies so none are handled after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.stage_screen_show_rv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo += 1;
                loadCollects(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadCollects(pageNo);
            }
        });
    }

    /**
     * 更新收藏页的编辑状态
     */
    private void updateCollectTab() {
        // Requires dataList, which is set by the first successful response. While the adapter is
        // editing and items remain, the activity's state is left alone. Otherwise the state
        // becomes 0 with items and 2, out of edit mode, when empty.
        boolean notNull = dataList.size() > 0;
        if (adapter != null && adapter.isEditMode() && notNull){

        }else {
            if (!notNull && adapter != null) adapter.setEditMode(false);
            FragmentActivity activity = getActivity();
            if (activity instanceof MyCollectActivity) {
                MyCollectActivity collectActivity = (MyCollectActivity) activity;
                collectActivity.setEditState(notNull ? 0 : 2);
            }
        }

    }

    /**
     * Finds the container through rootView, and clears the field so later calls and null checks
     * treat the loading view as gone.
     */
    @SuppressLint("WrongConstant")
    private void removeLoadingView(){
        if (loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl= (FrameLayout) rootView.findViewById(R.id.fl_loadingPar);
            fl.removeView(loadingView);
            loadingView=null;
        }
    }

    /**
     * Used by the loading view's reload click to restart the list from the first page.
     */
    private void reloadFirstPage(){
        pageNo = 1;
        loadCollects(pageNo);
    }
}
