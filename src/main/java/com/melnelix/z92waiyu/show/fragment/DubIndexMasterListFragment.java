/*
 * Shows the dubbing home page's horizontal list of master works. The list loads 600 ms after the
 * view is created, on each refresh tap, and when a caller invokes refreshIfNotLoaded after the
 * first reply. loadSuperiors posts a request, and resultHandler passes what 1 replies to
 * handleListResponse, which creates or refills the adapter. Follow taps from the adapter reach
 * requestFollow, which records clickedPosition and sends a request answered with what 7. That
 * reply flips the item's "follow" value and updates its view holder if it is on screen. firstLoad
 * links these steps and is cleared once the first reply is handled.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.fragment.DubFragment;
import com.melnelix.z92waiyu.show.adapter.DubMasterWorksRVAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;
import app.net.ApiRequests;

/**
 * 配音--首页--“大师作品”页面
 */

public class DubIndexMasterListFragment extends BaseFragment{

    /**
     * Kept so that the layout is inflated, and the delayed first load scheduled, only once per
     * fragment instance.
     */
    public View rootView;
    public RecyclerView worksRecyclerView;//作品列表
    public TextView refreshButton;//刷新按钮
    /**
     * True until the first list reply or failure message is handled. It gates the parent
     * notification and refreshIfNotLoaded.
     */
    public boolean firstLoad = true;//是否首次加载

    public static DubIndexMasterListFragment newInstance() {
        Bundle bundle = new Bundle();
        DubIndexMasterListFragment fragment = new DubIndexMasterListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first load is posted on resultHandler with a 600 ms delay, so onDestroy's
        // removeCallbacksAndMessages cancels it if the fragment is destroyed first.
        if(rootView == null){
            rootView = inflater.inflate(2131493193, container, false);
            // 初始化所有view
            initViews(rootView);
            // 设置按钮事件
            setRefreshListener();
            // 首次延迟加载数据
            resultHandler.postDelayed(this::loadInitialData, 600);
        }
        return rootView;
    }

