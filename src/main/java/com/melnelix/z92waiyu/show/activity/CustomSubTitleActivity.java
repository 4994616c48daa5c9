/*
 * Lets the user review and retime a list of subtitle segments over a local video and then upload
 * them as a named custom subtitle. The launch extras are parsed into editable copies of each
 * subtitle, which feed a snapping vertical list; the snapped item sets a begin and end window, and
 * a background timer keeps the looping player inside that window. Preview buttons open a separate
 * player view, either plain or with the current edited subtitles. Saving asks for a name, posts
 * every segment to the server, and handles the reply on the shared message handler, which also
 * dismisses the loading dialog.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.NewDiySubTitleEvent;
import com.melnelix.z92waiyu.show.adapter.CustomSubEdtRcvAdapter;
import com.melnelix.z92waiyu.show.model.DubEdtEntity;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

import listener.ItemClickListener;

/**
 * Screen that edits and uploads custom subtitles for one video, driven by the base activity's init
 * callbacks.
 */
public class CustomSubTitleActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private NiceVideoPlayer videoPlayer;
    private ImageView backButton;
    private TextView previewOriginalButton, previewSubtitleButton, saveButton;
    private RecyclerView subTitleList;
    /**
     * Editable copies of the launch subtitles; the list adapter, the previews and the upload all
     * read the same instances, so edits made through the adapter reach all three.
     */
    private List<DubEdtEntity> edtEntities;
    private CustomSubEdtRcvAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private String videoUrl, subTitleName, videoId;
    /**
     * Current loop window, in the same units as the player's current position; written only
     * through setSegment.
     */
    private int segmentBegin, segmentEnd;
    private LoadingMoreDialog loadingDialog;
    /**
     * Receives network replies: what 0 is a request error, 1 a video info reply, 2 the reply to
     * submitSubtitles. Every message first dismisses the loading dialog, whichever branch follows.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:   //接口错误
                    ToastUtil.showToast(R.string.url_error);
                    break;
                case 1:
                    handleVideoInfoResult(msg.obj.toString());
                    break;
                case 2:
                    ApiResponse submitResponse = new ApiResponse(msg.obj.toString());
                    // On this code the upload is done: other screens are told through the event
                    // bus and this screen closes; a login-expired code only shows a toast and
                    // keeps the screen open.
                    if ("0000".equals(submitResponse.getCode())) {
                        ToastUtil.showToast("恭喜您，自定义字幕上传成功!");
                        EventBus.getDefault().post(new NewDiySubTitleEvent());
                        finish();
                    } else if (ApiResponse.CODE_LOGIN_EXPIRED.equals(submitResponse.getCode())) {
                        ToastUtil.showLongToast("登录已过期，请重新登录!");
                    } else {
                        ToastUtil.show(CustomSubTitleActivity.this, submitResponse.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Counts time spent playing, grown by 55 on every timer tick while the player plays and reset
     * to 0 after each corrective seek.
     */
    private int playPosition = 0;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Volatile so the timer thread sees the flag set by onDestroy on the main thread.
     */
    private volatile boolean destroyed = false;
    /**
     * Index of the subtitle item the list last snapped to; starts at the first item, matching the
     * initial segment.
     */
    private int currentIndex = 0;


    /**
     * Starts this screen. The list is passed as a Serializable extra, so the cast only succeeds
     * when the runtime list class implements Serializable.
     */
    public static void launch(Context context, List<DubEntity> subList, String videoId, String videoUrl) {
        Intent intent = new Intent(context, CustomSubTitleActivity.class);
        intent.putExtra("subList", (Serializable) subList);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    private void setSegment(int segmentBegin, int segmentEnd) {
        this.segmentBegin = segmentBegin;
        this.segmentEnd = segmentEnd;
    }

    /**
     * Only acts on failure: a login-expired code or any other non-success code shows a toast and
     * closes the screen, and a success reply needs no further handling.
     */
    private void handleVideoInfoResult(String result) {
        ApiResponse mResponse = new ApiResponse(result);
        if (!"0000".equals(mResponse.getCode())) {
            if (ApiResponse.CODE_LOGIN_EXPIRED.equals(mResponse.getCode())) {
                ToastUtil.showLongToast("登录已过期，请重新登录!");
                finish();
            } else {
                ToastUtil.showToast("配音原视频信息没找到，请稍候重试~");
                finish();
            }
        }
    }

    /**
     * 显示保存对话框
     */
    private void showSaveDialog(String title, String content, String leftStr, String rightStr) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        View save = View.inflate(this, R.layout.layout_wanmei_save, null);
        EditText edtTitle = (EditText) save.findViewById(R.id.edt_save_video_title);
        edtTitle.setHint("请对自定义字幕进行命名");
        edtTitle.setFocusableInTouchMode(true);
        builder.setExtendView(save);
        builder.setPositiveButton(leftStr,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        // The name is kept in a field because submitSubtitles reads it when
                        // building the request.
                        subTitleName = edtTitle.getText().toString();
                        if (TextUtils.isEmpty(subTitleName)) {
                            ToastUtil.showToastCenter("字幕名字不能为空!");
                            // Returns before dismiss, so an empty name leaves this listener
                            // without dismissing the dialog or uploading.
                            return;
                        }
                        dialog.dismiss();
                        hideKeyboard(edtTitle);
                        submitSubtitles();
                    }
                }).setIsCancelable(false).setNegativeButton(rightStr,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();


    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog(String msg, boolean darkTheme) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.loading_dialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(darkTheme);
            loadingDialog.show();
        }
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    @Override
    public void initContent() {
        setupSubtitleList();
        setupVideoPlayer();
        startProgressTimer();
        // Reads the player duration one second after start() rather than right away, then hands it
        // to the adapter; the callback runs on messageHandler, so onDestroy's
        // removeCallbacksAndMessages drops it if the screen closes first.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setTotalDuration(videoPlayer.getDuration());
                }
            }
        }, 1000);
    }

    @Override
    public void initData() {
        setStatusBarDark(false);
        parseIntentExtras();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_sub_title;
    }

    @Override
    public void initView() {
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        backButton = (ImageView) findViewById(R.id.iv_back);
        previewOriginalButton = (TextView) findViewById(R.id.tv_preview_original);
        subTitleList = (RecyclerView) findViewById(R.id.rcv_sub_list);
        previewSubtitleButton = (TextView) findViewById(R.id.btn_preview_subtitle);
        saveButton = (TextView) findViewById(R.id.btn_save);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) subTitleList.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showDiscardDialog();
                break;
            case R.id.tv_preview_original:
                // The main player is paused before each preview so that only the preview view
                // plays.
                videoPlayer.pause();
                VideoPreviewView videoPreviewView = new VideoPreviewView(CustomSubTitleActivity.this, videoUrl, "");
                videoPreviewView.setBottomViewText("关闭预览");
                videoPreviewView.setTitle("原视频");
                videoPreviewView.setLocal(true);
                videoPreviewView.initPlayView();
                videoPreviewView.startPreview(subTitleList);
                break;
            case R.id.btn_preview_subtitle:
                videoPlayer.pause();
                // Converts the edited times and text, not the original ones, so the preview shows
                // the subtitles as they will be uploaded.
                List<DiySubTitle> items = new ArrayList<>();
                for (DubEdtEntity edit : edtEntities) {
                    DiySubTitle item = new DiySubTitle(edit.getEdtTimeB(), edit.getEdtTimeE(), edit.getEdtSubTitleContent());
                    items.add(item);
                }
                VideoPreviewView subtitlePreview = new VideoPreviewView(CustomSubTitleActivity.this, videoUrl, "");
                subtitlePreview.setBottomViewText("关闭预览");
                subtitlePreview.setTitle("预览字幕效果");
                subtitlePreview.setLocal(true);
                subtitlePreview.initPlayView();
                subtitlePreview.startPreview(subTitleList, items);
                break;
            case R.id.btn_save:
                videoPlayer.pause();
                showSaveDialog("", "保存字幕", "保存", "取消");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 解析Intent传递过来的信息
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoId = intent.getStringExtra("videoId");
        List<DubEntity> subList = (List<DubEntity>) intent.getSerializableExtra("subList");
        edtEntities = new ArrayList<>();
        if (subList != null) {
            try {
                for (DubEntity subTitleItem : subList) {
                    DubEdtEntity entity = GeneralUtils.copyByMethod(subTitleItem, DubEntity.class, DubEdtEntity.class);
                    entity.setEdtTimeB(subTitleItem.getBeginTime());
                    entity.setEdtTimeE(subTitleItem.getEndTime());
                    entity.setEdtSubTitleContent(subTitleItem.getSubTitleContent());
                    edtEntities.add(entity);
                }
            } catch (Exception error) {
                LogUtil.e("copyByMethod:" + error.toString());
            }
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        backButton.setOnClickListener(this);
        previewOriginalButton.setOnClickListener(this);
        previewSubtitleButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    /**
     * 设置视频播放器
     */
    private void setupVideoPlayer() {
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToast("原视频资源没找到，无法正常播放，操作终止!");
            finish();
            return;
        }
        File file = new File(videoUrl);
        if (file.exists()) {
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            videoPlayer.setUp(videoUrl, null);
            videoPlayer.setLoop(true);
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            // The controller's back action goes through the same discard dialog as the back
            // button; its share, download and recommend callbacks do nothing here.
            controller.setPureMode(true);
            controller.setTitle("");
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void share() {

                }

                @Override
                public void downLoad() {

                }

                @Override
                public void backActivity() {
                    showDiscardDialog();
                }

                @Override
                public void recommend() {

                }
            });
            videoPlayer.setController(controller);
            videoPlayer.start();
        } else {
            ToastUtil.showToast("原视频资源没找到，无法正常播放，操作终止!");
            finish();
        }
    }


    /**
     * Sends every segment as a map with keys b, e, r and c (edited begin, edited end, rule id,
     * edited text), plus the user token, current time, video id and chosen name. The reply arrives
     * on messageHandler as what 2. If building the request throws, the loading dialog is dismissed
     * so it does not stay on screen.
     */
    private void submitSubtitles() {
        showLoadingDialog("正在保存自定义字幕...", false);
        List<Map<String, Object>> params = new ArrayList<>();
        for (DubEdtEntity item : edtEntities) {
            Map<String, Object> map = new HashMap<>();
            map.put("b", item.getEdtTimeB());
            map.put("e", item.getEdtTimeE());
            map.put("r", item.getRuleId());
            map.put("c", item.getEdtSubTitleContent());
            params.add(map);
        }
        try {
            ApiResponse mResponse = new ApiResponse();
            mResponse.putList(params);
            mResponse.put("token", SettingUtil.getUserToken());
            mResponse.put("currentTime", GlobalUtil.getCurrentTime());
            mResponse.put("videoId", videoId);
            mResponse.put("subTitleName", subTitleName);
            HttpUtil.sendPostEncode(mResponse.buildParams(), "https://api.app.example/api/app/vshow/v2/subTitleSubmit", messageHandler, 2, getRequestTag());
        } catch (Exception error) {
            error.printStackTrace();
            dismissLoading();
        }

    }

    /**
     * Every 55 ms, on the timer thread, keeps playback inside the current segment while the player
     * is playing.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTask = new TimerTask() {

            @Override
            public void run() {
                // Once the screen is destroyed, the task stops its own Timer on the next tick.
                if (destroyed) {
                    progressTimer.cancel();
                    return;
                }
                // The fields are copied into locals, so a null assigned by onDestroy between the
                // check and the use cannot reach the calls below.
                final NiceVideoPlayer player = videoPlayer;
                final Handler handler = messageHandler;
                if (player == null || handler == null) {
                    return;
                }
                if (player.isPlay()) {
                    if (player.getCurrentPosition() > segmentEnd
                            || player.getCurrentPosition() < segmentBegin) {
                        // Past the end: the pause and the seek back to the segment start are
                        // posted to the main thread, so the player stops at the segment start
                        // until onPageSelected restarts it.
                        if (player.getCurrentPosition() > segmentEnd) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoPlayer != null) {
                                        videoPlayer.pause();
                                        videoPlayer.seekTo(segmentBegin);
                                    }
                                }
                            });
                            playPosition = 0;
                        } else if (playPosition >= 1000) {
                            player.seekTo(segmentBegin);
                            playPosition = 0;
                        }

                    }
                    playPosition += 55;
                }
            }
        };
        // Runs with no initial delay at a fixed 55 ms period, the same step that playPosition adds
        // per tick.
        progressTimer.schedule(progressTask, 0, 55);

    }


    /**
     * 初始化Recycler字幕列表
     */
    private void setupSubtitleList() {
        adapter = new CustomSubEdtRcvAdapter(this, edtEntities);
        adapter.setFoot(View.inflate(this, R.layout.layout_subtitle_foot, null));
        adapter.setListener(new ItemClickListener() {
            @Override

            public void onClick(int position) {
                // A click only refreshes the segment for the currently snapped item, reading the
                // begin and end stored on that entity now, so the loop follows any changes to its
                // times; clicks on other positions are ignored.
                if (position == currentIndex) {
                    setSegment(edtEntities.get(position).getEdtTimeB(),
                            edtEntities.get(position).getEdtTimeE());
                }
            }
        });
        subTitleList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        subTitleList.setLayoutManager(layoutManager);
        subTitleList.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), false, false));
        // PagerSnapHelper makes each fling settle on a single item, which is what onPageSelected
        // treats as the selected subtitle.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(subTitleList);
        subTitleList.setAdapter(adapter);
        setSegment(edtEntities.get(0).getEdtTimeB(), edtEntities.get(0).getEdtTimeE());
        subTitleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The selection is only evaluated once scrolling settles, using the view the snap
                // helper chose. When it is the last position the adapter reports (the footer is
                // set above), that counts as the bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(layoutManager);
                    int position = layoutManager.getPosition(view);
                    boolean isLast = (position == layoutManager.getItemCount() - 1);
                    onPageSelected(position, isLast);
                }
            }
        });
    }

    /**
     * 当页面选中时的回调
     * Call when the page is selected
     */
    private void onPageSelected(int position, boolean isBottom) {
        // Reaching the bottom only pauses playback; currentIndex and the segment keep their
        // previous values.
        if (isBottom) {
            //到最底部了
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } else {
            // Example: snapping from item 0 to item 2 sets currentIndex to 2, takes item 2's
            // edited begin and end as the segment, seeks to that begin, and resumes if paused.
            // Settling again on the same item only resumes.
            if (currentIndex != position) {
                //切换到新的字幕片段
                currentIndex = position;
                setSegment(edtEntities.get(position).getEdtTimeB(), edtEntities.get(currentIndex).getEdtTimeE());
                if (videoPlayer == null) {
                    return;
                }
                videoPlayer.seekTo(segmentBegin);
                if (videoPlayer.isPaused()) {
                    videoPlayer.restart();
                }
            } else {
                //播放当前视频
                if (videoPlayer != null && videoPlayer.isPaused()) {
                    videoPlayer.restart();
                }
            }
        }
    }

    /**
     * 舍弃本次编辑吗？
     */
    private void showDiscardDialog() {
        GeneralUtils.showToastDialog(this, "温馨提示",
                "修改尚未保存，确定放弃此次编辑？", "继续编辑", "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }


}
