/*
 * Lets the user pick exactly one dubbing work, from a list passed in the intent, to complete a
 * group task, or record a new one instead. The check listener in setAdapter keeps dubId,
 * isSelected, the "(x/1)" label and the adapter's highlighted position in step. Confirm shows a
 * confirmation dialog whose positive button calls submitInfo. submitInfo posts token, group, match
 * and dub ids, and the reply returns through the handler as message 1 to showResultDialog. On
 * success it posts UpdateGroupTaskEvent on the default EventBus and closes the page. The record
 * button and the permission result both open DubActivity with the same bundle of video, group and
 * match ids and tag "1".
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.UpdateGroupTaskEvent;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.util.ArrayList;
import java.util.Map;

import app.adapter.GroupVideoListAdapter;

import api.ApiResponse;

public class GroupTaskSelectWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public ImageView mIvBack;
    public TextView mGroupName;
    public TextView mTvTitle;
    public TextView mTvSubmit;
    public GridView mGvWork;
    public TextView mTvRecord;

    public String groupId;// 群ID
    public String groupName;// 群名称
    public String matchId;// 赛事ID
    public String filePath;// 文件路径
    public String videoId;// 视频ID
    public String videoName;// 视频名称
    /**
     * Each element is read back in setAdapter as a Map<String, Object> and must hold a "dubId"
     * entry to be selectable.
     */
    public ArrayList workList;// 作品列表

    public GroupVideoListAdapter workAdapter;
    /**
     * Starts as "" in initView and holds the dub id of the checked work; submitInfo sends it
     * as-is.
     */
    public String dubId;
    public Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.show(GroupTaskSelectWorkActivity.this, R.string.no_connet_net);
                    break;
                case 1:
                    String res = msg.obj.toString();
                    LogUtil.e("TAG", res);
                    showResultDialog(res);
                    break;
            }
        }
    };
    /**
     * This is true only while a work with a non-empty dub id is checked; the Next button refuses
     * to go on while it is false.
     */
    public boolean isSelected = false;


    public static Intent newIntent(Context context, String groupId, String groupName, String matchId, String filePath, ArrayList workList, String videoId,String videoName){
        Intent intent = new Intent(context, GroupTaskSelectWorkActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("matchId", matchId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("filePath", filePath);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoName", videoName);
        // The list is sent as a parcelable array list extra, so its elements must be Parcelable to
        // cross the intent.
        intent.putParcelableArrayListExtra("workList", workList);
        return intent;
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }


    /**
     * Each missing string extra becomes "" and a missing list becomes an empty list, so later code
     * and the request never see null ids.
     */
    public final void initDataFromWhere() {
        groupId = getIntent().getStringExtra("groupId") == null ? "" : getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName") == null ? "" : getIntent().getStringExtra("groupName");
        filePath = getIntent().getStringExtra("filePath") == null ? "" : getIntent().getStringExtra("filePath");
        matchId = getIntent().getStringExtra("matchId") == null ? "" : getIntent().getStringExtra("matchId");
        videoId = getIntent().getStringExtra("videoId") == null ? "" : getIntent().getStringExtra("videoId");
        videoName = getIntent().getStringExtra("videoName") == null ? "" : getIntent().getStringExtra("videoName");
        workList = getIntent().getParcelableArrayListExtra("workList") == null ?  new ArrayList() : getIntent().getParcelableArrayListExtra("workList");
    }

    public final void submitInfo(){
        try {
            ApiResponse responseEntity = new ApiResponse();
            responseEntity.put("token", SettingUtil.getUserInfo(this).getUserToken());
            responseEntity.put("groupId", groupId);
            responseEntity.put("matchId", matchId);
            responseEntity.put("dubId", dubId);
            responseEntity.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply is delivered as handler message 1. A failure to build the request is only
            // printed, and the user gets no toast.
            HttpUtil.sendPostEncode(responseEntity.buildParams(), "https://api.app.example/api/app/group/insertUserCompleteTask", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_task_select_work;
    }

    @Override
    public void initFlow() {
        setAdapter();
    }

    public final void setAdapter() {
        workAdapter = new GroupVideoListAdapter(this, workList, filePath, videoName);
        mGvWork.setAdapter(workAdapter);
        workAdapter.setCheckListener((position, isChecked) -> {
            // isSelected first takes the checkbox state and is then reset to false when the work
            // has no usable id. For example, a checked map with no "dubId" key gives dId "", so
            // the toast shows and dubId keeps its previous value.
            isSelected = isChecked;
            if (isChecked){
                String dId = "";
                Map<String, Object> map = (Map<String, Object>) workList.get(position);
                if (map.get("dubId") != null) {
                    dId = map.get("dubId").toString();
                }

                if (TextUtils.isEmpty(dId)){
                    isSelected = false;
                    ToastUtil.showToast("选择失败~");
                }else {
                    dubId = dId;
                    mTvSubmit.setText("(1/1) 确定");
                    workAdapter.setSelectedPosition(position);
                }
            }else {
                // Unchecking clears the id and passes -1 to the adapter, so no item stays
                // highlighted.
                dubId = "";
                mTvSubmit.setText("(0/1) 确定");
                workAdapter.setSelectedPosition(-1);
            }
        });
    }

    @Override
    public void initData() {
        StatusBarUtil.setWindowStatusBarColor(this, com.just.agentweb.R.color.white);
        initDataFromWhere();

    }

    @Override
    public void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mGroupName = findViewById(R.id.tv_group_name);
        mTvTitle = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        mTvSubmit = findViewById(R.id.tv_next);
        mGvWork = findViewById(R.id.gv_working);
        mTvRecord = findViewById(R.id.tv_record);
        // The record button is sized to one third of the screen width, for example 360 px on a
        // 1080 px wide screen.
        LayoutUtils.setLayoutWidth(mTvRecord, ScreenUtils.getScreenWidth() / 3);

        mTvTitle.setText("选择作品");
        mGroupName.setText(groupName);
        mTvSubmit.setText("(0/1) 确定");
        // This gives dubId a non-null start before any item is checked.
        dubId = "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
                // Tapping the group name leaves the page the same way the back arrow does.
                case R.id.tv_group_name:
                    finish();
                break;
            case R.id.tv_next:
                if (isSelected){
                    showDialogToGo("", "确定提交该作品来完成任务吗？",
                            "确定", "再考虑一下");
                }else {
                    ToastUtil.show(GroupTaskSelectWorkActivity.this, "请先选择一个作品喔~");
                }
                break;
            case R.id.tv_record:
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("groupId", groupId);
                bundle.putString("matchId", matchId);
                bundle.putString("tag", "1");
                // When the permission helper returns true, DubActivity starts at once. Otherwise
                // the callback either starts it on grant or shows the permission dialog on denial.
                if (GeneralUtils.applyRecordAudioPower(this, getResources().getString(R.string.ta_short), new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        GroupTaskSelectWorkActivity.this.startActivity(DubActivity.createIntent(GroupTaskSelectWorkActivity.this, bundle));
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(GroupTaskSelectWorkActivity.this, getResources().getString(R.string.ta_short));
                    }
                })) {
                    startActivity(DubActivity.createIntent(this, bundle));
                }
                break;
        }
    }

    // 二次确认弹窗
    public final void showDialogToGo(String title,String content,String sureBtn,String cancelBtn) {
        final DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(sureBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The positive button is the only path to submitInfo, so every submission passes
                // through this confirmation.
                submitInfo();
            }
        });
        builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 引导去系统设置开启权限的弹窗
    public final void showGoSettingDialog(String message) {
        // The dialog cannot be dismissed by back or outside taps, so the user must choose between
        // settings and cancel.
        new DoubleChoiceDialog.Builder(this).setIsCancelable(false).setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.jumpToSetting(GroupTaskSelectWorkActivity.this);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public final void showResultDialog(String msg){
        ApiResponse entity = new ApiResponse(msg);
        // Only a SUCCESS status completes the task. Any other status shows a retry toast and
        // leaves the page open with the selection intact.
        if (ApiResponse.SUCCESS.equals(entity.getStatus())){
            ToastUtil.show(this, "恭喜您成功完成该配音任务~");
            // Subscribers to UpdateGroupTaskEvent are notified before this page closes.
            org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGroupTaskEvent());
            finish();
        }else {
            ToastUtil.show(this, "提交失败，请稍后重试~");
        }

    }

    /**
     * 请求录音权限后的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 333 is handled as the record-audio request. Only the first grant result is
            // read, and the bundle built here must match the one in the record button branch.
            case 333:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoId", videoId);
                    bundle.putString("groupId", groupId);
                    bundle.putString("matchId", matchId);
                    bundle.putString("tag", "1");
                    startActivity(DubActivity.createIntent(this, bundle));
                } else {
                    showGoSettingDialog(getResources().getString(R.string.ta_permission_RECORD_AUDIO));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * These views come from initView, so this must run after it; tv_next here is the submit
     * button.
     */
    public final void setListener() {
        mIvBack.setOnClickListener(this);
        mGroupName.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mTvRecord.setOnClickListener(this);
    }
}
