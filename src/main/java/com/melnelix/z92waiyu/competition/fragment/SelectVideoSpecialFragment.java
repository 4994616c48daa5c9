/*
 * Shows the videos of one set in a grid and lets the user move on to confirm the videos picked so
 * far. onCreate reads the set id and the tab index to return to from the arguments, registers with
 * EventBus and hides the host activity's tabs. onCreateView builds the views and posts the
 * request; handleMessage then closes the loading dialog and either fills the grid or shows a
 * toast. The picked videos live in the shared TaskSelectVideoUtil.videoList, and selection events
 * refresh the grid and recolour the next button from it. onDestroy unregisters and makes the tabs
 * visible again.
 */
package com.melnelix.z92waiyu.competition.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
import com.melnelix.z92waiyu.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.z92waiyu.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.z92waiyu.utils.FragmentUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import adapter.SpecialVideoAdapter;

/**
 * 专辑视频选择页
 */
public class SelectVideoSpecialFragment extends BaseFragment implements View.OnClickListener {
    public ImageView backButton;
    public TextView nextButton;
    public LoadingMoreDialog loadingDialog;
    public GridView gridView;
    public SpecialVideoAdapter adapter;
    /**
     * Null until the first successful response, then replaced as a whole by each parsed list.
     */
    public List<Map<String, Object>> dataList ;
    public String specialId;
    /**
     * Tab index handed back to the host activity when leaving; the default 1 is overwritten by the
     * "index" argument whenever arguments exist.
     */
    public int index = 1;

    /**
     * Both known codes dismiss the dialog first, so it closes on failure (0) as well as on a
     * response body (1, parsed from msg.obj's string); other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                   dismissLoading();
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    dismissLoading();
                    parseSpecialData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both values go into the arguments bundle rather than fields, so onCreate reads them back
     * from the same keys.
     */
    public static SelectVideoSpecialFragment newInstance(String id, int currIndex){
        SelectVideoSpecialFragment selectVideoSpecialFragment = new SelectVideoSpecialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("specialId", id);
        bundle.putInt("index", currIndex);
        selectVideoSpecialFragment.setArguments(bundle);
        return selectVideoSpecialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a host activity, onCreate stops here: nothing is registered and the arguments
        // are not read.
        if(getActivity() == null){
            return;
        }
        EventBus.getDefault().register(this);

        // Tabs are hidden only when the host is that activity; onDestroy makes them visible again.
        if (getActivity() instanceof CompetitionVideoSelectMainActivity) {
            ((CompetitionVideoSelectMainActivity)getActivity()).setTabVisible(false);
        }
        if(getArguments() != null){
            specialId = getArguments().getString("specialId");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before bindListeners, because the listeners are set on the buttons it
        // looks up.
        View view = inflater.inflate(2131493234, container, false);
        initView(view);
        bindListeners();
        requestSpecialData();
        return view;
    }

    /**
     * 请求专辑列表数据
     */
    public final void requestSpecialData() {
        // The dialog opens before the request is built; the catch closes it again so a failure
        // here does not leave it spinning.
        showLoading();
        try {
            ApiResponse request = new ApiResponse();
            request.put("setId", specialId);
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            String userJson = request.toJson();
            // The code 1 given here is the one handleMessage routes to parseSpecialData.
            HttpUtil.sendPostEncode(userJson, "https://api.videolearn.example/api/app/vshow/v2/selectSetById", handler, 1, getCurrTag());
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 绑定监听器
     */
    public final void bindListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * 解析作品数据
     */
    public final void parseSpecialData(String result) {
        ApiResponse baseResponse = new ApiResponse(result);
        // On a non-success status the toast is shown and the previous list and adapter stay as
        // they were.
        if (!ApiResponse.SUCCESS.equals(baseResponse.getStatus())) {
            ToastUtil.showToast("加载专辑数据失败，您可以尝试重新打开此页面~");
            return;
        }
        List<Map<String, Object>> tempDate = baseResponse.getList();
        // A missing list becomes an empty one, so the grid gets an empty adapter instead of a null
        // list.
        if (tempDate == null) {
            tempDate = new ArrayList<>();
        }
        dataList = tempDate;
        // Each successful response builds a fresh adapter instead of updating the old one.
        adapter = new SpecialVideoAdapter(getContext(), dataList);
        gridView.setAdapter(adapter);
    }

    /**
     * 显示加载中
     */
    public final void showLoading() {
        // The dialog is created once and reused; the isShowing check keeps a second request from
        // showing it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(getContext(), 2131821329);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 取消加载中
     */
    public final void dismissLoading() {
       if(loadingDialog != null){
           loadingDialog.dismiss();
       }
    }

    /**
     * 初始化View
     */
    public final void initView(View view) {
        backButton = view.findViewById(R.id.img_back);
        TextView title = view.findViewById(R.id.tv_title);
        nextButton =view.findViewById(R.id.tv_next);
        gridView = view.findViewById(R.id.gridview);

        title.setText("专辑视频");
        nextButton.setText("下一步");  //设置文字

        // Starting state of the next button only; onVideoSelectEvent recolours it as the selection
        // changes.
        if(TaskSelectVideoUtil.videoList.size()==0){
            nextButton.setTextColor(getResources().getColor(2131099953));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: //回退上一界面
                // The fragment is removed before the host is told which tab to show again.
                FragmentUtils.remove(this);
                if(getActivity() == null){
                    return;
                }
                ((CompetitionVideoSelectMainActivity)getActivity()).showTab(index);
                break;
            case R.id.tv_next : //下一步
                // Going on to the confirm screen needs at least one picked video; an empty
                // selection only shows a hint.
                if(TaskSelectVideoUtil.videoList.size()==0){
                    ToastUtil.showToast("还没选择有视频，请先选择~");
                }else {
                    VideoSelectComfirmActivity.start(getContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the fragment if a request is still
        // pending.
        dismissLoading();
        EventBus.getDefault().unregister(this);
        if(getActivity() == null){
            return;
        }
        ((CompetitionVideoSelectMainActivity)getActivity()).setTabVisible(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        // Action 2 skips the grid refresh, but the button colour below is updated for every event.
        if(event.getAction() != 2){
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if(TaskSelectVideoUtil.videoList.size()>0){
            nextButton.setTextColor(getResources().getColor(2131099690));
        }else {
            nextButton.setTextColor(getResources().getColor(2131099953));
        }
    }
}
