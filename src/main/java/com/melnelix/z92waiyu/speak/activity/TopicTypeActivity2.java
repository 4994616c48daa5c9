/*
 * Shows one topic's list of statements and lets the user play each at normal or slowed speed, open
 * a recording popup for it, and toggle its collected state. The list comes either from a JSON
 * string in the launching intent or from a POST whose reply reaches the shared handler as message
 * 1; collect toggles reply as message 2. Playback goes through the MusicPlayerUtils instance,
 * which calls back into playFinish, while a self-reposting handler task copies the player position
 * into the playing entity. initData must run before initView and loadData, because the views read
 * topicName and loadData needs dataListStr, the recycler view and the loading view.
 */
package com.melnelix.z92waiyu.speak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.telriro.commonlib.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.speak.adapter.TopicTypeAdapter2;
import com.melnelix.z92waiyu.speak.model.TopicEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import record.RecordPopup;

import java.io.File;
import java.util.List;

import api.ApiResponse;

import storage.FileHelper;
import json.JsonUtils;

public class TopicTypeActivity2 extends BaseWhiteStatusActivity implements MusicPlayerUtils.OnPlayFinish, MusicPlayerUtils.OnPlayStart {

    /**
     * Read from the intent extras in initIntentData; topicId is sent with the list request.
     */
    public String topicId;
    public String topicName;
    /**
     * Optional JSON array of TopicEntity; when present and not "[]", loadData shows it without any
     * network request.
     */
    public String dataListStr;

    public RecyclerView recyclerView;
    public TopicTypeAdapter2 adapter;
    /**
     * Only non-null while the loading overlay is attached; hideLoading clears it, so later code
     * must null-check it.
     */
    public PageLoadingView loadingView;
    /**
     * Obtained through MusicPlayerUtils.getInstance(), and this activity registers itself as its
     * start and finish listener.
     */
    public MusicPlayerUtils musicPlayer;

    /**
     * Runs on the main thread and receives both the network replies and the repeating progress
     * task, so clearing it in onDestroy stops all of them.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Passes arg1 to NetRequestFailManager together with the loading view, which may
                // already be null if the list was shown.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtils.showShort(R.string.net_error);
                    break;
                // Reply to the list request that loadTopicData posts with code 1.
                case 1:
                    handleTopicResponse(msg.obj.toString());
                    break;
                // Reply to the collect request that toggleCollect posts with code 2; arg1 is read
                // as the adapter position of the row that was tapped.
                case 2:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    // Any code other than "0000" leaves the item and row unchanged and shows no
                    // message.
                    if ("0000".equals(response.getCode())) {
                        int position = msg.arg1;
                        TopicEntity entity = adapter.getItem(position);
                        // The stored state is flipped locally instead of being reloaded: a
                        // positive collect_id counts as collected and is set to 0, otherwise it is
                        // set to a positive value so the next check sees it as collected.
                        if (entity.getCollect_id() > 0) {
                            entity.setCollect_id(0);
                            ToastUtil.showToast("取消收藏成功");
                        } else {
                            entity.setCollect_id(100);
                            ToastUtil.showToast("收藏成功");
                        }
                        // Redraws only this row so its collect icon matches the new state.
                        adapter.notifyItemChanged(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Launches the screen without a preloaded list, so loadData will fetch it; a null context does
     * nothing.
     */
    public static void start(Context context, String topicId, String topicName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopicTypeActivity2.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topicName", topicName);
        context.startActivity(intent);
    }

