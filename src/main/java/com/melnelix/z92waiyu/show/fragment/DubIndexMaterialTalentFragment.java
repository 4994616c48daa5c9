/*
 * Shows a horizontal strip of recommended dubbing users and lets the user follow or unfollow each
 * one from its row. onCreateView inflates the layout once, binds the RecyclerView and calls
 * loadSuperiorList, whose POST reply comes back to the handler as message 1 and is rendered by
 * showSuperiorList. A tap on a row's follow button reaches followItem through the adapter
 * listener. followItem stores the row index in the shared position field before sending the
 * request, so the handler's message 7 branch knows which row's isFollow value and button to
 * change. onDestroy clears pending handler messages.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.DubIndexMaterialTalentRVAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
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
 * @ClassPath com.melnelix.z92waiyu.show.fragment.DubIndexMaterialTalentFragment
 * @Description 素材配音主页优秀人才推荐Fragment
 */
public class DubIndexMaterialTalentFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public DubIndexMaterialTalentRVAdapter adapter;
    public View rootView;
    /**
     * Row index of the latest follow request, read by the message 7 branch when the reply arrives;
     * a second tap before the reply overwrites it.
     */
    public int position;//为了找到holder


    /**
     * Dispatches request results by msg.what: 1 carries the recommended-user list, 7 the follow
     * reply, and 0 shows the no-network toast.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String resultSuperiorList = msg.obj.toString();
                    showSuperiorList(resultSuperiorList);
                    break;
                case 7:
                    String resultFollowResult = msg.obj.toString();
                    ApiResponse apiResponseFollow = new ApiResponse(resultFollowResult);
                    // On success the row's isFollow value flips between "0" and "1", for example
                    // "0" becomes "1"; any other value is left as it was.
                    if ("0000".equals(apiResponseFollow.getCode())){
                        Map<String, Object> map = (Map<String, Object>) adapter.getData().get(position);
                        String aFollow = String.valueOf(map.get("isFollow"));
                        //重新设置关注按钮
                        if ("0".equals(aFollow)){
                            //关注
                            map.put("isFollow","1");
                        }else if ("1".equals(aFollow)){
                            //取消关注
                            map.put("isFollow","0");
                        }
                        // findViewHolderForAdapterPosition returns null for a row that is not laid
                        // out on screen, and then only the data map is changed.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                        if (viewHolder != null && viewHolder instanceof DubIndexMaterialTalentRVAdapter.ViewHolder){
                            DubIndexMaterialTalentRVAdapter.ViewHolder holder = (DubIndexMaterialTalentRVAdapter.ViewHolder) viewHolder;
                            // Button text and background are chosen from aFollow, the value read
                            // before the map was flipped.
                            if ("0".equals(aFollow)){
                                holder.followButton.setText("+关注");
                                holder.followButton.setBackgroundResource(R.drawable.shap_show_btn_blue_8dp);
                            }else if ("1".equals(aFollow)){
                                holder.followButton.setText("已关注");
                                holder.followButton.setBackgroundResource(R.drawable.shape_show_fetch_btn_8dp);
                            }
                        }
                    }else if (ApiResponse.NOT_LOGIN_CODE.equals(apiResponseFollow.getCode())) {
                        // A not-logged-in reply only shows a toast here; the login popup is opened
                        // by followItem, not by this branch.
                        ToastUtil.show(getActivity(), R.string.to_login_and_have_to_redirect);
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.error_no_net);
                    break;

            }
        }
    };

    /**
     * 关注方法
     */
    private void followItem(int position) {
        //先判断登录，再执行关注操作
        String userId = SettingUtil.getUserId();
        // An empty user id means nobody is logged in: the login popup is anchored to the list and
        // no request is sent.
        if (TextUtils.isEmpty(userId)) {
            //没有登录
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        } else {
            //已登录
            Map<String, Object> map = (Map<String, Object>) adapter.getData().get(position);
            // A missing userId becomes "", so the comparison below only matches when the logged-in
            // id equals the row's id.
            String aboutUserId = map.get("userId") == null ? "" : map.get("userId").toString();

            //判断是否是自己
            if (userId.equals(aboutUserId)) {
                // Following your own entry is silently ignored.
                return;
            }
            //关注操作
            this.position = position;
            // The reply is delivered to handler with what = 7.
            ApiRequests.focusUserDefault(handler, aboutUserId, 7);
        }
    }

    /**
     * 功能：获取最新配音人才
     */
    public final void loadSuperiorList(){
        try {
            ApiResponse response=new ApiResponse();
            //获取token
            String token = SettingUtil.getUserToken();
            // The token is only added when present, so the list is still requested for users who
            // are not logged in.
            if (!TextUtils.isEmpty(token)){
                response.put("token",token);
            }
            response.put("currentTime", GlobalUtil.getCurrentTime());
            String str = response.build();
            // The decoded reply is posted to handler as what 1, together with this fragment's tag.
            HttpUtil.sendPostEncodeAndResultDecode(str, "https://api.dubbing.example/api/app/vshow/v2/superiorList", handler, 1, getCurrTag());
        }catch (Exception e){
            // Any exception while building or sending is only printed; the strip then stays empty
            // and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 功能：显示各种形态的优秀个人
     */
    public final void showSuperiorList(String response) {
        // Replies that arrive after the fragment has lost its context are dropped.
        if (getContext() == null)
            return;
        ApiResponse apiResponse=new ApiResponse(response);
        if ("0000".equals(apiResponse.getCode())){
            List<Map<String, Object>> dataList = (List)apiResponse.getDataList();
            if (dataList == null){
                // A null data list is replaced by an empty one so the adapter always gets a list.
                dataList = new ArrayList<>();
            }

            // The first successful reply sets up the adapter, horizontal layout and spacing
            // decoration; later replies only swap the data, so the decoration is never added
            // twice.
            if (adapter == null){
                adapter = new DubIndexMaterialTalentRVAdapter(getContext(), dataList);
                //设置关注按钮的监听
                adapter.setListener(position -> followItem(position));

                //设置布局管理器
                LinearLayoutManager layout=new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layout);
                // 19dp is converted to pixels; drawing before the first and after the last column
                // also gives the strip padding at both ends.
                LinearItemDecoration linearItemDecoration = new LinearItemDecoration(0, DensityUtil.dip2px(getContext(), 19));
                linearItemDecoration.drawFirstColBefore(true)
                        .drawLastColAfter(true);
                recyclerView.addItemDecoration(linearItemDecoration);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.setmData(dataList);
            }
        }else {
            // Any code other than "0000" shows the generic data-error toast.
            ToastUtil.showToast(R.string.data_error);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation and the first load happen once per
        // fragment instance.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_dub_index_material_talent, container, false);
            bindRecyclerView(rootView);
            loadSuperiorList();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //释放页面
        if (handler != null){
            // Dropping queued messages keeps late replies from reaching the list after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void bindRecyclerView(View rootView){
        recyclerView = rootView.findViewById(R.id.rv_dub_index_superior);
    }
}
