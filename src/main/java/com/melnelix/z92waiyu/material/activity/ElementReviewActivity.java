/*
 * Runs the dubbing review screen for one element: it fetches the element's details, downloads its
 * video and background audio, shows the subtitle sentences for recording, and then mixes
 * everything into a preview video. The handler receives the details request result as message 3
 * and hands it to handleDubInfoResponse. That method starts both downloads and parses the subtitle
 * list. Three ready flags (bgmReady, videoReady, subtitlesReady) are set by the video download,
 * the worker thread that decodes the background audio to PCM, and the subtitle parse. Only when
 * all three are set does startPlaybackWhenReady run setupPlayback, and it does so once, on the
 * main thread. During playback, a 55 ms timer keeps the video looping over the current sentence's
 * time range. The preview button checks that every sentence has been recorded and then runs
 * ReviewMixTask, which produces the result video and opens the result screen.
 */
package com.melnelix.z92waiyu.material.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.material.model.ReviewDetailEntity;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DubbingPlayerUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.customView.CtrListView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.DubExitDialog;
import com.melnelix.z92waiyu.view.dialog.DubMixLoadingDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import logging.AppLogger;
import logging.ErrorMessageBuilder;

import dub.ui.DubbingAdapter;

import api.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 配音审校页面：下载视频、背景音和字幕列表，逐句录音后合成预览视频。
 */
public class ElementReviewActivity extends BaseActivity implements View.OnClickListener{

    public ImageView backButton;
    public TextView titleText;
    public ImageView playPauseButton;
    public SeekBar progressSeekBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public CtrListView subtitleList;
    public View footerView;

    public SurfaceView videoSurface;

    /**
     * Download progress widgets: while a file downloads, each bar is moved across its container by
     * changing its left margin, and the matching text shows the whole percentage.
     */
    public LinearLayout audioProgressContainer;
    public LinearLayout videoProgressContainer;
    public LinearLayout audioProgressBar;
    public TextView audioProgressText;
    public LinearLayout videoProgressBar;
    public TextView videoProgressText;
    /**
     * Overlay whose touch listener returns true, so while it is visible it consumes every touch.
     * The countdown thread hides it, and a tap on the video surface toggles it.
     */
    public FrameLayout touchBlocker;
    public View loadingOverlay;
    public ImageView loadingImage;

    /**
     * First read from the intent, then overwritten by the value in the details response. Every
     * per-element file path is GlobalUtil.DUB_FILE_PATH plus this id.
     */
    public String elementId; //元素id
    public String elementName;    //元素名称
    public String coverPath;      //封面地址

    public String setId;          //所属套题id

    /**
     * Holds the same response value as elementName; it is only used as the title passed to the
     * result screen.
     */
    public String elementTitle = "";

    public LoadingMoreDialog loadingDialog;
    public DubMixLoadingDialog.Builder mixDialogBuilder;
    public DubMixLoadingDialog mixDialog;     //正在合成的对话框
    public DubExitDialog.Builder exitDialogBuilder;
    public DubExitDialog exitDialog; //退出对话框
    public DubbingAdapter dubAdapter;       //适配器
    public DubbingPlayerUtil player;
    public AudioManager audioManager;
    public List<DubEntity> dubEntities; //字幕内容

    public Timer playTimer;
    public TimerTask playTimerTask;

    /**
     * Background audio length in milliseconds, read through a temporary MediaPlayer after the
     * download. It is passed to the adapter, so it must be set before setupAdapter runs.
     */
    public int bgmDuration;           //背景音时长
    /**
     * Millisecond bounds of the sentence currently playing. The timer task seeks back to beginTime
     * whenever the position leaves this range.
     */
    public int beginTime, endTime;    //当前播放的开始和结束时间
    /**
     * Return value of FileUtil.pcmMute; -1 is treated as failure in decodeBgmToPcm. The adapter
     * receives it together with bgmDuration.
     */
    public long mutePcmLength;        // 无语音pcm文件长度

    public String videoPath;          // 视频地址
    public String bgmPath;            // 背景音地址
    /**
     * Grows by 55 on each timer tick while playing and resets to 0 after a seek-back. Because a
     * new seek needs at least 1000, about 19 ticks (19 × 55 = 1045) must pass between two
     * seek-backs.
     */
    public int playbackPosition = 0;  //距上次回跳的累计毫秒数
    public IMediaPlayer mediaPlayer;
    /**
     * Created only once; later calls to startCountdown just reset countdown, and the same thread
     * picks up the new value.
     */
    public Thread countdownThread;    //视频播放倒计时
    public int countdown;
    public boolean destroyed = false;
    public boolean bgmReady = false;
    public boolean videoReady = false;
    public boolean subtitlesReady = false;
    /**
     * Set once inside the synchronized startPlaybackWhenReady, so setupPlayback is scheduled at
     * most once per activity instance.
     */
    private boolean playbackStarted = false;

