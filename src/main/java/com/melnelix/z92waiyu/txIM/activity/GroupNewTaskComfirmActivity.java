/*
 * Publishes a group video task built from the videos in TaskSelectVideoUtil.videoList and a note
 * typed by the user. The grid shows those videos for preview. Tapping confirm in the toolbar opens
 * a two-button dialog, and its positive button calls submitTask, which posts the token, group ID,
 * note, current time and video IDs. The HTTP reply reaches the handler as message 1, or 0 on
 * network failure. The handler closes the loading dialog and passes the body to handleResponse,
 * which on success notifies listeners and closes the screen.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.base.event.UpdateGroupTaskEvent;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SelectedVideoAdapter;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

public class GroupNewTaskComfirmActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public ImageView mBack;
    public TextView tvGroupName;
    public TextView toolbarTitle;
    public TextView toolbarConfirm;
    public GridView gv_task;
    public EditText et_content;

    public SelectedVideoAdapter adapter;
    public String groupId;
    public String groupName;

    public LoadingMoreDialog loadingMoreDialog;//发布任务加载框

    /**
     * Runs on the thread that creates the activity. submitTask asks for the reply as what 1, and
     * case 0 is treated as a network error; both paths close the loading dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(GroupNewTaskComfirmActivity.this, R.string.mineitem_net_err);
                    dismissLoading();
                    break;
                case 1:
                    dismissLoading();
                    // msg.obj is turned into a string and parsed as an ApiResponse in
                    // handleResponse.
                    String data = msg.obj.toString();
                    handleResponse(data);
                    break;
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_task_confirm;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        // The right-hand toolbar text shows the group name and also closes the screen in onClick.
        tvGroupName = (TextView) findViewById(R.id.tv_right);
        toolbarTitle = (TextView) findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        toolbarConfirm = (TextView) findViewById(R.id.toolbar_confim);
        gv_task = (GridView) findViewById(R.id.gv_task);
        et_content = (EditText) findViewById(R.id.et_content);

        toolbarTitle.setText("备注说明");
        toolbarConfirm.setText("确定");
        tvGroupName.setText(groupName);
        toolbarConfirm.setOnClickListener(this);
        mBack.setOnClickListener(this);
        tvGroupName.setOnClickListener(this);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    public final void readIntentExtras() {
        // Missing extras become empty strings, so after this runs groupId and groupName are never
        // null.
        groupId = getIntent().getStringExtra("groupId") == null ? "" : getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName") == null ? "" : getIntent().getStringExtra("groupName");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // Both the back arrow and the group name close the screen without publishing.
            case R.id.tv_right:
                finish();
                break;
            case R.id.toolbar_confim:
                // The confirm button never publishes directly; only the dialog's positive button
                // reaches submitTask.
                showConfirmDialog("", "确定无误发布此视频任务吗？", "发布", "再编辑一下");
                break;
        }
    }

    @Override
    public void initAudio() {
        setGv();
    }

    //隐藏软键盘
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is needed for its window token; with nothing focused, the keyboard is
        // left as it is.
        if (imm != null && imm.isActive()) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public final void submitTask() {
        hideKeyboard();
        String content = et_content.getText().toString();
        // videoList is a static list filled outside this screen; when it is empty, the method
        // stops here with a toast.
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.show(this, "请先选择视频!");
            return;
        }
        List<Integer> videoId = new ArrayList<Integer>();
        for (SelectedVideo video : TaskSelectVideoUtil.videoList) {
            // Entries without a video ID are skipped and the rest are parsed as integers; if none
            // remain, nothing is sent and no message is shown.
            if (!TextUtils.isEmpty(video.getVideoId())) {
                videoId.add(Integer.parseInt(video.getVideoId()));
            }
        }
        if (videoId.size() > 0) {
            showLoading();
            try {
                ApiResponse apiResponse = new ApiResponse();
                // Any exception while building or sending the request closes the loading dialog
                // and shows the failure toast.
                apiResponse.put("token", SettingUtil.getUserInfo(GroupNewTaskComfirmActivity.this).getUserToken().toString());
                apiResponse.put("groupId", groupId);
                apiResponse.put("taskContent", content);
                apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                apiResponse.putList(videoId);
                // The reply comes back on handler with what 1, and getRequestTag() tags the
                // request.
                HttpUtil.sendPostEncode(apiResponse.build(), "https://api.service.example/api/app/group/insertGroupTask", handler, 1, getRequestTag());
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoading();
                ToastUtil.show(this, "发布任务失败，请稍后重试~");
            }
        }
    }

    public final void setGv() {
        adapter = new SelectedVideoAdapter(this);
        gv_task.setAdapter(adapter);
        gv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has one cell past the last video, and position equal to the list size
                // is that cell; tapping it closes this screen. Example: with 2 videos, positions 0
                // and 1 preview and position 2 closes.
                if (position == TaskSelectVideoUtil.videoList.size()) {
                    finish();
                } else {
                    String path = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
                    if (!TextUtils.isEmpty(path)) {
                        // The video's mp4 path is played in MediaPlayerActivity as a network
                        // video.
                        startActivity(MediaPlayerActivity.newIntent(GroupNewTaskComfirmActivity.this, path, "NETWORK_VIDEO", -1));
                    } else {
                        ToastUtil.show(GroupNewTaskComfirmActivity.this, "预览视频失败~");
                    }
                }
            }
        });
    }

    public final void handleResponse(String data) {
        ApiResponse apiResponse = new ApiResponse(data);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            ToastUtil.show(this, "发布任务成功");
            // The "com.melnelix.z92waiyu.finish" broadcast goes to any registered receivers before
            // this screen finishes.
            sendBroadcast(new Intent("com.melnelix.z92waiyu.finish"));
            //通知群任务已更新
            EventBus.getDefault().post(new UpdateGroupTaskEvent());
            finish();
        } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            ToastUtil.show(this, R.string.exitAccount);
            new LoginPopupWindow(this).show(toolbarConfirm);
        } else {
            ToastUtil.show(this, "发布任务失败，请稍后重试~");
        }

    }

    public final void showLoading() {
        // The dialog is created once and reused. It cannot be cancelled by the user, so only
        // dismissLoading closes it.
        if (loadingMoreDialog == null) {
            loadingMoreDialog = new LoadingMoreDialog(this, R.style.CustomDialog);
            loadingMoreDialog.setTitle("任务发布中...");
            loadingMoreDialog.setCancelable(false);
        }
        if (!loadingMoreDialog.isShowing()) {
            loadingMoreDialog.show();
        }
    }

    public final void dismissLoading() {
        // Does nothing if showLoading never created the dialog.
        if (loadingMoreDialog != null) {
            loadingMoreDialog.dismiss();
        }
    }

    /**
     * 显示是否发布任务的确认框
     */
    public final void showConfirmDialog(String title, String message, String positive, String negative) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);//	设置弹框的标题
        builder.setMessage(message);//	设置 文本信息
        //设置确认按钮
        builder.setPositiveButton(positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击确定按钮后进行相应任务
                        dialog.dismiss();
                        // Only this button publishes; the negative button just closes the dialog
                        // and keeps what was typed.
                        submitTask();
                    }
                });
        //设置取消按钮（再编辑一下按钮）
        builder.setNegativeButton(negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
