/*
 * Shows the videos of one set in a grid and lets the user add them to a selection that is shared
 * through the static TaskSelectVideoUtil.videoList. initData reads the set, group id and group
 * name from the intent. initFlow posts a request keyed on the set id; the reply comes back through
 * the handler as message 1 and fills the grid. Every check change re-reads the shared list to
 * refresh the "(n/6)" counter, the Next button colour and the horizontal strip of chosen videos.
 * Next opens GroupNewTaskActivity, and a "finish" broadcast closes the page through the handler.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapter.VideoSelectAdapter;

import listener.ItemClickListener;

import api.ApiResponse;

public class GroupTaskSearchShowSetActivity  extends BaseWhiteStatusActivity  implements View.OnClickListener{

    public ImageView mIvBack;
    public TextView mTvGroupName;
    public TextView mTvTitle;
    public TextView mTvNext;
    public GridView mGvContent;
    public TextView mTvCount;
    public VideoSelectAdapter adapter;
    public List<Map<String, Object>> list;

    public String setId;
    public String groupId;
    public String groupName;

    public LoadingMoreDialog loadingDialog;
    public RecyclerView mRvList;
    public LinearLayout mLlSelected;
    public RelativeLayout mRlAnchor;
    public GroupNewTaskSelectedVideoAdapter selectedAdapter;
    /**
     * Every network reply and the finish broadcast reach the UI through this main-thread handler:
     * what 0 is treated as a connection failure, 1 carries the set response body, and 10 closes
     * the page.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    closeLoadingDialog();
                    ToastUtil.show(GroupTaskSearchShowSetActivity.this, R.string.no_connet_net);
                    break;
                case 1:
                    closeLoadingDialog();
                    LogUtil.e("GroupTaskSearchShowSetActivity", msg.obj.toString());
                    showSetVideoRes(msg.obj.toString());
                    break;
                case 10:{
                    finish();
                    break;
                }
            }
        }
    };
    /**
     * Created in registerFinishReceiver and unregistered in onDestroy; it stays null if initFlow
     * never ran, which is why onDestroy checks it.
     */
    public BroadcastReceiver taskFinishReceiver;


    /**
     * The set id travels under the extra key "specialId", which getIntentData reads back, so the
     * two keys must stay identical.
     */
    public static Intent getStartIntent(Context context, String setId, String groupId, String groupName) {
        Intent intent = new Intent(context, GroupTaskSearchShowSetActivity.class);
        intent.putExtra("specialId", setId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    @Override
    public void initFlow() {
        // Starts the set request first, then listens for the finish broadcast for the rest of the
        // page's life.
        getSetList();
        registerFinishReceiver();

    }

    public final void closeLoadingDialog() {
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    public final void getIntentData(){
        Intent intent = getIntent();
        setId = intent.getStringExtra("specialId");
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    public final void registerFinishReceiver() {
        taskFinishReceiver = new TaskFinishReceiver();
        IntentFilter filter = new IntentFilter("com.melnelix.z92waiyu.finish");
        registerReceiver(taskFinishReceiver, filter);
    }

    public final void getSetList(){
        // The catch closes the dialog because, if building or sending the request throws, no
        // handler message will arrive to dismiss it.
        showLoadingDialog();
        try {
            ApiResponse responseEntity = new ApiResponse();
            responseEntity.put("setId", setId);
            responseEntity.put("token", SettingUtil.getUserToken());
            responseEntity.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(responseEntity.buildParams(), "https://api.app.example/api/app/vshow/v2/selectSetById", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            closeLoadingDialog();
        }
    }

    public final void showSetVideoRes(String msg) {
        ApiResponse resEntity = new ApiResponse(msg);
        if (ApiResponse.SUCCESS.equals(resEntity.getStatus())){
            // A missing list is replaced by an empty one, so the adapter always gets a non-null
            // list and an empty set shows an empty grid.
            list = resEntity.getList() == null ? new ArrayList<>() : resEntity.getList();
            adapter = new VideoSelectAdapter(this, list);
            mGvContent.setAdapter(adapter);
            // The callback ignores position and isChecked and reads the shared list's size
            // instead. For example, two selected videos give "(2/6)" and a blue Next; zero gives
            // "(0/6)" and grey. The strip is refreshed because it shows the same shared list.
            adapter.setListener((position, isChecked) -> {
                mTvCount.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                if (TaskSelectVideoUtil.videoList.size() > 0){
                    mTvNext.setTextColor(getResources().getColor(com.tencent.qcloud.tuicore.R.color.mainBlue));
                }else {
                    mTvNext.setTextColor(getResources().getColor(R.color.history4Text));
                }

                if (selectedAdapter != null){
                    selectedAdapter.notifyDataSetChanged();
                }
            });
        }else {
            ToastUtil.show(this, "加载专辑数据失败，您可以尝试重新打开此页面~");
        }

    }


    public final void showLoadingDialog() {
        // The dialog is built once and reused. The isShowing check keeps a second request from
        // calling show on a dialog that is already visible.
        if(loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.customerDialog);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_task_search_show_set;
    }

    @Override
    public void initData() {
        getIntentData();
    }

    @Override
    public void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvGroupName = findViewById(R.id.tv_group_name);
        mTvTitle = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        mTvNext = findViewById(R.id.tv_next);
        mGvContent = findViewById(R.id.gv_content);
        mTvCount = findViewById(R.id.tv_select_count);
        mRvList = findViewById(R.id.rv_list);
        mLlSelected = findViewById(R.id.ll_selected);
        mRlAnchor = findViewById(R.id.rl_anchor);

        mTvTitle.setText("专辑视频");
        mTvNext.setText("下一步");
        // The counter starts from the shared list, so videos picked on earlier pages count here
        // too. Only the empty case sets grey; otherwise the layout's colour stays.
        mTvCount.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
        if (TaskSelectVideoUtil.videoList.size() == 0){
            mTvNext.setTextColor(getResources().getColor(R.color.history4Text));
        }

        // The strip scrolls horizontally and is not reversed; its adapter is created without a
        // list and is only refreshed through notifyDataSetChanged.
        LinearLayoutManager fullyLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRvList.setLayoutManager(fullyLinearLayoutManager);
        selectedAdapter = new GroupNewTaskSelectedVideoAdapter(this);
        mRvList.setAdapter(selectedAdapter);
    }

    public final void showSelectedVideoPopup() {
        // An empty selection stops here with a toast, so the popup is never opened with nothing to
        // show.
        if (TaskSelectVideoUtil.videoList.size() == 0){
            ToastUtil.show(GroupTaskSearchShowSetActivity.this, "您还没选择有视频呢~");
            return;
        }
        // The window is dimmed to half alpha before the popup opens; mTvNext is passed through to
        // the popup helper.
        PopUpWindowUtil.setBackgroundAlpha(GroupTaskSearchShowSetActivity.this,0.5f);
        PopUpWindowUtil.showSelectedVideoPopup(mRlAnchor, GroupTaskSearchShowSetActivity.this, groupId, groupName, null, null, mTvNext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Next moves on only when at least one video is selected; the group id and name
                // are forwarded.
                if (TaskSelectVideoUtil.videoList.size() > 0){
                    startActivity(GroupNewTaskActivity.newIntent(this, groupId, groupName));
                }else {
                    ToastUtil.show(GroupTaskSearchShowSetActivity.this, "请先选择视频~");
                }
                break;
            case R.id.ll_selected:
                showSelectedVideoPopup();
                break;
        }
    }

    // Closes this page when the finish broadcast arrives
    public class TaskFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.melnelix.z92waiyu.finish".equals(intent.getAction())) {
                // The receiver does not finish the page itself; it posts message 10 so the handler
                // closes it on the main thread.
                handler.obtainMessage(10).sendToTarget();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskFinishReceiver != null) {
            unregisterReceiver(taskFinishReceiver);
        }

    }

    /**
     * This needs the views and selectedAdapter that initView creates, so it must run after
     * initView. Tapping any item in the strip opens the same popup as the selected-videos bar.
     */
    public final void setListener() {
        mIvBack.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mLlSelected.setOnClickListener(this);
        selectedAdapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                showSelectedVideoPopup();
            }
        });
    }

}