    /**
     * Read from the intent bundle, defaulting to 0, and passed unchanged into ReviewDetailEntity
     * for mixing.
     */
    public int dubType = 0;

    public FinishReceiver finishReceiver; // 接收finish的广播

    /**
     * Wraps the caller's bundle under the "data" key, which is the key readIntentArgs reads. The
     * bundle is expected to carry elementId, setId and optionally dubType.
     */
    public static Intent newIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ElementReviewActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    /**
     * Main-thread dispatcher. The HTTP helper posts the details result here with what 3 for
     * success, case 0 logs and reports a failure, and FinishReceiver sends 10 to close the screen.
     * The same handler is handed to the subtitle list and to the adapter.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 配音详情获取成功
                case 3:
                    handleDubInfoResponse(msg.obj.toString());
                    break;
                // 配音详情获取失败
                case 0:
                    if (msg.obj != null) {
                        LogUtil.i("failure=" + msg.obj.toString());
                    }
                    // The loading dialog is dismissed without starting the spinner, because
                    // nothing will be played.
                    finishLoading(false);
                    ToastUtil.show(ElementReviewActivity.this, R.string.http_error);
                    break;
                // 退出
                case 10:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 背景音解码完成后把 ready 标记设为 true，然后尝试启动播放。
     */
    public void markBgmReady() {
        bgmReady = true;
        startPlaybackWhenReady(GlobalUtil.DUB_FILE_PATH + elementId + "/video.mp4");
    }

