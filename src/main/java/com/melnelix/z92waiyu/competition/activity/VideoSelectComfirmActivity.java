/*
 * Shows the list of videos picked for a competition group and either confirms a fresh pick or
 * edits and saves a group's existing set. The videos live in the static
 * TaskSelectVideoUtil.videoList, which this screen, the grid taps and the save step all read and
 * rewrite. Edit mode is on when a competition id arrives in the intent. In edit mode the group's
 * videos are fetched, their sorted ids are kept as a baseline, and saving sends the new ids only
 * after a confirmation dialog and only when they differ. Replies come through one handler: code 1
 * is the load, code 2 is the save and code 0 is a failure. A VideoSelectFinishEvent tells
 * listeners that the pick changed.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.base.event.VideoSelectFinishEvent;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

import app.adapter.SelectedVideoAdapter;

public class VideoSelectComfirmActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private String competitionId;
    private String groupId;
    /**
     * True only when the "competitionId" extra is non-empty; start() passes no extras, so it opens
     * in plain confirm mode.
     */
    private boolean editMode;
    /**
     * Sorted ids the server returned, used as the baseline in confirmSave; while null, confirmSave
     * refuses to save.
     */
    private List<String> originalVideoIds;
    private ImageView backButton;
    private TextView titleView, saveButton;
    private GridView gridView;
    private SelectedVideoAdapter adapter;
    private LoadingMoreDialog loadingDialog;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoSelectComfirmActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens edit mode; groupId may be empty, in which case requests leave it out.
     */
    public static void startWithGroup(Context context, String competitionId,
                                      String groupId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoSelectComfirmActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131493051;
    }

    @Override
    public void loadData() {
        fetchData();
    }

    /**
     * In edit mode the grid is shown only after the server list arrives; otherwise it shows
     * whatever is already in the shared list.
     */
    private void  fetchData() {
        if (editMode) {
            requestGroupVideos();
        } else {
            showVideoGrid();
        }
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * With no intent every field keeps its default, so editMode stays false.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        competitionId = intent.getStringExtra("competitionId");
        groupId = intent.getStringExtra("groupId");
        editMode = !TextUtils.isEmpty(competitionId);
    }

    /**
     * The reply arrives as code 1. If building the request throws, the dialog is hidden again,
     * because no reply will come to hide it.
     */
    private void requestGroupVideos() {
        toggleLoading(true, "正在加载数据...");
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", SettingUtil.getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            object.put("competitionId", competitionId);
            if (!TextUtils.isEmpty(groupId)) {
                object.put("groupId", groupId);
            }
            String params = object.toRequestString();
            HttpUtil.sendPostEncode(params, "https://api.dubbing.example/api/app/competition/dub/selectGroupVideos",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            toggleLoading(false, "");
        }
    }

    /**
     * Only the token, time, optional groupId and the id list are sent, with no competition id. The
     * reply arrives as code 2.
     */
    private void saveGroupVideos(List<String> videoIds) {
        toggleLoading(true, "正在保存...");
        try {
            ApiResponse object = new ApiResponse();
            object.put("token", SettingUtil.getUserToken());
            object.put("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(groupId)) {
                object.put("groupId", groupId);
            }
            object.putList(videoIds);
            String params = object.toRequestString();
            HttpUtil.sendPostEncode(params, "https://api.dubbing.example/api/app/competition/dub/updateGroupVideo",
                    handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            toggleLoading(false, "");
        }
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        saveButton = findViewById(R.id.tv_save);
        gridView = (GridView) findViewById(R.id.gv);
        titleView.setText("已设置的比赛视频");
        // The same button saves in edit mode and only confirms otherwise; onClick makes the same
        // split.
        saveButton.setText(editMode ? "保存" : "确定");
        if (editMode) {
            backButton.setImageResource(2131558473);
        }
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The grid has one cell past the last video. With 3 videos, positions 0 to 2 preview a video
     * and position 3 opens the selection screen in edit mode or closes this one otherwise. A
     * preview needs a non-empty mp4 path.
     */
    private void showVideoGrid() {
        adapter = new SelectedVideoAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == TaskSelectVideoUtil.videoList.size()) {
                    if (editMode) {
                        CompetitionVideoSelectMainActivity.start(VideoSelectComfirmActivity.this);
                    } else {
                        VideoSelectComfirmActivity.this.finish();
                    }
                } else {
                    String path = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
                    if (!TextUtils.isEmpty(path)) {
                        startActivity(MediaPlayerActivity.newIntent(VideoSelectComfirmActivity.this,
                                path, "NETWORK_VIDEO", -1));
                    } else {
                        ToastUtil.showToast("预览视频失败~");
                    }
                }
            }
        });
    }

    /**
     * The loading dialog is dismissed for every message before it is dispatched, so each outcome
     * ends the wait.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleLoading(false, "");
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:
                    handleGroupVideos(msg.obj.toString());
                    break;
                case 2:
                    handleSaveResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Replaces the shared list with the server's videos. A missing field becomes an empty string,
     * and the author is always blank. Each id is also added to the baseline.
     */
    private void handleGroupVideos(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getState())) {
            List<Map<String, Object>> list = response.getList();
            if (list == null || list.isEmpty()) {
                ToastUtil.showLongToast("数据加载异常!");
                finish();
                return;
            }
            TaskSelectVideoUtil.videoList.clear();
            if (originalVideoIds == null) {
                originalVideoIds = new ArrayList<>();
            }
            for (int i = 0, length = list.size(); i<length; i++) {
                final Map<String, Object> map = list.get(i);
                String videoCover = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
                String videoLinkPath = map.get("fillPath") == null ? "" : map.get("fillPath").toString();
                String videoTitle = map.get("videoName") == null ? "" : map.get("videoName").toString();
                String playCount = map.get("playCount") == null ? "" : map.get("playCount").toString();
                String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
                originalVideoIds.add(videoId);
                SelectedVideo selectedVideo = new SelectedVideo();
                selectedVideo.setPlayCount(playCount);
                selectedVideo.setVideoName(videoTitle);
                selectedVideo.setVideoId(videoId);
                selectedVideo.setAuthor("");
                selectedVideo.setFilePath(videoCover);
                selectedVideo.setMp4Path(videoLinkPath);
                TaskSelectVideoUtil.videoList.add(selectedVideo);
            }
            // Sorting makes the later comparison ignore order: server order [b, a] is stored as
            // [a, b].
            Collections.sort(originalVideoIds);
            showVideoGrid();
        } else if (ApiResponse.LOGIN_EXPIRED.equals(response.getState())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(gridView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * On success listeners are told, the shared list is cleared through removeList, and the screen
     * closes; other states only show a popup or a toast.
     */
    private void handleSaveResult(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getState())) {
            ToastUtil.showLongToast("设置成功!");
            EventBus.getDefault().post(new VideoSelectFinishEvent());
            TaskSelectVideoUtil.removeList();
            finish();
        } else if (ApiResponse.LOGIN_EXPIRED.equals(response.getState())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(gridView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Does nothing once the screen is finishing, or when asked to hide a dialog never created. The
     * dialog is created on first use; an empty text keeps the previous title, and show is skipped
     * while it is already visible.
     */
    private void toggleLoading(boolean show, String text) {
        if (isFinishing() || (!show && loadingDialog == null)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(VideoSelectComfirmActivity.this, 2131821329);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(text)) {
                loadingDialog.setTitle(text);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * In edit mode back asks first, and the dialog's listener closes the screen; in confirm mode
     * back closes at once.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            GeneralUtils.showToastDialog(this, "温馨提示", "您的操作还没有保存，是否确认退出？",
                    "再编辑一下", "放弃修改", (dialog, which) -> onExitConfirmed(dialog, which));
        } else {
            super.onBackPressed();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // 保存操作
                if (editMode) {
                    confirmSave();
                } else {
                    EventBus.getDefault().post(new VideoSelectFinishEvent());
                    finish();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only once the edit-mode grid exists: coming back from the selection screen redraws the grid
     * from the shared list and posts the change event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (editMode && adapter != null) {
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new VideoSelectFinishEvent());
        }
    }

    /**
     * Collects the current ids, sorts them and compares them with the baseline. For example,
     * baseline [a, b] against current [b, a] sorts to equal, so only a "same as before" toast
     * appears and nothing is sent. A different set opens a confirmation dialog whose positive
     * button saves.
     */
    private void confirmSave() {
        List<String> newVideoIds = new ArrayList<>();
        for (SelectedVideo video : TaskSelectVideoUtil.videoList) {
            newVideoIds.add(video.getVideoId());
        }
        Collections.sort(newVideoIds);
        if (originalVideoIds == null) {
            ToastUtil.showLongToast("数据加载异常!");
            return;
        }
        if (originalVideoIds.equals(newVideoIds)) {
            ToastUtil.showLongToast("选择的素材与原来选的一样!");
            return;
        }
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(VideoSelectComfirmActivity.this);
        builder.setMessage(GeneralUtils.getString(2131755455));
        builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));
        builder.setPositiveButton("确定保存", (dialog, which) -> onSaveConfirmed(newVideoIds, dialog, which));
        Dialog confirmDialog = builder.create();
        builder.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.red_ff4954));
        confirmDialog.show();
    }

    /**
     * The dialog is closed before the save request starts its own loading dialog.
     */
    private void onSaveConfirmed(List<String> newVideoIds, DialogInterface dialog, int which) {
        dialog.dismiss();
        saveGroupVideos(newVideoIds);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


}
