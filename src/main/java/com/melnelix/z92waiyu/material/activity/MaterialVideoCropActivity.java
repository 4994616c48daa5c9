/*
 * Lets the user choose a time range of a local video, preview it on a SurfaceView, and enter a
 * title, description, language and labels. When the user submits, the range is cut into a new file
 * on a worker thread, and the result is passed on to MaterialSubtitleRoleEditActivity. Once the
 * player is prepared, seekToFirstFrame and setupDuration set up the slider and start thumbnail
 * extraction, and the thumbnails arrive through the handler. A 50 ms timer keeps playback inside
 * the range and refreshes the progress bar. The slider callback, the timer thread and the cut
 * worker all share duration, cutStart and cutEnd, which are in milliseconds.
 */
package com.melnelix.z92waiyu.material.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.base.event.ActivityFinishEvent;
import com.melnelix.z92waiyu.base.model.VideoEditInfo;
import com.melnelix.z92waiyu.material.adapter.ImageListAdapter;
import com.melnelix.z92waiyu.material.adapter.MaterialLabelListAdapter;
import com.melnelix.z92waiyu.material.model.MaterialEntity;
import com.melnelix.z92waiyu.utils.AndroidMediaPlayerUtil;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.ExtractFrameWorkThread;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.FlowLayoutItemDecoration;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MediaCodecUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.FlowLayoutManager;
import com.melnelix.z92waiyu.view.customView.SliderCropView;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.BaseItemSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.MaterialLabelSelectPopupWind;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