    /**
     * 将 BGM.mp3 解码成 pcm，并生成无语音的 pcm 文件，再拷贝一份为后面的混合做准备。
     * 如果所有步骤都成功，执行 markBgmReady()。
     */
    public final void decodeBgmToPcm(String bgmPath, String bPcmPath, String oPcmPath) {
        String decodeStatus = FFmpegApiUtil.Mp3ToPcmFromJNI(bgmPath, bPcmPath); //BGM的Mp3 to pcm
        Log.i("bgmDecode", "bgmDecode:" + bgmPath);
        // Success is recognised only by this exact status text; any other string, or null, goes to
        // the error branch.
        if ("Mp3toPcm Done".equals(decodeStatus)) {
            //获得无声的pcm文件
            mutePcmLength = FileUtil.pcmMute(bPcmPath, oPcmPath);
            LogUtil.e("bgmPcmFileLen:" + mutePcmLength);
            //复制该文件
            String audioPathFC = GlobalUtil.DUB_FILE_PATH + elementId + "/bgm_mute.pcm";
            FileUtil.checkFile(audioPathFC);
            int copy = FileUtil.CopyFile(oPcmPath, audioPathFC);
            // Both the mute step and the copy report failure as -1; either one failing stops the
            // flow here, and markBgmReady is never called.
            if (mutePcmLength != -1 && copy != -1) {
                markBgmReady();
            } else {
                // This method runs off the main thread, so the toast, dialog dismissal and finish
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ElementReviewActivity.this, R.string.data_error);
                        finishLoading(false);
                        finish();
                    }
                });
            }
        } else {
            // decodeStatus can be null, so it is logged as the literal text "null". The error
            // report carries the element name and id.
            AppLogger.write("Mp3toPcm失败 errmsg:" + (decodeStatus == null ? "null" : decodeStatus));
            GlobalUtil.sendErrorFailure(getApplicationContext(), ErrorMessageBuilder.buildMessage(elementName, elementId, decodeStatus), "android音频解码失败(Mp3->PCM)", true);

            ToastUtil.show(this, "视频下载失败，请重试~");
            finishLoading(false);
            finish();
        }
    }

    /**
     * Always dismisses the shared loading dialog. The rotating spinner is started only when
     * startAnimation is true, which happens only in setupPlayback. There the spinner stays until
     * the player reports it is prepared.
     */
    public final void finishLoading(boolean startAnimation) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (startAnimation) {
            showLoadingAnimation();
        }
    }

    /**
     * 如果所有句子都已有学生录音，则返回 true；
     * 否则定位到第一段缺录音片段并提示录音。
     */
    public final boolean checkAllRecorded() {
        for (int i = 0; i < dubEntities.size(); i++) {
            if (!dubEntities.get(i).isRecord()) {
                subtitleList.setSelection(i);

                setPlayRange(dubEntities.get(i).getBeginTime(), dubEntities.get(i).getEndTime());
                if (!player.isPlay()) {
                    player.start();
                }
                ToastUtil.show(this, "请完成所有录音");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the file already exists or can be created. Only an IOException from
     * createNewFile makes it return false. The mix task uses it to make sure each output path
     * exists before a native step writes to it.
     */
    public final boolean ensureFileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        try {
            file.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("filePath:" + filePath);
            return false;
        }
    }

    /**
     * Stops the rotation started by showLoadingAnimation and removes the image from the layout. It
     * is called when the player reports that preparation has finished.
     */
    public final void hideLoadingAnimation() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dubbing;
    }

    @Override
    public void initView() {
        bindViews();
    }

    /**
     * The handler is given to the subtitle list here, before any adapter exists. The finish button
     * in the shared dubbing layout is hidden on this screen.
     */
    public final void bindViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        playPauseButton = (ImageView) findViewById(R.id.ivPlay);
        progressSeekBar = (SeekBar) findViewById(R.id.sbBar);
        videoSurface = (SurfaceView) findViewById(R.id.svVideo);
        titleText = (TextView) findViewById(R.id.tvTitle);
        currentTimeText = (TextView) findViewById(R.id.tvBTime);
        totalTimeText = (TextView) findViewById(R.id.tvETime);
        subtitleList = (CtrListView) findViewById(R.id.clvListener);
        subtitleList.setHandler(handler);
        audioProgressContainer = (LinearLayout) findViewById(R.id.llAudio);
        videoProgressContainer = (LinearLayout) findViewById(R.id.llVideo);
        audioProgressBar = (LinearLayout) findViewById(R.id.llAudioProgress);
        audioProgressText = (TextView) findViewById(R.id.tvAudioProgress);
        videoProgressBar = (LinearLayout) findViewById(R.id.llVideoProgress);
        videoProgressText = (TextView) findViewById(R.id.tvVideoProgress);
        touchBlocker = (FrameLayout) findViewById(R.id.flTouch);
        loadingOverlay = findViewById(R.id.vLoading);
        loadingImage = (ImageView) findViewById(R.id.ivLoading);
        findViewById(R.id.ivFinish).setVisibility(View.GONE);
    }

    /**
     * Hides the status bar, asks the application to stop its play services, and reads elementId,
     * setId and dubType from the intent.
     */
    @Override
    public void initData() {
        setStatusBarVisibility(false);
        MyApplication.getInstance().stopPlayServices(this);
        readIntentArgs();
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside. The positive button opens the
     * app's system settings, and the negative button only dismisses it. It is used when microphone
     * permission was denied.
     */
    public final void showPermissionDialog(String message) {
        DoubleChoiceDialog isOpen = new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                //去设置
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(ElementReviewActivity.this);
                        dialog.dismiss();
                    }
                })
                //取消
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        isOpen.show();
    }

    /**
     * The dialog is built on first use and reused afterwards. Choosing item 1 closes the screen,
     * and item 0 only dismisses the dialog so review can continue.
     */
    public final void showExitDialog() {
        if (exitDialog == null) {
            ArrayList<String> list = new ArrayList<>();
            list.add("继续配音审校");
            list.add("直接返回");
            exitDialogBuilder = new DubExitDialog.Builder(this);
            exitDialogBuilder.setTitle("你还没有完成配音审校，你是否？");
            exitDialogBuilder.setListData(list);
            exitDialog = exitDialogBuilder.create();
            exitDialogBuilder.setListListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    exitDialog.dismiss();
                    if (position == 1) {
                        finish();
                    }
                }
            });
        }
        exitDialog.show();
    }

    /**
     * The linear interpolator keeps the rotation at a constant speed instead of easing at each
     * cycle.
     */
    public final void showLoadingAnimation() {
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.show_loading_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(linearInterpolator);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * One dialog instance is reused. The title is updated even while it is showing, but the theme
     * is only applied when it is about to be shown.
     */
    public final void showLoadingDialog(String title, boolean darkTheme) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.LoadingDialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(title);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(darkTheme);
            loadingDialog.show();
        }
    }

    /**
     * 当 BGM、视频和字幕都准备好后，在主线程启动播放流程。
     */
    public final synchronized void startPlaybackWhenReady(String videoPath) {
        // This is reached from the video download callback, the bgm decode thread and the subtitle
        // path on the main thread. Being synchronized, the flag check and the start happen as one
        // step. Only the first caller that finds all three flags true goes on; the others return here.
        if (playbackStarted || !bgmReady || !videoReady || !subtitlesReady) {
            return;
        }
        // The flag is set before the file check below, so if video.mp4 is missing no later caller
        // can schedule playback either.
        playbackStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
                progressSeekBar.setVisibility(View.VISIBLE);
            }
        });
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            // A fallback handler is made only when the field is null, which onDestroy causes. The
            // fallback only handles the failure message.
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            if (msg.obj != null) {
                                LogUtil.i("failure=" + msg.obj.toString());
                            }
                            ToastUtil.show(ElementReviewActivity.this, R.string.http_error);
                        }
                    }
                };
            }
            // setupPlayback is posted to the handler's thread and skipped if the activity was
            // destroyed before the post runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        setupPlayback(videoPath);
                    }
                }
            });
        }
    }

    /**
     * Deletes the whole per-element directory, including the downloads, the PCM files, the AAC and
     * result_video.mp4. onDestroy calls it, so these files are removed when this screen is
     * destroyed.
     */
    public final void deleteDubDir() {
        File oneTempFile = new File(GlobalUtil.DUB_FILE_PATH + elementId);
        FileUtil.deleteDir(oneTempFile);//删除配音录音目录缓存文件
    }

    /**
     * Expects the "data" bundle that newIntent puts in the intent. dubType falls back to 0 when it
     * is absent.
     */
    public final void readIntentArgs() {
        Intent intent = getIntent();
        Bundle dataBundle = intent.getBundleExtra("data");
        elementId = dataBundle.getString("elementId");
        setId = dataBundle.getString("setId");
        dubType = dataBundle.getInt("dubType", 0);
    }

    /**
     * 倒数 3 秒后隐藏触摸遮罩。
     */
    public final void startCountdown() {
        countdown = 3;
        if (countdownThread == null) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    while (!destroyed) {
                        try {
                            sleep(1000);
                            countdown--;
                            if (countdown == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        touchBlocker.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            countdownThread.start();
        }
    }

    /**
     * The element directory is the folder path passed to the task, and doInBackground reads it as
     * params[0]. The result is written to result_video.mp4 in that directory.
     */
    public final void startMixing() {
        //合成结果视频地址
        String targetVideoPath = GlobalUtil.DUB_FILE_PATH + elementId + "/result_video.mp4";
        ReviewDetailEntity detailEntity = new ReviewDetailEntity(elementId, elementName, coverPath, videoPath, GlobalUtil.DUB_FILE_PATH + elementId, dubType, targetVideoPath);
        new ReviewMixTask(detailEntity).execute(detailEntity.getFoldersPath());
    }

    public final void pausePlayback() {
        if (player != null && player.getMediaPlayer() != null) {
            player.pause();
            playPauseButton.setImageResource(R.mipmap.dub_play);
        }
    }

    /**
     * The underlying IMediaPlayer is cached in mediaPlayer. The timer task and updateProgressUi
     * read position and duration from it directly.
     */
    public final void preparePlayer(String videoPath) {
        player = new DubbingPlayerUtil();
        player.setOnMediaPrepareFinishListener(new DubbingPlayerUtil.OnMediaPrepareFinish() {
            @Override
            public void mediaPrepareFinish() {
                hideLoadingAnimation();
            }
        });
        player.create(videoPath, videoSurface);
        mediaPlayer = player.getMediaPlayer();
    }

    /**
     * 注册 finish 广播接收器。
     */
    public final void registerFinishReceiver() {
        finishReceiver = new FinishReceiver();
        IntentFilter finishFilter = new IntentFilter("com.melnelix.z92waiyu.finish");
        registerReceiver(finishReceiver, finishFilter);
    }

    /**
     * Ticks every 55 ms on the Timer's own thread. While the player is playing and the position is
     * outside beginTime to endTime, it seeks back to beginTime once playbackPosition reaches 1000,
     * and posts a progress refresh to the handler. Example: with a range of 2000 to 5000 and a
     * position of 5030, it seeks to 2000 only if at least 1000 ms of ticks have passed since the
     * last jump. This keeps it from seeking again on every tick while the seek takes effect.
     */
    public final void startPlaybackTimer() {
        if (playTimer == null) {
            playTimer = new Timer();
        }
        playTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Once the activity is destroyed, the task cancels its own timer so it stops
                // touching the player.
                if (destroyed) {
                    playTimer.cancel();
                    return;
                }
                if (player.isPlay()) {
                    if (mediaPlayer.getCurrentPosition() > endTime || mediaPlayer.getCurrentPosition() < beginTime) {
                        if (playbackPosition >= 1000) {
                            mediaPlayer.seekTo(beginTime);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgressUi();
                                }
                            });
                            playbackPosition = 0;
                        }
                    }
                    playbackPosition += 55;
                }
            }
        };
        playTimer.schedule(playTimerTask, 0, 55);
    }

    /**
     * Shows the loading dialog first. The request carries the user token, the element id and the
     * current time. A success result comes back to the handler as message 3. If building the
     * request throws, only the dialog is dismissed.
     */
    public final void fetchDubInfo() {
        showLoadingDialog("加载配音数据...", true);
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("elementId", elementId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJson(), "https://api.dubapp.example/api/app/element/selectElementInfo", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            finishLoading(false);
        }
    }

    public final void setPlayRange(int beginTime, int endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /**
     * Needs player, bgmDuration and mutePcmLength to be set already, which is why setupPlayback
     * calls preparePlayer first and runs only after the background audio is ready. The footer is
     * added before setAdapter so the list shows it. The callback switches the list into record
     * mode while a sentence is being dubbed.
     */
    public final void setupAdapter() {
        audioManager = AudioManager.getInstance();
        dubAdapter = new DubbingAdapter(this, dubEntities, elementId, player, audioManager, bgmDuration, mutePcmLength, handler, subtitleList);
        footerView = View.inflate(this, R.layout.preview_dubbing_view, null);
        TextView dubPreviewBtn = (TextView) footerView.findViewById(R.id.tvPreview);
        dubPreviewBtn.setText("预览配音");
        dubPreviewBtn.setOnClickListener(this);
        subtitleList.addFooterView(footerView);
        subtitleList.setAdapter(dubAdapter);
        subtitleList.setVisibility(View.VISIBLE);
        dubAdapter.setCallback(new DubbingAdapter.DubbingCallback() {
            @Override
            public void onDubStart() {
                if (subtitleList != null) {
                    subtitleList.setRecord(true);
                }
            }

            @Override
            public void onDubEnd() {
                if (subtitleList != null) {
                    subtitleList.setRecord(false);
                }
            }
        });
    }

    /**
     * Turns the untyped list into DubEntity objects by serialising it to JSON with Gson and
     * reading it back with a TypeToken. A null or empty list closes the screen instead of setting
     * subtitlesReady.
     */
    public final void parseSubtitles(List list, Object rules) {
        if (list != null && !list.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            dubEntities = gson.fromJson(json, new TypeToken<List<DubEntity>>() {
            }.getType());

            markSubtitlesReady();
            return;
        }
        ToastUtil.showToast("字幕列表加载失败，配音异常~");
        finishLoading(false);
        finish();
    }

    /**
     * Runs on the main thread with the raw response text. Only code "0000" counts as success. Each
     * missing field becomes an empty string, and elementId is replaced by the server value before
     * any path is built. Old video.mp4 and bgm.mp3 files are deleted so fresh downloads start from
     * nothing. Both downloads then run at the same time, while subtitles are parsed right away at
     * the end.
     */
    public final void handleDubInfoResponse(String content) {
        LogUtil.e("配音视频信息(审校):" + content);
        ApiResponse response = new ApiResponse(content);
        if ("0000".equals(response.getCode())) {
            //加载完之前不进行回调
            videoReady = false;
            bgmReady = false;

            elementName = response.get("elementName") == null ? "" : response.get("elementName").toString();
            coverPath = response.get("coverPath") == null ? "" : response.get("coverPath").toString();
            elementId = response.get("elementId") == null ? "" : response.get("elementId").toString();
            elementTitle = response.get("elementName") == null ? "" : response.get("elementName").toString();

            bgmPath = response.get("bgmPath") == null ? "" : response.get("bgmPath").toString();
            videoPath = response.get("videoPath") == null ? "" : response.get("videoPath").toString();
            titleText.setText(elementName);

            //创建配音目录
            File rootFile = new File(GlobalUtil.DUB_FILE_PATH + elementId);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            //视频文件
            File videoFile = new File(rootFile.getAbsolutePath() + "/video.mp4");
            if (videoFile.exists()) {
                videoFile.delete();
            }
            //音频文件
            File bgmFile = new File(rootFile.getAbsolutePath() + "/bgm.mp3");
            if (bgmFile.exists()) {
                bgmFile.delete();
            }

            // 视频下载
            HttpUtil.downLoadFile("https://media.dubapp.example" + videoPath, videoFile.getAbsolutePath(),
                new MyFileCallBack() {
                    @Override
                    public void onBefore(Request request, int id) {
                        videoProgressContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void inProgress(final float progress, final long current, final long total, int id) {
                        // A total of 0 would make the ratio below meaningless, so that update is
                        // dropped. A null handler means the activity was destroyed.
                        if (total == 0) {
                            return;
                        }
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoProgressText.setText(String.valueOf((int) (progress * 100)));
                                // The bar's left margin is the done fraction times the container
                                // width minus twice the bar width. Example: a 600 px container, a
                                // 50 px bar and 40% done give 0.4 × 500 = 200 px. The text shows
                                // (int)(progress × 100), so 0.456 displays 45.
                                double width = (double) current / total * (videoProgressContainer.getWidth() - videoProgressBar.getWidth() * 2);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoProgressBar.getLayoutParams();
                                layoutParams.setMargins((int) width, 0, 0, 0);
                                videoProgressBar.setLayoutParams(layoutParams);
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i("failure=" + e.getMessage());
                        ToastUtil.show(ElementReviewActivity.this, "视频下载失败，请重试~");
                        finish();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // The downloaded file's own path is passed here, while the bgm and
                        // subtitle paths rebuild the same video.mp4 path from elementId.
                        videoReady = true;
                        startPlaybackWhenReady(file.getAbsolutePath());
                    }

                    @Override
                    public void onCancel(Call call, int id) {
                        exitDialog.dismiss();
                    }
                }, getRequestTag());

            // 音频下载
            HttpUtil.downLoadFile("https://media.dubapp.example" + bgmPath, bgmFile.getAbsolutePath(),
                new MyFileCallBack() {
                    @Override
                    public void onBefore(Request request, int id) {
                        audioProgressContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void inProgress(final float progress, final long current, final long total, int id) {
                        if (total == 0) {
                            return;
                        }
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                audioProgressText.setText(String.valueOf((int) (progress * 100)));
                                double width = (double) current / total * (audioProgressContainer.getWidth() - audioProgressBar.getWidth() * 2);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audioProgressBar.getLayoutParams();
                                layoutParams.setMargins((int) width, 0, 0, 0);
                                audioProgressBar.setLayoutParams(layoutParams);
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i("failure=" + e.getMessage());
                        ToastUtil.show(ElementReviewActivity.this, "音频下载失败，请重试~");
                        finish();
                    }

                    @Override
                    public void onResponse(final File response, int id) {
                        audioProgressContainer.setVisibility(View.INVISIBLE);
                        // The MediaPlayer is created only to read the duration and is released
                        // right away. A null result means the file could not be opened as audio,
                        // and the screen closes.
                        MediaPlayer mediaPlayer = MediaPlayer.create(ElementReviewActivity.this, Uri.fromFile(response));
                        if (mediaPlayer == null) {
                            LogUtil.e("背景音文件error");
                            ToastUtil.show(ElementReviewActivity.this, R.string.data_error);
                            finish();
                            return;
                        }
                        bgmDuration = mediaPlayer.getDuration();   //总时长
                        mediaPlayer.release();

                        // PCM decoding runs on a new thread so it does not block the main thread.
                        // It ends with markBgmReady on success.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                decodeBgmToPcm(response.getAbsolutePath(),
                                        GlobalUtil.DUB_FILE_PATH + elementId + "/bgm.pcm",
                                        GlobalUtil.DUB_FILE_PATH + elementId + "/bgm.pcm_copy");
                            }
                        }).start();
                    }
                }, getRequestTag());
            // Runs immediately after starting the downloads. subtitlesReady is therefore usually
            // set before the other two flags.
            parseSubtitles(response.getList(), response.get("rules"));
        } else {
            ToastUtil.show(this, "配音视频没找到，请稍候重试~");
            finishLoading(false);
            finish();
        }
    }

    /**
     * Runs once on the main thread after all three ready flags are set. The order matters: the
     * player is created first, the spinner is shown, and the adapter is built with the player. The
     * first sentence's range is then set and the seek bar maximum taken from the duration. Finally
     * setListener starts the loop timer, and the countdown begins. With no subtitles it only shows
     * an error and returns.
     */
    public final void setupPlayback(String videoPath) {
        if (dubEntities == null || dubEntities.size() == 0) {
            LogUtil.e("字幕列表空");
            ToastUtil.show(this, R.string.data_error);
            return;
        }
        videoProgressContainer.setVisibility(View.INVISIBLE);

        //初始化视频
        preparePlayer(videoPath);

        finishLoading(true);

        setupAdapter();
        //设置播放的时间区间
        setPlayRange(dubEntities.get(0).getBeginTime(), dubEntities.get(0).getEndTime());
        if (mediaPlayer != null) {
            progressSeekBar.setMax((int) mediaPlayer.getDuration());
        }

        setListener();

        //开始倒数
        startCountdown();
    }

    public final void markSubtitlesReady() {
        subtitlesReady = true;
        startPlaybackWhenReady(GlobalUtil.DUB_FILE_PATH + elementId + "/video.mp4");
    }

    /**
     * Starts the details request and registers the finish broadcast receiver.
     */
    @Override
    public void afterViewInit() {
        fetchDubInfo();
        registerFinishReceiver();
    }

    /**
     * @param view 点击的控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                showExitDialog();
                break;
            case R.id.tvPreview:
                pausePlayback();
                if (audioManager != null) {
                    if (audioManager.isRecord()) {
                        audioManager.stopRecord(true);
                    }
                    if (audioManager.isPlay()) {
                        audioManager.stopPlay();
                    }
                }
                if (checkAllRecorded()) {
                    startMixing();
                }
                break;
            case R.id.ivPlay:
                if (player != null) {
                    if (player.isPlay()) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * destroyed is set early so the countdown thread, the timer task and posted runnables stop
     * acting. After the timer and the playback are stopped and the recorder is released,
     * references are cleared and the receiver unregistered. The element's files are deleted last,
     * before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        finishLoading(false);
        destroyed = true;
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }

        stopPlayback();
        
        //释放录音
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        //置空
        handler = null;
        dubAdapter = null;
        if (subtitleList != null) {
            subtitleList.removeFooterView(footerView);
            subtitleList.setOnReboundFinishedListener(null);
            subtitleList = null;
        }
        exitDialog = null;
        exitDialogBuilder = null;

        //取消广播
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        deleteDubDir();

        super.onDestroy();
    }

    /**
     * Leaving the screen pauses the video and switches the button icon back to play.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * For request code 333, an empty result array means the request was interrupted and is
     * ignored. A granted result asks the user to tap record again, and a denial offers to open
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333:
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showLong(this, "已获得录音权限，请重新点击录音按钮开始配音!");
                } else {
                    showPermissionDialog(getResources().getString(R.string.permission_microphone_denied));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public final void resumePlayback() {
        if (player != null && player.getMediaPlayer() != null) {
            player.start();
            playPauseButton.setImageResource(R.mipmap.dub_pause);
            LogUtil.e("开始播放");
        }
    }

    public final void stopPlayback() {
        if (player != null && player.getMediaPlayer() != null) {
            player.stop();
        }
    }

    /**
     * Sets progress and maximum from the cached media player and formats both time labels with
     * DateUtil. It does nothing until the player exists.
     */
    public final void updateProgressUi() {
        if (mediaPlayer != null) {
            progressSeekBar.setProgress((int) mediaPlayer.getCurrentPosition());
            progressSeekBar.setMax((int) mediaPlayer.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * 退出的广播事件，主要是finish。
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.melnelix.z92waiyu.finish".equals(intent.getAction())) {
                handler.obtainMessage(10).sendToTarget();
            }
        }
    }

    /**
     * Wires the subtitle list gestures to playback, starts the loop timer and sets up touch
     * handling for the video. When the list settles on a row inside the sentence list, that
     * sentence's range is set and the video seeks to its start and plays. The position check
     * excludes the footer row.
     */
    public final void setListener() {
        subtitleList.setOnReboundFinishedListener(new CtrListView.onReboundFinishedListener() {
            @Override
            public void onReboundFinish(int position) {
                if (position < dubEntities.size()) {
                    setPlayRange(dubEntities.get(position).getBeginTime(), dubEntities.get(position).getEndTime());
                    player.seekTo(beginTime);
                    player.setVolume(1);
                    resumePlayback();
                    updateProgressUi();
                }
            }

            @Override
            public void onActionUp(boolean isReach) {
                // When a gesture ends at the list edge, the first sentence restarts only if the
                // first row is visible and the video is paused. Otherwise a paused video simply
                // resumes.
                if (isReach) {
                    if (subtitleList.getFirstVisiblePosition() == 0 && !player.isPlay()) {

                        setPlayRange(dubEntities.get(0).getBeginTime(), dubEntities.get(0).getEndTime());
                        player.seekTo(beginTime);

                        resumePlayback();
                        updateProgressUi();
                    }
                } else {
                    if (!player.isPlay()) {
                        resumePlayback();
                    }
                }
            }

            @Override
            public void onActionMove(boolean isReach) {
                // Dragging past the edge pauses the video and stops any recording or
                // recorded-audio playback.
                if (isReach) {
                    pausePlayback();
                    if (audioManager != null) {
                        if (audioManager.isRecord()) {
                            audioManager.stopRecord(true);
                        }
                        if (audioManager.isPlay()) {
                            audioManager.stopPlay();
                        }
                    }
                }
            }

            @Override
            public void onActionDown() {

            }
        });

        startPlaybackTimer();

        //触摸监听
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The surface returns false, so it never consumes the event. A tap while the overlay is
        // hidden shows it and restarts the countdown, and a tap while it is visible hides it.
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchBlocker.getVisibility() == View.GONE) {
                        touchBlocker.setVisibility(View.VISIBLE);
                        startCountdown();
                    } else if (touchBlocker.getVisibility() == View.VISIBLE) {
                        touchBlocker.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        backButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * Mixes the audio in three native steps on a background thread. bgm.pcm and bgm.pcm_copy are
     * combined into dub.pcm_mix, that is encoded to bgm.aac, and the AAC is muxed with video.mp4
     * into the result path. Each step succeeds only on its exact status text. The first failure
     * returns a tag, and onPostExecute acts on that tag on the main thread.
     */
    public class ReviewMixTask extends AsyncTask<String, Integer, String> {
        public ReviewDetailEntity detailEntity;

        public ReviewMixTask(ReviewDetailEntity entity) {
            this.detailEntity = entity;
        }

        @Override
        public String doInBackground(String... params) {
            String folderPath = params[0];
            //背景音数据
            String recordFilePath = folderPath + "/bgm.pcm";
            // These progress values are random numbers inside fixed bands, not measured work: 0–4,
            // 13–20, 31–45, 51–65 and 75–89, then 100 after muxing. For example, nextInt(15) + 51
            // gives 51 to 65.
            Random random = new Random();
            publishProgress(random.nextInt(5));
            publishProgress(random.nextInt(8) + 13);
            String recordFilePathCopy = folderPath + "/bgm.pcm_copy";
            publishProgress(random.nextInt(15) + 31);
            //混合后的文件
            String recordFilePathMix = folderPath + "/dub.pcm_mix";
            if (ensureFileExists(recordFilePathMix)) {
                String mixStatus = FFmpegApiUtil.pcmixFromJNI(recordFilePath, recordFilePathCopy, recordFilePathMix, 0);
                publishProgress(random.nextInt(15) + 51);
                if ("pcm_mix Done".equals(mixStatus)) {
                    String audFilePath = folderPath + "/bgm.aac";
                    if (ensureFileExists(audFilePath)) {
                        String aacStatus = FFmpegApiUtil.PcmToAACFromJNI(recordFilePathMix, audFilePath);
                        publishProgress(random.nextInt(15) + 75);
                        if ("PcmToAAC Done".equals(aacStatus)) {
                            String videoPath = folderPath + "/video.mp4";
                            String newFilePath = detailEntity.getResultVideoPath();
                            //判断文件是否存在
                            if (ensureFileExists(recordFilePathMix)) {
                                String muxStatus = FFmpegApiUtil.AVmixFromJNI(videoPath, audFilePath, newFilePath);
                                publishProgress(100);
                                if ("AVmix Done".equals(muxStatus)) {
                                    return "AVmix Done";
                                } else {
                                    return "AVmix_fail";
                                }
                            } else {
                                return "fail";
                            }
                        } else {
                            return "PcmToAAC_fail";
                        }
                    } else {
                        return "fail";
                    }
                } else {
                    return "pcm_mix_fail";
                }
            } else {
                return "fail";
            }
        }

        @Override
        public void onPostExecute(String result) {
            // Only "AVmix Done" opens the result screen, passing the title, element id, result
            // path and set id. Each failure tag except "fail" sends an error report with
            // "name(id)". Every tag dismisses the mix dialog.
            switch (result) {
                case "AVmix Done":
                    LogUtil.e("合成完毕");
                    mixDialogBuilder.setText("合成成功，即将跳转...");
                    mixDialogBuilder.cancelScroll();
                    if (mixDialog != null) {
                        mixDialog.dismiss();
                    }
                    startActivity(ReviewResultActivity.createIntent(ElementReviewActivity.this, elementTitle, elementId, detailEntity.getResultVideoPath(), setId));
                    break;
                case "PcmToAAC_fail":
                    LogUtil.e("PcmToAAC失败:");
                    GlobalUtil.sendErrorFailure(getApplicationContext(), detailEntity.getElementName() + "(" + detailEntity.getElementId() + ")", "审校任务：PcmToAAC失败", true);
                    if (mixDialog != null) {
                        mixDialog.dismiss();
                    }
                    break;
                case "AVmix_fail":
                    LogUtil.e("AVmix失败");
                    mixDialog.dismiss();

                    ToastUtil.show(R.string.dub_error);

                    GlobalUtil.sendErrorFailure(getApplicationContext(), detailEntity.getElementName() + "(" + detailEntity.getElementId() + ")", "审校任务：android视频与音频合成失败", true);
                    if (mixDialog != null) {
                        mixDialog.dismiss();
                    }
                    break;
                case "fail":
                    mixDialog.dismiss();
                    ToastUtil.show(R.string.dub_error);
                    if (mixDialog != null) {
                        mixDialog.dismiss();
                    }
                    break;
                case "pcm_mix_fail":
                    LogUtil.e("配音与背景音混合失败:");
                    GlobalUtil.sendErrorFailure(getApplicationContext(), detailEntity.getElementName() + "(" + detailEntity.getElementId() + ")", "审校任务：android配音与背景音混合失败", true);
                    if (mixDialog != null) {
                        mixDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each published integer is shown as a percentage, for example 37 becomes "37%".
            mixDialogBuilder.setProgress(values[0] + "%");
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (mixDialog != null) {
                mixDialog.dismiss();
            }
        }

        /**
         * The mix dialog is built on the first run and reused on later previews, and its dismiss
         * listener stops the scrolling animation. The text and progress are reset to "0%" each
         * time before it is shown.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mixDialogBuilder == null) {
                mixDialogBuilder = new DubMixLoadingDialog.Builder(ElementReviewActivity.this);
                mixDialogBuilder.setProgress("0%");
                mixDialog = mixDialogBuilder.create();
                mixDialog.getWindow().setWindowAnimations(R.style.DialogOut);
                mixDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mixDialogBuilder.cancelScroll();
                    }
                });
            }
            mixDialogBuilder.setText("合成中：");
            mixDialogBuilder.setProgress("0%");
            mixDialog.show();
        }
    }
}