    /**
     * Same as start but also passes a JSON list that loadData parses directly.
     */
    public static void startWithDataList(Context context, String topicId, String topicName, String dataListStr) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopicTypeActivity2.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topicName", topicName);
        intent.putExtra("dataListStr", dataListStr);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_type2;
    }

    @Override
    public void playStart(int position) {

    }

    /**
     * Resets the finished row's flags and progress through the same path as a manual stop.
     */
    @Override
    public void playFinish(int position) {
        stopPlayback(position);
    }

    @Override
    public void initData() {
        initIntentData();
    }

    @Override
    public void initView() {
        initViews();
        setListener();
        initMusicPlayer();
    }

    @Override
    public void loadData() {
        // For example an extra of "[]" or an empty or missing string falls through to
        // loadTopicData, while a non-empty array is parsed with Gson into TopicEntity objects.
        if (!TextUtils.isEmpty(dataListStr) && !"[]".equals(dataListStr)) {
            hideLoading();
            List<TopicEntity> list = JsonUtils.fromJson(dataListStr, new TypeToken<List<TopicEntity>>() {
            }.getType());
            setTopicList(list);
        } else {
            loadTopicData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks also ends the progress task that updatePlaybackProgress keeps
        // reposting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Detaches both listeners so the player instance no longer calls back into this destroyed
        // activity.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayFinishListener(null);
        }
        // Removes whatever is stored under the user record path each time the screen closes.
        deleteUserRecordFiles();
    }

    public final void deleteUserRecordFiles() {
        File file = new File(GlobalUtil.USER_RECORD_PATH);
        FileHelper.delete(file);
    }

    public final void initIntentData() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("topic_id");
        topicName = intent.getStringExtra("topicName");
        dataListStr = intent.getStringExtra("dataListStr");
    }

    public final void initViews() {
        // The loading overlay is added on top of the content frame and stays there until
        // hideLoading removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout decorView = findViewById(R.id.viewGroup);
        decorView.addView(loadingView);

        // Change animations are turned off so the many notifyItemChanged calls during playback
        // redraw rows in place without a cross-fade on every tick.
        recyclerView = findViewById(R.id.recyclerView);
        TextView topicNameTV = findViewById(R.id.tv_topic_name);
        topicNameTV.setText(topicName);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public final void setListener() {
        // Retries the same network request when the user taps reload on the failure view.
        loadingView.setOnReLoadClickListener(this::loadTopicData);
    }

    public final void initMusicPlayer() {
        musicPlayer = MusicPlayerUtils.getInstance();
        musicPlayer.setOnPlayFinishListener(this);
        musicPlayer.setOnPlayStartListener(this);
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        // Guarded so repeated calls are harmless; the first call detaches the view and nulls the
        // field.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout decorView = findViewById(R.id.viewGroup);
            decorView.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Sends topicId and the current user id; the reply comes back on the handler as message 1, and
     * any exception while building the request is only printed.
     */
    public final void loadTopicData() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("topicId", topicId);
            response.put("userId", SettingUtil.getUserInfo(TopicTypeActivity2.this).getUserid());
            HttpUtil.sendPost(response.toRequestParams(), "https://api.speakapp.example/api/app/speak/tongueStatement", handler, 1, true, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleTopicResponse(String msg) {
        ApiResponse response = new ApiResponse(msg);
        // Only "0000" counts as success; any other code shows the network-error toast and removes
        // the loading overlay.
        if ("0000".equals(response.getCode())) {
            List<Object> dataList = response.getList();
            // The raw list is serialised back to JSON and parsed again so Gson can turn each
            // element into a TopicEntity.
            if (dataList != null && !dataList.isEmpty()) {
                hideLoading();
                List<TopicEntity> list = JsonUtils.fromJson(JsonUtils.toJson(dataList), new TypeToken<List<TopicEntity>>() {
                }.getType());
                setTopicList(list);
            } else {
                // An empty list keeps the overlay and switches it to its no-content view.
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "");
                }
            }
        } else {
            ToastUtils.showShort(R.string.net_error);
            hideLoading();
        }
    }

    /**
     * The first call creates the adapter, registers the clickable child views and sets up the
     * RecyclerView once; later calls only replace the data, so the spacing decoration is not added
     * a second time.
     */
    public final void setTopicList(List<TopicEntity> list) {
        if (adapter == null) {
            adapter = new TopicTypeAdapter2(list);
            adapter.addChildClickViewIds(R.id.tv_play_fast, R.id.iv_suspend_fast, R.id.tv_play_slow, R.id.iv_suspend_slow, R.id.iv_topic_collect);
            adapter.setOnItemChildClickListener((adapter, view, position) -> handleChildClick(view, position));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, true));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewInstance(list);
        }
    }

    /**
     * Fast and slow play buttons differ only in the slow flag; both suspend buttons map to the
     * same stop.
     */
    public final void handleChildClick(View view, int position) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_play_fast:
                playItem(position, false);
                break;
            case R.id.iv_suspend_fast:
            case R.id.iv_suspend_slow:
                stopPlayback(position);
                break;
            case R.id.tv_play_slow:
                playItem(position, true);
                break;
            // The popup is told the current collected state so it can label its collect entry.
            case R.id.iv_topic_collect:
                TopicEntity item = adapter.getItem(position);
                boolean isCollected = item.getCollect_id() > 0;
                showCollectPopup(view, isCollected, position, item.getStatement_id());
                break;
        }
    }

    public final void playItem(int position, boolean slow) {
        startPlayItem(position, slow);
    }

    /**
     * Stops the app's play services first so two audio sources do not overlap; a second play
     * request while audio is still running only shows a toast, and an entity without a file path
     * is rejected before startPlayback.
     */
    public final void startPlayItem(int position, boolean slow) {
        MyApplication.getInstance().stopPlayServices(this);
        if (!musicPlayer.isPlaying()) {
            TopicEntity entity = adapter.getData().get(position);
            if (TextUtils.isEmpty(entity.getFile_path())) {
                ToastUtils.showShort("音频资源丢失，播放失败!");
            } else {
                startPlayback(position, slow);
            }
        } else {
            ToastUtils.showShort("客官别急，听完一个再一个~");
        }
    }

    public final void startPlayback(int position, boolean slow) {
        if (!musicPlayer.isPlaying()) {
            TopicEntity entity = adapter.getData().get(position);
            // The entity's file path is a path relative to the media host and is appended to its
            // base address.
            String url = "https://media.speakapp.example" + entity.getFile_path();

            // 更新播放状态
            if (slow) {
                // Exactly one of the two flags is set, which tells the progress task which pair of
                // progress and max fields to update and tells the row which controls to show.
                entity.setPlayingSlow(true);
                entity.setPlaying(false);
            } else {
                entity.setPlayingSlow(false);
                entity.setPlaying(true);
            }
            adapter.notifyItemChanged(position);

            // 设置播放速度
            if (slow) {
                // Slow playback runs at 0.6 times normal speed; the normal button resets it to 1.0
                // because the speed setting stays on the player between plays.
                musicPlayer.setPlaySpeed(0.6f);
            } else {
                musicPlayer.setPlaySpeed(1.0f);
            }

            // 初始化播放器
            musicPlayer.initMediaPlayer(url, position, true);

            // 开始进度更新
            updatePlaybackProgress(position);
        } else {
            ToastUtils.showShort("客官别急，听完一个再一个~");
        }
    }

    /**
     * Does nothing while the adapter is missing or empty; otherwise it stops the player and clears
     * both the normal and slow progress of the row at position.
     */
    public final void stopPlayback(int position) {
        if (adapter != null && !adapter.getData().isEmpty()) {
            musicPlayer.stop();

            TopicEntity entity = adapter.getData().get(position);
            entity.setProgress(0L);
            entity.setPlaying(false);
            entity.setProgressSlow(0);
            entity.setPlayingSlow(false);

            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Starts a task that reads the player's current position and duration about every 300 ms and
     * stores them in the entity's normal or slow fields, depending on which flag is set. It
     * reposts itself for as long as musicPlayer is non-null, so only the handler cleanup in
     * onDestroy removes it.
     */
    public final void updatePlaybackProgress(int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        TopicEntity entity = adapter.getData().get(position);

                        // After stopPlayback clears both flags, the task still redraws the row but
                        // writes no progress.
                        if (entity.isPlaying()) {
                            entity.setProgress(musicPlayer.getCurrentPosition());
                            entity.setMax(musicPlayer.getMax());
                        } else if (entity.isPlayingSlow()) {
                            entity.setProgressSlow(musicPlayer.getCurrentPosition());
                            entity.setMaxSlow(musicPlayer.getMax());
                        }

                        adapter.notifyItemChanged(position);

                        handler.postDelayed(this, 300);
                    }
                }
            });
        }
    }

    /**
     * Builds a two-entry popup for one row: a detail entry that leads to recording, and a collect
     * entry whose icon selection and label reflect isCollected.
     */
    public final void showCollectPopup(View v, boolean isCollected, int position, String statementId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_record, null);
        // The final true makes the popup focusable, so a touch outside dismisses it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg, null));

        LinearLayout viewDetail = contentView.findViewById(R.id.view_detail);
        ImageView collectDetail = contentView.findViewById(R.id.iv_icon_collect_detail);
        collectDetail.setImageResource(R.drawable.collect_detail_selector);
        TextView nameDetail = contentView.findViewById(R.id.tv_name_collect_detail);
        nameDetail.setText("我要模仿");

        LinearLayout viewCollect = contentView.findViewById(R.id.view_collect);
        ImageView iconCollect = contentView.findViewById(R.id.iv_icon_collect);
        iconCollect.setImageResource(R.drawable.sc_selector);
        TextView collectName = contentView.findViewById(R.id.tv_name_collect);

        if (isCollected) {
            iconCollect.setSelected(true);
            collectName.setText("已收藏");
        } else {
            iconCollect.setSelected(false);
            collectName.setText("收藏");
        }

        viewDetail.setOnClickListener(detailView -> {
            requestRecordPermission(position, popupWindow, detailView);
        });

        viewCollect.setOnClickListener(collectView -> {
            toggleCollect(popupWindow, statementId, position, collectView);
        });

        // The window is dimmed to half opacity while the popup is shown, and the dismiss listener
        // restores full opacity, including when a touch outside closes it.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.5f);
        popupWindow.setOnDismissListener(() -> {
            restoreBackgroundAlpha();
        });

        // Uses the anchor's top edge on screen to decide where the popup fits.
        int[] outLocation = new int[2];
        v.getLocationOnScreen(outLocation);
        int v2Top = outLocation[1];
        int screenHeight = ScreenUtils.getScreenHeight();
        int difference = screenHeight - v2Top;
        // If less than 135 dp remains below the anchor, the popup is shown from the bottom-right
        // corner; otherwise it drops below the anchor. For example, with a 2000 px screen, an
        // anchor top at 1700 px and dip2px scaling by 3, the 300 px gap is below 405 px, so the
        // bottom placement is used.
        int diff = DensityUtil.dip2px(this, 135.0f);
        if (difference < diff) {
            popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, v.getWidth() * 2, 0);
        } else {
            // A negative x offset of twice the anchor's width moves the popup to the left of the
            // anchor.
            popupWindow.showAsDropDown(v, (-v.getWidth()) * 2, 0);
        }
    }

    /**
     * When applyRecordAudioPower returns true, the record dialog opens at once; otherwise the
     * callback opens it on grant or shows the permission dialog on denial. The popup is dismissed
     * in every case.
     */
    private void requestRecordPermission(int position, PopupWindow popupWindow, View v) {
        if (GeneralUtils.applyRecordAudioPower(this,
                getResources().getString(R.string.application_microphone_two),
                new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        showDetailDialog(position);
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(TopicTypeActivity2.this,
                                getResources().getString(R.string.application_microphone_two));
                    }
                })) {
            showDetailDialog(position);
        }
        popupWindow.dismiss();
    }

    /**
     * Opens the recording popup for the entity at position, anchored to the recycler view; it does
     * nothing if the list was never set.
     */
    public final void showDetailDialog(int position) {
        if (adapter == null) return;

        TopicEntity entity = adapter.getData().get(position);
        RecordPopup recordPop = new RecordPopup(TopicTypeActivity2.this, entity);
        recordPop.show(recyclerView, true);
    }

    /**
     * Dismisses the popup before sending the request, so the row's icon is only updated later,
     * when message 2 arrives with a success code.
     */
    private void toggleCollect(PopupWindow popupWindow, String statementId, int position, View v) {
        popupWindow.dismiss();
        try {
            ApiResponse response = new ApiResponse();
            response.put("statementId", statementId);
            response.put("userId", SettingUtil.getUserId());
            // Passes the position along with request code 2 so the handler can find the row to
            // change.
            HttpUtil.sendPost(response.toRequestParams(), "https://api.speakapp.example/api/app/speak/statementCollect", handler, 2, position, -1L);
            ToastUtil.showToast("操作请求中...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreBackgroundAlpha() {
        PopUpWindowUtil.setBackgroundAlpha(this, 1.0f);
    }
}