    /**
     * 加载初始数据
     */
    private void loadInitialData() {
        // Target of the delayed post made in onCreateView.
        loadSuperiors();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post and message, including the delayed first load
        // and any replies not yet handled.
        if(resultHandler !=null){
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 加载界面上的所有view
     * @param rootView
     */
    public final void initViews(View rootView) {
        worksRecyclerView = rootView.findViewById(2131297850);
        refreshButton = rootView.findViewById(2131298127);

        // The height is 42% of the screen width but never under 158dp. For example, a 720 px
        // screen gives 302 px, and at density 2 the 316 px minimum wins.
        int worksHeight = (int) (ScreenUtils.getScreenWidth() * 0.42f);
        worksHeight = Math.max(worksHeight,DensityUtil.dip2px(getContext(),158));
        LayoutUtils.setLayoutHeight(worksRecyclerView, worksHeight);
    }

    /**
     * 刷新按钮
     */
    public final void setRefreshListener() {
        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    /**
     * 刷新按钮事件
     * @param view
     */
    private void onRefreshClick(View view) {
        loadSuperiors();
    }

    /**
     * 外部透过Fragment拿到此 Fragment ，进行刷新（如果不是首次加载就刷新）
     */
    public void refreshIfNotLoaded() {
        // Does nothing until firstLoad has been cleared, so a call before the first reply leaves
        // the delayed first load to fetch the list.
        if(!firstLoad){
            loadSuperiors();
        }
    }

    /**
     * 加载大师作品列表
     * 接口：/api/app/vshow/v2/superiors
     */
    public final void loadSuperiors() {
        try {
            ApiResponse requestBody = new ApiResponse();
            String token = SettingUtil.getUserToken();
            // The token is added only when present, so the list can also be requested while logged
            // out.
            if(!TextUtils.isEmpty(token)){
                requestBody.put("token",token);
            }
            requestBody.put("currentTime", GlobalUtil.getCurrentTime());
            // 发送请求并解码返回结果
            String url = "https://api.app.example/api/app/vshow/v2/superiors";
            // The 1 is the what code that routes the decoded reply to handleListResponse.
            HttpUtil.sendPostEncodeAndResultDecode(requestBody.buildParams(), url, resultHandler,
                    1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the first successful list reply; requestFollow and the what 7 branch read its
     * data by position.
     */
    public DubMasterWorksRVAdapter worksAdapter;

    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 处理大师作品列表的返回
                    handleListResponse(msg.obj.toString());

                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    // A failed request also ends the first-load state, so refreshIfNotLoaded works
                    // from then on.
                    firstLoad = false;

                    break;
                case 7:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response.getCode())) {
                        // Uses the position that requestFollow saved and flips "follow" between
                        // "0" and "1"; any other value is left as it is.
                        Map<String, Object> map = worksAdapter.getData().get(clickedPosition);
                        String isFollow = String.valueOf(map.get("follow"));
                        if ("0".equals(isFollow)) {
                            map.put("follow", "1");
                        }else if ("1".equals(isFollow)) {
                            map.put("follow", "0");
                        }
                        // 更新item的关注状态
                        RecyclerView.ViewHolder holder = worksRecyclerView.findViewHolderForAdapterPosition(clickedPosition);
                        // Only a holder currently bound at that position is updated here;
                        // off-screen items are not touched.
                        if(holder!=null && holder instanceof DubMasterWorksRVAdapter.ViewHolder){
                            DubMasterWorksRVAdapter.ViewHolder masterWorkViewHolder = (DubMasterWorksRVAdapter.ViewHolder) holder;
                            if ("0".equals(isFollow)) {
                                masterWorkViewHolder.followButton.setText("+关注");
                                masterWorkViewHolder.followButton.setBackgroundResource(2131231008);
                            }else if ("1".equals(isFollow)) {
                                masterWorkViewHolder.followButton.setText("已关注");
                                masterWorkViewHolder.followButton.setBackgroundResource(2131231013);
                            }
                        }
                    } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
                        ToastUtil.show(getActivity(), 2131756232);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds only the most recent follow tap, so a second tap before the first reply replaces it.
     */
    public int clickedPosition;//点击关注的位置

    /**
     * 关注或取消大师
     * @param clickPos
     */
    private void requestFollow(int clickPos) {
        // With no logged-in user, the login popup appears. Tapping your own item is ignored. A
        // missing "userId" in the item is treated as "".
        String userId = SettingUtil.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            Map<String, Object> map = worksAdapter.getData().get(clickPos);
            String remoteUserId = map.get("userId") == null ? "" : map.get("userId").toString();

            if (userId.equals(remoteUserId)) {
                return;
            }
            // 执行请求
            clickedPosition = clickPos;
            ApiRequests.focusUserDefault(resultHandler, remoteUserId, 7);
        } else {
            new LoginPopupWindow(getContext()).show(worksRecyclerView);
        }
    }

    /**
     * 处理大师作品列表的返回
     * @param response
     */
    public final synchronized void handleListResponse(String response) {
        // Returns when the fragment is not attached, and firstLoad keeps its value in that case.
        if(getContext() == null){
            return;
        }

        ApiResponse responseBody = new ApiResponse(response);

        if ("0000".equals(responseBody.getCode())) {
            List<Map<String,Object>> listData;
            // A success reply with no list becomes an empty list, so the adapter is still created
            // or cleared.
            if (responseBody.getList() == null) {
                listData = new ArrayList<>();
            }else {
                listData = responseBody.getList();
            }

            // The first successful reply sets up the RecyclerView once with a horizontal layout,
            // 14dp spacing and spacing before the first and after the last item. Later replies
            // only refill the data.
            if(worksAdapter == null){
                worksAdapter = new DubMasterWorksRVAdapter(getContext(),listData);
                worksAdapter.setListener(this::requestFollow);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                worksRecyclerView.setHasFixedSize(true);
                worksRecyclerView.setLayoutManager(linearLayoutManager);

                LinearItemDecoration lineDeco = new LinearItemDecoration(0, DensityUtil.dip2px(getContext(), 14))
                        .drawFirstColBefore(true).drawLastColAfter(true);
                worksRecyclerView.addItemDecoration(lineDeco);

                worksRecyclerView.setAdapter(worksAdapter);
            } else {
                worksAdapter.setmData(listData);
            }

            // 第一次加载，需要通知外部刷新adapter
            if(firstLoad){
                // The parent is told to refresh only on the first successful load, and only when
                // it is a DubFragment.
                Fragment fragment = getParentFragment();
                if(fragment instanceof DubFragment){
                    DubFragment dubFragment = (DubFragment) fragment;
                    dubFragment.refreshIndexAdapter();
                }
            }

        } else {
            // A need-login code opens the login popup; any other failure code shows a generic
            // toast.
            if (ApiResponse.CODE_NEED_LOGIN.equals(responseBody.getCode())) {
                new LoginPopupWindow(getContext(), true).show(worksRecyclerView);
            } else {
                ToastUtil.showToast(2131755510);
            }
        }
        // Cleared after every reply that got past the attachment check, whether it succeeded or
        // not.
        firstLoad = false;
    }
}