@DubPageTrack
public class MaterialVideoCropActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    /**
     * Holds the extracted thumbnails. extractFrames creates this directory, and onDestroy deletes
     * all of it.
     */
    private static final String CROP_DIR = GlobalUtil.TEMP_PATH + "img/crop/";
    private SurfaceView surfaceView;
    private TextView timeView;
    private SeekBar progressBar;
    private ImageView playIcon;
    private TextView startTimeView, endTimeView;
    private RecyclerView imageRecycler;
    private RecyclerView labelRecycler;
    private SliderCropView sliderCrop;
    private EditText titleEdit, descriptionEdit;
    private TextView languageText;
    private View languageSelector, languageLayout;
    /**
     * Read from the "videoPath" extra in initData. If it is empty, initContent closes the activity
     * before any player is created.
     */
    private String videoPath;
    private AndroidMediaPlayerUtil playerUtil;
    private MediaPlayer mediaPlayer;
    /**
     * All three values are in milliseconds, as MediaPlayer reports them. cutStart starts at 0,
     * setupDuration sets cutEnd to the full duration, and the slider narrows both later.
     */
    private long duration, cutStart, cutEnd;
    /**
     * Dispatches on msg.what: 99 for a thumbnail, 0 for a frame failure, 2 for the cut result, and
     * MSG_SELECT_LANGUAGES for the language response. The no-argument Handler binds to the looper
     * of the thread that builds the activity, so each case runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The obj is cast to VideoEditInfo. Its path is appended to the thumbnail strip in
                // arrival order, and null objects or a missing adapter are skipped.
                case 99:
                    if ((msg.obj != null) && (imageAdapter != null)) {
                        VideoEditInfo info = (VideoEditInfo) msg.obj;
                        imageAdapter.add(info.path);
                        LogUtil.i("path:" + info.path);
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.unable_get_video_frame);
                    break;
                // genCutVideo always sends a Boolean here, so the unboxing cast has a value. The
                // loading dialog is closed before any toast or dialog so it never stays over the
                // result.
                case 2:
                    showLoading(false, null);
                    boolean res = (boolean) msg.obj;
                    if (res) {
                        // outputPath is set only in submitCut, so an empty value skips every
                        // follow-up.
                        if (!TextUtils.isEmpty(outputPath)) {
                            ToastUtil.showLongToast("\u88c1\u526a\u5b8c\u6210!");
                            File output = new File(outputPath);
                            if (output.exists()) {
                                // cut video must not exceed 55 MB
                                if (output.length() > 55 * 1024 * 1024) {
                                    GeneralUtils.showSingleDialog(MaterialVideoCropActivity.this, GeneralUtils.getString(R.string.material_video_size));
                                    return;
                                }
                                // The entity takes the current title, description, output path and
                                // languageId. The label list is attached afterwards, taken from
                                // the adapter as it stands at this moment.
                                MaterialEntity entity = new MaterialEntity(titleEdit.getText().toString(), descriptionEdit.getText().toString(), outputPath, languageId);
                                if (labelAdapter != null) {
                                    entity.setInfoList(labelAdapter.getData());
                                }
                                MaterialSubtitleRoleEditActivity.start(MaterialVideoCropActivity.this, entity);
                            } else {
                                ToastUtil.showLongToast("\u88c1\u526a\u5931\u8d25!");
                            }
                        }
                    } else {
                        ToastUtil.showLongToast("\u88c1\u526a\u5931\u8d25!");
                    }
                    break;
                // The obj holds the raw response that HttpUtil delivered; it is parsed as a
                // string.
                case MSG_SELECT_LANGUAGES:
                    parseLanguages(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * "-1" is the sentinel for "no language chosen yet", and submitCut refuses to cut while it
     * holds. onLanguageSelected replaces it.
     */
    private String languageId = "-1";
    /**
     * Stays null until a successful response arrives. Clicking the selector while it is null sends
     * the request again, and an empty list only shows a toast.
     */
    private List<Map> languages;
    private MaterialLabelListAdapter labelAdapter;
    private ImageListAdapter imageAdapter;
    private LoadingMoreDialog loadingDialog;
    /**
     * Set in onDestroy and read on the timer thread, which cancels its own Timer when it sees
     * true.
     */
    private boolean destroyed = false;
    private String outputPath;

    /**
     * A null context is ignored. The path goes under the same "videoPath" key that initData reads.
     */
    public static void start(Context context, String videoPath) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MaterialVideoCropActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    /**
     * Must differ from the other message codes the handler switches on: 0, 2 and 99.
     */
    private static final int MSG_SELECT_LANGUAGES = 3;
    /**
     * True after the end handle has moved the preview to cutEnd. When the drag ends, playback then
     * returns to cutStart instead of resuming from the end frame.
     */
    private boolean seeking;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * setListener touches views bound in initView, so it must run after them.
     */
    @Override
    public void setupContent() {
        super.setupContent();
        setListener();
    }

    /**
     * The index is ignored; every add click opens the same picker.
     */
    private void onLabelAddClick(int index) {
        showLabelPicker();
    }

    /**
     * Posts a JSON body holding only the current time, and the reply comes back to the handler as
     * MSG_SELECT_LANGUAGES. Exceptions are only logged, so languages stays null and the next
     * selector click retries.
     */
    private void requestLanguages() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(request.toJsonString(), "https://api.app.example/api/app/element/selectLanguages", handler, MSG_SELECT_LANGUAGES, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The horizontal strip starts empty and grows with each message 99.
     */
    private void initImageList() {
        imageAdapter = new ImageListAdapter(this, new ArrayList<>());
        imageRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(layoutManager);
        imageRecycler.setAdapter(imageAdapter);
    }

    /**
     * Labels wrap in a flow layout with 14 dp spacing. The add button goes through
     * onLabelAddClick.
     */
    private void initLabelList() {
        labelAdapter = new MaterialLabelListAdapter(this, new ArrayList<>());
        labelAdapter.setShowAddButton(true);
        labelAdapter.setOnAddClickListener(this::onLabelAddClick);
        labelRecycler.setHasFixedSize(true);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        labelRecycler.setLayoutManager(layoutManager);
        FlowLayoutItemDecoration itemDecoration = new FlowLayoutItemDecoration(DensityUtil.dip2px(this, 14));
        labelRecycler.addItemDecoration(itemDecoration);
        labelRecycler.setAdapter(labelAdapter);
    }

    /**
     * On success the list replaces languages. On failure the server message is shown and any
     * earlier list is kept.
     */
    private void parseLanguages(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            languages = response.getList();
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * The timer starts right away, but its task does nothing until the player reports it is
     * playing. Preparation completes through seekToFirstFrame.
     */
    private void startPlayer(String path) {
        playerUtil = new AndroidMediaPlayerUtil();
        playerUtil.create(path, surfaceView);
        playerUtil.setOnMediaPrepareFinishListener(this::seekToFirstFrame);
        mediaPlayer = playerUtil.getMediaPlayer();
        startProgressTimer();
    }

    /**
     * The Timer is reused across calls, but a new task is scheduled each time. With no delay and a
     * 50 ms period, it runs about 20 times a second.
     */
    private void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!destroyed) {
                    if ((playerUtil != null) && (playerUtil.isPlay())) {
                        final long currentPosition = mediaPlayer.getCurrentPosition();
                        // keep playback inside the selected range
                        if ((currentPosition > cutEnd) || (currentPosition < cutStart - 2000)) {
                            playerUtil.seekTo(cutStart);
                        }
                        // The position is captured on the timer thread, and the views are updated
                        // on the UI thread through the handler.
                        handler.post(() -> postProgress(currentPosition));
                    }
                } else {
                    timer.cancel();
                }
            }

            // Goes through the static helper so the update is reached through an explicit activity
            // reference.
            private void postProgress(long currentPosition) {
                updateProgressFromTimer(MaterialVideoCropActivity.this, currentPosition);
            }
        };
        // 0L means the first run is immediate, and 50L is the period in milliseconds.
        timer.schedule(timerTask, 0L, 50L);
    }

    /**
     * Both lists are built before the player starts, so thumbnails that arrive later always find
     * an adapter. The language request runs alongside playback setup.
     */
    @Override
    public void initContent() {
        initImageList();
        initLabelList();
        requestLanguages();
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showLongToast("\u89c6\u9891\u8d44\u6e90\u6ca1\u627e\u5230!");
            finish();
        } else {
            startPlayer(videoPath);
        }
    }

    /**
     * isFirst = true shows the dialog, creating it on first use with a default title and replacing
     * that title only when msg is non-empty. isFirst = false only dismisses a dialog that already
     * exists, so showLoading(false, null) before any show does nothing. Nothing happens while the
     * activity is finishing.
     */
    private void showLoading(boolean isFirst, String msg) {
        if (!isFinishing() && (isFirst || (loadingDialog != null))) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingMoreDialog(this, R.style.MyLoadingDialogInOutStyle);
                loadingDialog.setTitle("  \u5904\u7406\u4e2d~  ");
            }
            if (isFirst) {
                if (!TextUtils.isEmpty(msg)) {
                    loadingDialog.setTitle(msg);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * destroyed is set before the timer is cancelled, so a task already running sees it. Only
     * CROP_DIR is deleted; the cut file lives under TEMP_PATH "video/" and is what the next
     * activity receives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        destroyed = true;
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        releasePlayer();
        FileUtil.deleteDirs(CROP_DIR);
    }

    /**
     * The wrapper is stopped and dropped only when it holds a MediaPlayer.
     */
    private void releasePlayer() {
        if ((playerUtil != null) && (playerUtil.getMediaPlayer() != null)) {
            playerUtil.stop();
            playerUtil = null;
        }
    }

    /**
     * The play icon is shown even when nothing was playing, so it always matches the paused state.
     */
    private void pausePlayer() {
        if ((playerUtil != null) && (playerUtil.getMediaPlayer() != null)) {
            if (playerUtil.isPlay()) {
                playerUtil.pause();
            }
        }
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order: range, title, description, then language. The first failure
     * shows a toast and returns, and a missing title or description also opens its editor empty.
     * The output always uses the fixed name video_cut.mp4, so any earlier cut is deleted and an
     * empty file is created. A creation IOException is only logged.
     */
    @SuppressLint("NewApi")
    private void submitCut() {
        pausePlayer();
        if (cutEnd < cutStart) {
            ToastUtil.showLongToast("\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5c0f\u4e8e\u5f00\u59cb\u65f6\u95f4,\u8bf7\u91cd\u65b0\u9009\u62e9!");
            return;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtil.showLongToast("\u8f93\u5165\u7d20\u6750\u6807\u9898!");
            showTitleDialog("");
            return;
        }
        if (TextUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
            ToastUtil.showLongToast("\u8f93\u586b\u5199\u7d20\u6750\u63cf\u8ff0!");
            showDescriptionDialog("");
            return;
        }
        if ("-1".equals(languageId)) {
            ToastUtil.showLongToast("\u8f93\u5165\u9009\u62e9\u7d20\u6750\u8bed\u79cd!");
            return;
        }
        String videoTempDir = GlobalUtil.TEMP_PATH + "video/";
        outputPath = videoTempDir + "video_cut.mp4";
        File videoDir = new File(videoTempDir);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File outputFile = new File(outputPath);
        // The directory normally exists here after mkdirs, so any old output is removed before the
        // new file is created.
        if (videoDir.exists()) {
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showLoading(true, "\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u7b49...");
        // The cut runs off the UI thread on ThreadManager.normalPool. Its result returns through
        // the handler as message 2.
        ThreadManager.normalPool.execute(this::genCutVideo);
    }

    /**
     * The range is passed as int milliseconds, which is enough for any video shorter than about
     * 24.8 days. An IOException is reported as false, so the loading dialog is still closed.
     */
    private void genCutVideo() {
        try {
            boolean clip;
            clip = MediaCodecUtils.genVideoUsingMuxer(videoPath, outputPath, (int) (cutStart), (int) (cutEnd), true, true);
            LogUtil.i("clip:" + clip);
            handler.sendMessage(handler.obtainMessage(2, clip));
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(2, false));
        }
    }

    /**
     * The EditTexts take no key input, so this dialog is the only way to change the title.
     * setFilters receives 50 here, against 300 for the description. The keyboard opens 200 ms
     * after show through the handler, and nothing is shown if the dialog has no window.
     */
    private void showTitleDialog(String text) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("\u5b8c\u6210");
        builder.setReplay("\u7f16\u8f91", "\u7d20\u6750\u540d\u79f0");
        builder.setReplyHintText("\u8bf7\u586b\u5199\u7d20\u6750\u6807\u9898\uff08\u5fc5\u586b*\uff09");
        builder.setOnClickListener(this::onTitleConfirm);
        Dialog dialog = builder.Create();
        builder.setFilters(50);
        builder.setText(text);
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        handler.postDelayed(builder::openInputMethod, 200);
    }

    /**
     * Works like showTitleDialog, with its own hint and a limit of 300, and the text it returns is
     * written into descriptionEdit.
     */
    private void showDescriptionDialog(String text) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("\u5b8c\u6210");
        builder.setReplay("\u7f16\u8f91", "\u7d20\u6750\u7b80\u4ecb");
        builder.setReplyHintText("\u8be5\u7247\u6bb5\u6458\u81ea\u54ea\u90e8\u7535\u5f71\u3001\u5267\u96c6\u3001\u6765\u6e90\u9014\u5f84\u3001\u7248\u6743\u53c2\u8003\u3002\uff08\u5fc5\u586b*\uff09");
        builder.setOnClickListener(this::onDescriptionConfirm);
        Dialog dialog = builder.Create();
        builder.setFilters(300);
        builder.setText(text);
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        handler.postDelayed(builder::openInputMethod, 200);
    }

    /**
     * The popup edits a deep copy, so the adapter changes only when setLabels receives the result.
     * If the copy fails, the error is logged and no popup appears.
     */
    private void showLabelPicker() {
        pausePlayer();
        try {
            List temp = GeneralUtils.deepCopy(labelAdapter.getData());
            MaterialLabelSelectPopupWind popupWindow = new MaterialLabelSelectPopupWind(this, "\u6dfb\u52a0\u7d20\u6750\u6807\u7b7e", temp);
            popupWindow.setListener(this::setLabels);
            popupWindow.show(labelRecycler);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole label list with whatever the popup returned.
     */
    private void setLabels(List labels) {
        labelAdapter.setmData(labels);
    }

    /**
     * Called from the TimerTask on the UI thread through the handler.
     */
    private static void updateProgressFromTimer(MaterialVideoCropActivity activity, long currentPosition) {
        activity.updateProgress(currentPosition);
    }

    /**
     * The long position is compared with the int progress, and redraws are skipped when they are
     * equal. The label shows "position/duration", both formatted by DateUtil.
     */
    private void updateProgress(long currentPosition) {
        if (progressBar.getProgress() != currentPosition) {
            progressBar.setProgress((int) currentPosition);
            timeView.setText(String.format("%s/%s", DateUtil.secondsformatTime(currentPosition), DateUtil.secondsformatTime(duration)));
        }
    }

    /**
     * Only type 1 closes the activity; other types and null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ActivityFinishEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == 1) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_material_video_crop;
    }

    /**
     * Only the intent extra is read here; views are not bound yet.
     */
    @Override
    public void initData() {
        setStatusBarDark(false);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
    }

    /**
     * The video frame height is 0.56 of the screen width, so a 1080 px wide screen gives 604 px.
     * The language selector takes half the width, 540 px.
     */
    @Override
    public void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        timeView = (TextView) findViewById(R.id.tv_time);
        progressBar = (SeekBar) findViewById(R.id.player_progress);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_images);
        labelRecycler = (RecyclerView) findViewById(R.id.rv_labels);
        sliderCrop = (SliderCropView) findViewById(R.id.slider_crop);
        titleEdit = (EditText) findViewById(R.id.edit_title);
        descriptionEdit = (EditText) findViewById(R.id.edit_description);
        languageText = (TextView) findViewById(R.id.tv_language);
        languageSelector = findViewById(R.id.rl_language_selector);
        languageLayout = findViewById(R.id.ll_language);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_video);
        LayoutUtils.setLayoutHeight(frameLayout, (int) (ScreenUtils.getScreenWidth() * 0.56F));
        LayoutUtils.setLayoutWidth(languageSelector, ScreenUtils.getScreenWidth() / 2);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setImageResource(R.mipmap.report_back_icon);
        back.setOnClickListener(this);
        TextView titleHint = (TextView) findViewById(R.id.tv_title);
        titleHint.setText("\u5236\u4f5c\u7d20\u6750");
        TextView commitHint = (TextView) findViewById(R.id.btn_commit);
        commitHint.setVisibility(View.VISIBLE);
        commitHint.setOnClickListener(this);
    }

    /**
     * Clearing the key listeners makes the title and description fields read-only, so a click
     * opens the edit dialog instead.
     */
    private void setListener() {
        languageSelector.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        descriptionEdit.setOnClickListener(this);
        titleEdit.setKeyListener(null);
        descriptionEdit.setKeyListener(null);
        surfaceView.setOnTouchListener(this::onPreviewTouch);
        sliderCrop.setOnSelectedArea(new SliderCropView.OnSelectedArea() {
            @Override
            public void onSelect(float start, float end) {
                if (playerUtil != null) {
                    long startTime = (long) (start * duration);
                    long endTime = (long) (end * duration);
                    startTimeView.setText(DateUtil.secondsformatTime(startTime));
                    endTimeView.setText(DateUtil.secondsformatTime(endTime));
                    if (startTime != cutStart) {
                        cutStart = startTime;
                        timeView.setText(String.format("%s/%s", DateUtil.secondsformatTime(cutStart), DateUtil.secondsformatTime(duration)));
                        if ((playerUtil != null) && (mediaPlayer != null)) {
                            playerUtil.seekTo(cutStart);
                            progressBar.setProgress((int) cutStart);
                        }
                    }
                    if (endTime != cutEnd) {
                        cutEnd = endTime;
                        if ((playerUtil != null) && (mediaPlayer != null)) {
                            // preview the end frame; jump back to the start when dragging stops
                            playerUtil.seekTo(cutEnd);
                            seeking = true;
                        }
                    }
                }
            }

            @Override
            public void onSelectState(boolean start) {
                if ((playerUtil == null) || (mediaPlayer == null)) {
                    return;
                }
                if (start) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }
                if (!start) {
                    if (seeking) {
                        playerUtil.seekTo(cutStart);
                        seeking = false;
                    } else {
                        mediaPlayer.start();
                        playIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * ACTION_DOWN toggles play and pause. Returning false leaves the touch unconsumed for the
     * SurfaceView's own handling.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (playerUtil != null)) {
            if ((mediaPlayer != null)) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    mediaPlayer.start();
                    playIcon.setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    /**
     * Seeking to 10 ms shows a frame before playback starts. setupDuration then reads the prepared
     * player.
     */
    private void seekToFirstFrame() {
        playerUtil.seekTo(10);
        setupDuration();
    }

    /**
     * cutEnd starts at the full duration, so the first selection covers the whole video.
     */
    private void setupDuration() {
        duration = mediaPlayer.getDuration();
        cutEnd = duration;
        long currentPosition = mediaPlayer.getCurrentPosition();
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) currentPosition);
        timeView.setText(String.format("%s/%s", DateUtil.secondsformatTime(currentPosition), DateUtil.secondsformatTime(duration)));
        endTimeView.setText(DateUtil.secondsformatTime(duration));
        // minimum selectable length: 20 s for videos over 20 minutes, else 15 s
        sliderCrop.setUnableWidthScale((duration > 20 * 60 * 1000 ? 20f : 15f) * 1000 / duration);
        extractFrames(duration);
    }

    /**
     * Slider scrolling is enabled only after this delayed call.
     */
    private void enableCropScroll() {
        sliderCrop.setCanScroll(true);
    }

    /**
     * The language branch builds display names in list order, using "" for a missing name. It
     * preselects the entry whose id equals languageId, or 0 when none matches, such as the initial
     * "-1".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.btn_commit:
                submitCut();
                break;
            case R.id.rl_language_selector:
                if (languages == null) {
                    requestLanguages();
                } else if (languages.isEmpty()) {
                    ToastUtil.showToast("\u6682\u672a\u6709\u8bed\u79cd!");
                } else {
                    List<String> dataSource = new ArrayList<>();
                    int position = 0;
                    for (int i = 0; i < languages.size(); i++) {
                        Map map = languages.get(i);
                        dataSource.add(map.get("languageName") == null ? "" : map.get("languageName").toString());
                        String id = map.get("languageId") == null ? "" : map.get("languageId").toString();
                        if (id.equals(languageId)) {
                            position = i;
                        }
                    }
                    BaseItemSelectPopupWind windPopupWind = new BaseItemSelectPopupWind(this, "\u8bf7\u9009\u62e9\u7d20\u6750\u8bed\u79cd");
                    windPopupWind.setData(dataSource, position);
                    windPopupWind.setClickListener(this::onLanguageSelected);
                    windPopupWind.show(v);
                }
                break;
            case R.id.edit_title:
                showTitleDialog(titleEdit.getText().toString());
                break;
            case R.id.edit_description:
                showDescriptionDialog(descriptionEdit.getText().toString());
                break;
        }
    }

    /**
     * position indexes languages in the same order as the names the popup showed. A missing id
     * becomes "", which is not the "-1" sentinel.
     */
    private void onLanguageSelected(String input, int position) {
        Map map = languages.get(position);
        String name = map.get("languageName") == null ? "" : map.get("languageName").toString();
        languageId = map.get("languageId") == null ? "" : map.get("languageId").toString();
        languageText.setText(name);
        languageSelector.setSelected(true);
        languageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Back goes through the same confirmation as the toolbar back icon instead of closing straight
     * away.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Only the confirm button reaches onExitConfirm, which closes the activity.
     */
    private void showExitDialog() {
        GeneralUtils.showToastDialog(this, "", "\u9000\u51fa\u5236\u4f5c\u4f1a\u6e05\u9664\u5df2\u7f16\u8f91\u7684\u5185\u5bb9", "\u6e05\u9664\u5e76\u9000\u51fa", "\u7ee7\u7eed\u5236\u4f5c", true, this::onExitConfirm);
    }

    private void onExitConfirm(DialogInterface dialog, int i) {
        dialog.dismiss();
        finish();
    }

    /**
     * Playback stops whenever the activity leaves the foreground; onClick or a touch resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Thumbnails are extracted at 320 x 600 over the span 0 to duration, with 5 passed as the last
     * argument, written to CROP_DIR and reported to the handler. Slider scrolling is enabled 500
     * ms after extraction starts.
     */
    private void extractFrames(long duration) {
        File thumbFile = new File(CROP_DIR);
        if (!thumbFile.exists()) {
            thumbFile.mkdirs();
        }
        //图片宽度
        int width = 320;
        //图片高度
        int height = 600;
        ExtractFrameWorkThread extractFrameWorkThread = new ExtractFrameWorkThread(width, height, handler, videoPath, CROP_DIR, 0, duration, 5);
        extractFrameWorkThread.start();
        handler.postDelayed(this::enableCropScroll, 500);
    }

    /**
     * Writes the confirmed text into titleEdit, the field submitCut validates.
     */
    private void onTitleConfirm(CommentShowDialog view, String text) {
        view.dismiss();
        titleEdit.setText(text);
    }

    /**
     * Writes the confirmed text into descriptionEdit for the same check.
     */
    private void onDescriptionConfirm(CommentShowDialog view, String text) {
        view.dismiss();
        descriptionEdit.setText(text);
    }
}
