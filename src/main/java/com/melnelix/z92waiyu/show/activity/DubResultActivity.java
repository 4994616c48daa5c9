/*
 * Plays back a finished dubbing preview and then mixes, uploads and submits it. The muted video
 * plays alongside two audio players, background music and the recorded dub, and their sliders set
 * the gains used later in mixing. Submitting may first ask for a remark, then runs MixAudioTask to
 * mix the PCM tracks, encode AAC and mux it into the result video. For some dub types a parallel
 * MP3 conversion must also finish before upload. A Handler receives progress and HTTP results from
 * worker threads, and fields such as diyBgm, submitFailed, mp3Ready and mixReady carry state
 * between these steps.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.sheng.jnitest.JNIMp3Encode;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiySubTitleEntry;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DubCompetitionEvent;
import com.melnelix.z92waiyu.base.event.DubFinishEvent;
import com.melnelix.z92waiyu.base.event.UpdateDubBgmState;
import com.melnelix.z92waiyu.base.event.UpdateGroupTaskEvent;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.show.model.DubDetailEntity;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.CaoZuoMp3Utils;
import com.melnelix.z92waiyu.utils.Compounder;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUploadManager;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MediaCodecUtils;
import com.melnelix.z92waiyu.utils.MediaPlayerUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.MyLocationManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.StringCallback;
import com.melnelix.z92waiyu.view.customView.VolAdjustView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.DubMixLoadingDialog;
import com.melnelix.z92waiyu.view.dialog.LoadProgressDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.DubDiyBgmSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.net.ArgsRunnable;

import dao.DraftDao;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

import api.ApiResponse;

import upload.UploadCallback;

import util.FileCopyUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 配音合成结果页面
 */

@SuppressLint("WrongConstant")
public class DubResultActivity extends BaseActivity implements View.OnClickListener{

    public SurfaceView surfaceView;
    public MediaPlayerUtil videoPlayer;
    /**
     * Underlying player taken from videoPlayer; it stays null until initVideoPlayer runs, 500 ms
     * after initPlayers, so callers check it before use.
     */
    public IMediaPlayer mediaPlayer;
    /**
     * Index 0 is always the background music player and index 1 the dub track; setBgmVolume and
     * setDubVolume rely on this order. releasePlayers clears the list and sets it to null.
     */
    public List<MusicPlayerUtils> bgmPlayers;
    /**
     * Same object as bgmPlayers index 0; switchBgm reinitializes it in place so the list entry
     * follows the new music file.
     */
    public MusicPlayerUtils bgmPlayer;
    public ImageView playButton;
    public SeekBar progressBar;
    public TextView submitButton;
    // 请求等待Dialog
    public LoadingMoreDialog loadingDialog;
    // 合成进度条dialog
    public DubMixLoadingDialog mixDialog;
    // 合成进度条dialog的builder
    public DubMixLoadingDialog.Builder mixDialogBuilder;
    public TextView currentTimeText;
    public TextView durationText;
    public ImageView fullscreenButton;
    public LinearLayout controlBar;
    public boolean fullscreen;
    /**
     * Set only from the type 1 remark dialog: 0 when the checkbox is ticked, otherwise 1. It is
     * sent as pushIden, while other types send "0".
     */
    public int pushFlag;
    /**
     * Seconds left before the controls hide; read and written under the activity's monitor because
     * the countdown thread and the UI thread both touch it.
     */
    public int countdown;
    public Thread countdownThread;
    public VolAdjustView dubVolumeView;
    public VolAdjustView bgmVolumeView;
    /**
     * True only while a user drag seeks the players, so the once-a-second progress update does not
     * overwrite the bar mid-seek.
     */
    public boolean seeking = false;
    /**
     * Volatile because the countdown thread and the progress runnable poll it to stop;
     * releasePlayers sets it.
     */
    public volatile boolean destroyed = false;
    /**
     * Remark typed in the remark or description dialog; an empty or null value is sent as an empty
     * string.
     */
    public String remark;
    public DubDetailEntity dubDetail;
    public RelativeLayout videoContainer;
    public TextView closeButton;
    public String groupId;
    /**
     * Set after any failed upload or submit. The next submit tap then goes straight to uploading
     * the existing result video and skips the dialog and the remix.
     */
    public boolean submitFailed;
    /**
     * -1 means the system media volume has not been captured yet; the first adjustSystemVolume
     * call stores it, and later calls restore to it.
     */
    public int savedVolume = -1;
    public AudioManager audioManager;
    public LoadProgressDialog loadProgressDialog;
    public List<DiySubTitle> subtitles;
    public DiySubTitleEntry currentSubtitle;
    public TextView subtitleText;
    /**
     * True only when the intent carried a non-empty subtitle list that converted without error; it
     * gates every subtitle update.
     */
    public boolean hasSubtitles;
    public TextView changeBgmButton;
    /**
     * Chooses change_bgm.mp3/change_bgm.pcm over bgm.mp3/bgm.pcm for playback and mixing; it is
     * set from the intent and again by background replacement.
     */
    public boolean diyBgm;
    /**
     * Set by MixAudioTask when it writes an adjusted PCM file; pcmixFromJNI then reads the
     * adjusted file instead of the original.
     */
    public boolean bgmAdjusted;
    public boolean dubAdjusted;
    /**
     * Both must be true before message 8 starts an upload: mp3Ready from convertPcmToMp3 and
     * mixReady from onPostExecute. Either may come first.
     */
    public boolean mp3Ready;
    public boolean mixReady;
    public MyLocationManager locationManager;
    public String matchId;
    /**
     * Counts the 250 ms subtitle refreshes in the current chain; message 20 resets it to 1 once it
     * passes 3.
     */
    public int retryCount = 1;


    /**
     * The bundle goes under the "data" key that parseIntentData reads, and must carry a
     * DubDetailEntity under "DUB_DETIAL_ENTITY".
     */
    public static Intent newIntent(Context context, Bundle data) {
        Intent intent = new Intent(context, DubResultActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dub_result;
    }

    @Override
    public void initView() {
        findViews();
        setListener();
        initPlayers();
    }

    /**
     * Audio players are set up at once, but the video player is created 500 ms later on the
     * handler. Until then videoPlayer and mediaPlayer are null, and the play, seek and pause paths
     * skip them.
     */
    public final void initPlayers() {
        initBgmPlayers();
        handler.postDelayed(() -> initVideoPlayer(), 500);
    }

    @Override
    public void initContent() {

    }

    @Override
    public void initData() {
        setSwipeBackEnable(false);
        parseIntentData();
    }

    /**
     * Fills dubDetail, the group and match ids and the subtitle list. A missing bundle returns
     * leaving dubDetail null; a missing entity shows a toast and finishes the activity.
     */
    public final void parseIntentData() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle == null) {
            return;
        }
        dubDetail = (DubDetailEntity) bundle.getSerializable("DUB_DETIAL_ENTITY");
        if (dubDetail == null) {
            ToastUtil.showToast("出异常!");
            finish();
            return;
        }
        groupId = bundle.getString("groupId");
        matchId = bundle.getString("matchId");
        // Subtitles are only built when the entity has an infoId. Each DubEntity becomes a
        // DiySubTitle holding begin, end and content.
        if (!TextUtils.isEmpty(dubDetail.getInfoId())) {
            List<DubEntity> subList = (List<DubEntity>) bundle.getSerializable("subList");
            subtitles = new ArrayList<>();
            if (subList != null && !subList.isEmpty()) {
                try {
                    for (DubEntity dubEntity : subList) {
                        subtitles.add(new DiySubTitle(dubEntity.getBeginTime(), dubEntity.getEndTime(), dubEntity.getSubTitleContent()));
                    }
                    // Reached only if every entry converted; an exception is logged and leaves
                    // hasSubtitles false, so subtitle display stays off.
                    hasSubtitles = true;
                    // Seeds the current entry with subtitle 0 and position 0, with "<br>" turned
                    // into line breaks, so updateSubtitle always has an entry to compare against.
                    if (currentSubtitle == null) {
                        DiySubTitle subTitle = subtitles.get(0);
                        currentSubtitle = new DiySubTitleEntry(subTitle.getB(), subTitle.getE(), subTitle.getC().replaceAll("<br>", "\n"), 0);
                    }
                } catch (Exception e) {
                    LogUtil.e("copyByMethod:" + e.toString());
                }
            }
        }
        diyBgm = dubDetail.isDiyBgm();
    }

    /**
     * Binds the views, then dereferences dubDetail, so it needs the intent already parsed; with a
     * null entity it finishes the activity. The submit label depends on dub type: 1 and 2 get
     * their own texts, all others the plain save label.
     */
    public final void findViews() {
        controlBar = findViewById(R.id.control_bar);
        surfaceView = findViewById(R.id.video_view);
        playButton = findViewById(R.id.iv_play);
        fullscreenButton = findViewById(R.id.iv_fullscreen);
        progressBar = findViewById(R.id.seek_bar);
        dubVolumeView = findViewById(R.id.dub_video);
        bgmVolumeView = findViewById(R.id.bgm_video);
        currentTimeText = findViewById(com.xiao.nicevideoplayer.R.id.tv_current);
        durationText = findViewById(com.xiao.nicevideoplayer.R.id.tv_duration);
        submitButton = findViewById(R.id.tv_submit);
        closeButton = findViewById(R.id.tv_close);
        videoContainer = findViewById(R.id.video_container);
        subtitleText = findViewById(R.id.tv_sub_title);
        changeBgmButton = findViewById(R.id.tv_change_bgm);
        if (dubDetail == null) {
            ToastUtil.showToast("出异常!");
            finish();
            return;
        }
        if (dubDetail.getDubType() == 1) {
            submitButton.setText("保存并发布广场");
        } else if (dubDetail.getDubType() == 2) {
            submitButton.setText("保存并通知好友");
        } else {
            submitButton.setText("保存配音");
        }
        if (hasSubtitles && subtitleText != null) {
            subtitleText.setVisibility(View.VISIBLE);
        }
        // Users below level 2 cannot change the music; INVISIBLE hides the button but keeps its
        // layout space.
        if (SettingUtil.getUserInfo(MyApplication.getContext()).getUserLevel() < 2) {
            changeBgmButton.setVisibility(View.INVISIBLE);
        }
        // Types 3, 4 and 8 remove the whole change-music row instead.
        if (dubDetail.getDubType() == 3 || dubDetail.getDubType() == 4 || dubDetail.getDubType() == 8) {
            findViewById(R.id.relative_change_bgm).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the two audio players in the index order the volume setters expect: music first, dub
     * track bgm.aac second. The music file is change_bgm.mp3 when diyBgm is set, else bgm.mp3, all
     * inside the entity's folder.
     */
    public final void initBgmPlayers() {
        if (bgmPlayers == null) {
            bgmPlayers = new ArrayList<>();
        }

        bgmPlayer = MusicPlayerUtils.getInstance();
        String bgmPath = diyBgm ? dubDetail.getFoldersPath() + "/change_bgm.mp3" : dubDetail.getFoldersPath() + "/bgm.mp3";
        bgmPlayer.initMediaPlayer(bgmPath);
        bgmPlayers.add(bgmPlayer);

        MusicPlayerUtils dubPlayer = MusicPlayerUtils.getInstance();
        dubPlayer.initMediaPlayer(dubDetail.getFoldersPath() + "/bgm.aac");
        bgmPlayers.add(dubPlayer);
    }

    /**
     * Plays video.mp4 from the same folder on the surface, then wires the listeners and starts the
     * three-second control-hiding countdown.
     */
    private void initVideoPlayer() {
        videoPlayer = new MediaPlayerUtil(dubDetail.getFoldersPath() + "/video.mp4", surfaceView);
        initVideoListeners();
        startCountdown();
    }

    public final void setListener() {
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        changeBgmButton.setOnClickListener(this);
        setVolumeListeners();
    }

    /**
     * The submit case pauses playback before any dialog or upload, and the change-music case
     * pauses before showing the picker, so audio does not run underneath them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close://关闭
                finish();
                break;
            case R.id.iv_play://播放暂停
                if (videoPlayer != null) {
                    if (videoPlayer.MediaPlayerIsPlay()) {
                        pauseAllPlayers();
                    } else {
                        resumeAllPlayersManual();
                    }
                } else {
                    return;
                }
                break;
            case R.id.iv_fullscreen://切横竖屏
                toggleFullscreen();
                break;
            case R.id.tv_submit://保存配音
                pauseAllPlayers();
                // Retry path: the result video from the last mix is reused, so only the upload and
                // submit run again.
                if (submitFailed) {
                    submitButton.setEnabled(false);
                    checkUploadType();
                } else {
                    // Types 1 and 2 ask for a remark, and types 0, 8 and 9 for a description; both
                    // dialogs call startMixing on confirm. Any other type mixes at once with no
                    // remark.
                    if (dubDetail.getDubType() == 1 || dubDetail.getDubType() == 2) {
                        showRemarkDialog("", "对参与合配的小伙伴说点什么：", "确定", "取消");
                    } else if (dubDetail.getDubType() == 0 || dubDetail.getDubType() == 8 || dubDetail.getDubType() == 9) {
                        showDescriptionDialog("", "个性介绍", "确定", "取消");
                    } else {
                        startMixing();
                    }
                }
                break;
            case R.id.tv_change_bgm://换背景音
                pauseAllPlayers();
                DubDiyBgmSelectPopupWind diyBgmSelectPopupWind = new DubDiyBgmSelectPopupWind(this, diyBgm);
                // The picker returns an empty path to restore the default music, or a file path to
                // build a replacement from.
                diyBgmSelectPopupWind.setClickListener(bgmPath -> onBgmSelected(bgmPath));
                diyBgmSelectPopupWind.show(v);
                break;
        }
    }

    /**
     * An empty path sends message 1, which switches playback back to bgm.mp3 and clears diyBgm.
     * Any other path starts the background build of change_bgm.mp3 and change_bgm.pcm.
     */
    private void onBgmSelected(String bgmPath) {
        if (TextUtils.isEmpty(bgmPath)) {
            handler.sendEmptyMessage(1);//使用默认音乐
        } else {
            mixBgmWithDub(dubDetail.getFoldersPath(), bgmPath);
        }
    }

    /**
     * Runs on a pool thread and reports through message 9. It first tries to splice the chosen
     * file to the original music's length, and otherwise loops its bytes to that length; then it
     * decodes to PCM. Success ends with message 2, which switches playback; any failure sends type
     * 2, which closes the dialog and shows a toast.
     */
    public final void mixBgmWithDub(String videoPath, String bgmPath) {
        showLoadingMore(true);
        ThreadManager.normalPool.execute(new ArgsRunnable(videoPath, bgmPath) {
            @Override
            public void run(String... args) {
                // Progress values are random within fixed bands (0-4, 10-19, 35-94, then 95-99) so
                // the dialog keeps moving; they do not measure the work.
                int percent = new Random().nextInt(5);
                sendProgressMessage(percent, 1);
                String dataFolderPath = args[0];
                File bgmFile = new File(args[1]);
                // MediaPlayer.create returns null when the file cannot be opened; both players
                // exist here only to read durations and are released right after.
                MediaPlayer mediaPlayer = MediaPlayer.create(DubResultActivity.this, Uri.fromFile(bgmFile));
                if (mediaPlayer == null) {
                    LogUtil.e("获取原背景时长失败");
                    sendProgressMessage(0, 2);
                    return;
                }
                File tempBgm = new File(dubDetail.getFoldersPath() + "/bgm.mp3");
                if (!tempBgm.exists()) {
                    LogUtil.e("原背景音找不到了");
                    mediaPlayer.release();
                    sendProgressMessage(0, 2);
                    return;
                }
                MediaPlayer player = MediaPlayer.create(DubResultActivity.this, Uri.fromFile(tempBgm));
                if (player == null) {
                    LogUtil.e("获取原背景时长失败");
                    mediaPlayer.release();
                    sendProgressMessage(0, 2);
                    return;
                }
                int newBgmDuration = mediaPlayer.getDuration();
                mediaPlayer.release();
                // When the players were already released, the work stops without any message, so
                // no progress or failure reaches the dialog.
                if (bgmPlayer == null) {
                    player.release();
                    return;
                }
                int tempBgmDuration = player.getDuration();
                player.release();
                try {
                    percent = new Random().nextInt(10) + 10;
                    sendProgressMessage(percent, 1);
                    File outPut = new File(dataFolderPath + "/change_bgm.mp3");
                    // Asks the MP3 splicer for change_bgm.mp3 at the original duration, giving it
                    // both durations in milliseconds. A true result skips the byte-joining
                    // fallback below.
                    boolean spliceResult = CaoZuoMp3Utils.splicingAudio(GlobalUtil.TEMP_PATH, args[1], outPut.getAbsolutePath(), newBgmDuration, tempBgmDuration);
                    if (spliceResult) {//使用change_bgm.mp3
                        percent = new Random().nextInt(60) + 35;
                        sendProgressMessage(percent, 1);
                        File pcmOutput = new File(dataFolderPath + "/change_bgm.pcm");
                        if (pcmOutput.exists()) {
                            pcmOutput.delete();
                        }
                        // The FFmpeg decoder reports success with the exact string "Mp3toPcm
                        // Done"; any other text counts as failure.
                        String pcmResult = FFmpegApiUtil.Mp3ToPcmFromJNI(outPut.getAbsolutePath(), pcmOutput.getAbsolutePath());
                        if ("Mp3toPcm Done".equals(pcmResult)) {
                            int voice = new Random().nextInt(5);
                            sendProgressMessage(95 + voice, 1);
                            diyBgm = true;
                            handler.sendEmptyMessage(2);
                        } else {
                            sendProgressMessage(0, 2);
                        }
                        return;
                    }
                    // 拼接失败时，按原背景音时长循环拼接新背景音
                    long bgmFileSize = bgmFile.length();
                    // space is the number of whole copies that fit, and percentLength is the byte
                    // share of one more partial copy. Example: original 95000 ms, new 30000 ms,
                    // file 600000 bytes gives space 3, remainder 5000 ms, percentLength 100000
                    // bytes. A zero new duration throws ArithmeticException, which the catch below
                    // turns into a failure message.
                    int space = tempBgmDuration / newBgmDuration;
                    int remainDuration = space != 0 ? tempBgmDuration % newBgmDuration : tempBgmDuration;
                    long percentLength = (long) (remainDuration * 1.0f / newBgmDuration * bgmFileSize);
                    percent = new Random().nextInt(5) + 5;
                    sendProgressMessage(percent, 1);
                    if (outPut.exists()) {
                        outPut.delete();
                    }
                    // The flag is true only for the first write into the freshly deleted output;
                    // when the new file is longer than the original (space 0), the partial write
                    // below is the first write instead.
                    for (int i = 0; i < space; i++) {
                        FileUtil.jointAudio(bgmFile, outPut, i == 0);
                    }
                    percent = new Random().nextInt(10) + 10;
                    sendProgressMessage(percent, 1);
                    // Appends the leading percentLength bytes, so the total length is roughly
                    // proportional to the original duration.
                    FileUtil.jointAudio(bgmFile, outPut, percentLength, space == 0);
                    percent = new Random().nextInt(5) + 20;
                    sendProgressMessage(percent, 1);
                    File pcmFileOutput = new File(dataFolderPath + "/change_bgm.pcm");
                    if (pcmFileOutput.exists()) {
                        pcmFileOutput.delete();
                    }
                    if (handler == null) {
                        return;
                    }
                    // Decodes with MediaCodec first, and each progress callback bumps the dialog.
                    // If the result is not "Mp3toPcm Done", the partial PCM is deleted and the
                    // FFmpeg decoder is tried instead.
                    String decodeResult = MediaCodecUtils.mediaFormatToPCM(outPut.getAbsolutePath(), pcmFileOutput.getAbsolutePath(), progress -> onDecodeProgress(progress));
                    if ("Mp3toPcm Done".equals(decodeResult)) {
                        int voice = new Random().nextInt(5);
                        sendProgressMessage(95 + voice, 1);
                        diyBgm = true;
                        handler.sendEmptyMessage(2);
                    } else {
                        if (pcmFileOutput.exists()) {
                            pcmFileOutput.delete();
                        }
                        String jniResult = FFmpegApiUtil.Mp3ToPcmFromJNI(outPut.getAbsolutePath(), pcmFileOutput.getAbsolutePath());
                        if ("Mp3toPcm Done".equals(jniResult)) {
                            int voice = new Random().nextInt(5);
                            sendProgressMessage(95 + voice, 1);
                            diyBgm = true;
                            handler.sendEmptyMessage(2);
                        } else {
                            sendProgressMessage(0, 2);
                        }
                    }
                } catch (IOException e) {
                    LogUtil.e("拼接文件异常:" + e.toString());
                    e.printStackTrace();
                    sendProgressMessage(0, 2);
                } catch (Exception e) {
                    LogUtil.e("拼接文件异常:" + e.toString());
                    sendProgressMessage(0, 2);
                }
            }

            // Ignores the reported value and sends type 3, which adds 1 to the dialog's progress
            // on each callback.
            private void onDecodeProgress(int progress) {
                sendProgressMessage(1, 3);
            }
        });
    }

    /**
     * Packs the percent into arg1 and the kind into arg2 of message 9: 1 sets the progress, 3 adds
     * to it, and anything else is treated as failure.
     */
    public final void sendProgressMessage(int percent, int msgType) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(9, percent, msgType));
    }

    /**
     * Runs on the thread that created the activity, so worker threads and HTTP callbacks post here
     * to touch views. Message codes: 1 and 2 switch the music, 4 and 10 carry HTTP results, 7
     * starts MP3 conversion, 8 starts upload, 9 reports progress, 20 refreshes subtitles.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-enables submit only when the message carries an object.
                case 0:
                    if (msg.obj != null) {
                        submitButton.setEnabled(true);
                    }
                    break;
                case 1://恢复默认背景音
                    dubDetail.setDiyBgm(false);
                    diyBgm = false;
                    // Reinitializes the music player with bgm.mp3; its prepared callback then
                    // restarts every track from the beginning.
                    switchBgm(dubDetail.getFoldersPath() + "/bgm.mp3");
                    break;
                case 2://背景音替换成功
                    setLoadProgress(100);
                    dubDetail.setDiyBgm(true);
                    diyBgm = true;
                    switchBgm(dubDetail.getFoldersPath() + "/change_bgm.mp3");
                    showLoadingMore(false);
                    break;
                case 4://提交参加配音任务
                    dismissLoadingMore();
                    // msg.obj holds the raw response body that HttpUtil delivers for request code
                    // 4.
                    onTaskSubmitResult(msg.obj.toString());
                    break;
                case 5://批量文件上传
                    LogUtil.i("批量上传文件:" + msg.obj.toString());
                    break;
                case 7://开始将混合音频转为mp3
                    // Sent by MixAudioTask right after the PCM mix for the types that also upload
                    // an MP3; the conversion then runs in parallel with AAC encoding and muxing.
                    startConvertThread();
                    break;
                // Sent once by convertPcmToMp3 and once by onPostExecute; only the message that
                // finds both flags true uploads.
                case 8://上传文件到服务器
                    if (mp3Ready && mixReady) {
                        // Both flags may be set before the first message 8 is handled; clearing
                        // one keeps the second message from uploading again.
                        mp3Ready = false;
                        submitButton.setEnabled(false);
                        checkUploadType();
                    }
                    break;
                case 9://显示替换背景音进度
                    int percent = msg.arg1;
                    int type = msg.arg2;
                    if (type == 1) {
                        // Type 1 sets an absolute percent, and type 3 adds to the current one.
                        // Every other type closes the dialog and tells the user the original music
                        // was kept.
                        setLoadProgress(percent);
                    } else if (type == 3) {
                        if (loadProgressDialog != null) {
                            loadProgressDialog.addProgress(percent);
                        }
                    } else {
                        showLoadingMore(false);
                        ToastUtil.show(DubResultActivity.this, "替换失败，已切换回原来的背景!");
                    }
                    break;
                case 10://配音参赛
                    onCompetitionResult(msg.obj.toString());
                    break;
                // Refresh chain: each updateSubtitle while playing queues another 20 after 250 ms.
                // Starting at retryCount 1, the messages at 250, 500 and 750 ms refresh (count 2,
                // 3, 4), and the one at 1000 ms finds 4, resets to 1 and stops. With the
                // one-second progress tick this gives about four refreshes a second.
                case 20:
                    if (subtitles == null) {
                        return;
                    }
                    if (retryCount <= 3) {
                        retryCount += 1;
                        updateSubtitle();
                    } else {
                        retryCount = 1;
                    }
                    break;

            }
        }
    };

    public final void setVolumeListeners() {
        dubVolumeView.setOnVolumeChangedListener((currVol, currIndex, length) -> onDubVolumeChanged(currVol, currIndex, length));
        bgmVolumeView.setOnVolumeChangedListener((currVol, currIndex, length) -> onBgmVolumeChanged(currVol, currIndex, length));
    }

    private void onDubVolumeChanged(float currVol, int currIndex, int length) {
        setDubVolume(currVol);
    }

    /**
     * Sets the gain on the dub track only, index 1; it does nothing before the players exist or
     * after release.
     */
    public final void setDubVolume(float vol) {
        if (bgmPlayers != null && !bgmPlayers.isEmpty()) {
            bgmPlayers.get(1).setVolume(vol);
        }
    }

    private void onBgmVolumeChanged(float currVol, int currIndex, int length) {
        setBgmVolume(currVol);
    }

    /**
     * Sets the gain on the music track, index 0; MixAudioTask later reads the slider position, not
     * this player value.
     */
    public final void setBgmVolume(float vol) {
        if (bgmPlayers != null && !bgmPlayers.isEmpty()) {
            bgmPlayers.get(0).setVolume(vol);
        }
    }

    /**
     * Mutes the video's own sound, since its audio comes from the two separate tracks, and starts
     * both at half volume to match the sliders' neutral midpoint.
     */
    private void onVideoPrepared() {
        videoPlayer.setVol(0);
        if (bgmPlayers == null) return;
        for (int i = 0; i < bgmPlayers.size(); i++) {
            bgmPlayers.get(i).start();
            bgmPlayers.get(i).setVolume(0.5f);
        }
    }

    /**
     * Progress and maximum are both in milliseconds of video time, the same unit the seek listener
     * passes to seekTo.
     */
    private void onBufferingUpdate(IMediaPlayer mp, int percent) {
        progressBar.setProgress((int) mp.getCurrentPosition());
        progressBar.setMax((int) mp.getDuration());
        progressBar.setSecondaryProgress(percent);
    }

    /**
     * Loops the preview: the video and both audio tracks return to 0 and restart together so they
     * stay aligned.
     */
    private void onPlaybackComplete(IMediaPlayer mp) {
        LogUtil.i("播放完毕:");
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        for (int i = 0; i < bgmPlayers.size(); i++) {
            bgmPlayers.get(i).seekTo(0);
            bgmPlayers.get(i).start();
        }
        if (hasSubtitles) {
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap toggles the controls, and showing them restarts the three-second countdown. Returning
     * false leaves the event unconsumed.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controlBar.getVisibility() == View.GONE) {
                controlBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                startCountdown();
            } else if (controlBar.getVisibility() == View.VISIBLE) {
                controlBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * 播放器回调与进度条拖动监听
     */
    public final void initVideoListeners() {
        videoPlayer.setOnMediaPrepareFinishListener(() -> onVideoPrepared());

        // Only the prepared listener is set when the inner player is missing; buffering,
        // completion, seek, progress and touch handling are then never wired.
        mediaPlayer = videoPlayer.getMediaPlayer();
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> onBufferingUpdate(mp, percent));

        mediaPlayer.setOnCompletionListener((mp -> onPlaybackComplete(mp)));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int dest;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Since the bar's maximum is the duration, progress is a
                // millisecond position, and the video and both tracks seek there. The controls
                // stay up three more seconds.
                if (mediaPlayer != null && fromUser) {
                    seeking = true;
                    long videoDuration = mediaPlayer.getDuration();
                    dest = (int) (videoDuration * ((long) progress) / seekBar.getMax());
                    mediaPlayer.seekTo(progress);
                    for (int i = 0; i < bgmPlayers.size(); i++) {
                        bgmPlayers.get(i).seekTo(progress);
                    }
                    startCountdown();
                    seeking = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts the one-second progress loop, which also drives the subtitle refresh.
        startProgressUpdates();
        surfaceView.setOnTouchListener((v, event) -> onVideoTouch(v, event));
    }

    /**
     * Does nothing unless subtitles exist and the video is playing. It queues the next refresh
     * before the lookup, so the 250 ms chain keeps running even when the text does not change.
     */
    public final void updateSubtitle() {
        if (handler == null) {
            return;
        }
        if (!hasSubtitles) {
            return;
        }
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }
        handler.sendEmptyMessageDelayed(20, 250);
        long currPos = mediaPlayer.getCurrentPosition();
        // Fast path: the position still lies within the current entry, so no search is needed.
        if (currentSubtitle.getB() <= currPos && currPos <= currentSubtitle.getE()) {
            subtitleText.setText(currentSubtitle.getC());
            return;
        }
        // -1 clears the text. A result equal to the current index means the position is before
        // that entry's start, so the text is cleared until it begins. A new index moves the
        // current entry without updating the text, which the next refresh shows.
        int newIndex = findSubtitleIndex(currPos);
        if (newIndex == -1) {
            subtitleText.setText("");
        } else if (newIndex == currentSubtitle.getPosition()) {
            if (currentSubtitle.getB() <= currPos)
                subtitleText.setText(currentSubtitle.getC());
            else
                subtitleText.setText("");
        } else {
            DiySubTitle subTitle = subtitles.get(newIndex);
            currentSubtitle.setAllData(subTitle.getB(), subTitle.getE(), subTitle.getC().replaceAll("<br>", "\n"), newIndex);
        }
    }

    /**
     * Returns the index of the entry containing currPos, or else the next entry that starts after
     * it. It checks the current entry, then the middle one, then scans only the half where currPos
     * lies. Example with [0-1000], [2000-3000], [4000-5000], [6000-7000]: middle is 2, and 1500 is
     * before 4000, so the scan tries 0 and then returns 1 because 1500 < 2000.
     */
    public final int findSubtitleIndex(long currPos) {
        if (currentSubtitle.getB() <= currPos && currPos <= currentSubtitle.getE()) {
            return currentSubtitle.getPosition();
        }
        int length = subtitles.size();
        // With one entry the answer is always 0, whatever the position; updateSubtitle then
        // compares start and end itself.
        if (length == 1) {
            return 0;
        }
        int middle = length / 2;
        if (subtitles.get(middle).getB() <= currPos && currPos <= subtitles.get(middle).getE()) {
            return middle;
        }
        if (currPos < subtitles.get(middle).getB()) {
            for (int i = 0; i < middle; i++) {
                int b = subtitles.get(i).getB();
                int e = subtitles.get(i).getE();
                if (currPos < b || (b <= currPos && currPos <= e)) {
                    return i;
                }
            }
        } else {
            for (int i = middle; i < length; i++) {
                int b = subtitles.get(i).getB();
                int e = subtitles.get(i).getE();
                if (currPos < b || (b <= currPos && currPos <= e)) {
                    return i;
                }
            }
        }
        // Reached when the scanned half holds no entry at or after currPos, for example past the
        // last subtitle.
        return -1;
    }

    /**
     * 每秒更新播放进度
     */
    public final void startProgressUpdates() {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once the activity is destroyed, so the loop lasts no longer
                // than the players; while a drag is seeking it keeps polling but skips the update.
                if (destroyed || mediaPlayer == null) {
                    return;
                }
                if (!seeking) {
                    long position = mediaPlayer.getCurrentPosition();
                    progressBar.setMax((int) mediaPlayer.getDuration());
                    progressBar.setProgress((int) position);
                    durationText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
                    currentTimeText.setText(DateUtil.secondsformatTime(position));
                    updateSubtitle();
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * 准备提交
     */
    public final void checkUploadType() {
        showUploadDialog();
        locationManager = new MyLocationManager(this, true, flag -> uploadByType(flag));
        locationManager.checkUploadType();
    }

    /**
     * Types 1-4 upload several files and submit through uploadAndSubmit; types 0, 7, 8 and 9
     * upload the single video and submit through submitVideo. Other types start no upload.
     */
    private void uploadByType(boolean flag) {
        if(dubDetail.getDubType() == 1
                || dubDetail.getDubType() == 2
                || dubDetail.getDubType() == 3
                || dubDetail.getDubType() == 4) {
            uploadMultipleFiles(flag);
        } else if(dubDetail.getDubType() == 0
                || dubDetail.getDubType() == 7
                || dubDetail.getDubType() == 8
                || dubDetail.getDubType() == 9) {
            uploadSingleFile(flag);
        }
    }

    /**
     * Uploads only the result video. The URL from the single-file success callback becomes
     * filePath in submitVideo, while the list callback does nothing.
     */
    public final void uploadSingleFile(boolean flag) {
        File file = new File(dubDetail.getResultVideoPath());
        FileUploadManager fileUploadManager = new FileUploadManager(file, flag, new UploadCallback() {

            @Override
            public void onProgress(int progress, long transLen, long totalLen) {
                mixDialogBuilder.setProgress(progress + "%");
            }

            @Override
            public void onSuccess(List<UploadFileInfo> uploadFileInfos) {

            }

            @Override
            public void onSuccess(String fileKey, String fileUrl) {
                submitVideo(fileUrl);
            }

            @Override
            public void onFail() {
                dismissMixDialog();
                submitFailed = true;
                submitButton.setEnabled(true);
                ToastUtil.show("配音保存失败，请重试!");
            }
        });
        fileUploadManager.upload();
    }

    /**
     * Skips the upload and closes the dialog if the activity is finishing or destroyed. The list
     * is named "video" and "music", the labels uploadAndSubmit maps to request fields.
     */
    public final void uploadMultipleFiles(boolean flag) {
        if (isFinishing() || isDestroyed()) {
            dismissMixDialog();
            return;
        }
        List<UploadFileInfo> FILE_LIST = new ArrayList<>();
        UploadFileInfo videoFileInfo = new UploadFileInfo();
        videoFileInfo.setFileName("video");
        videoFileInfo.setFilePath(dubDetail.getResultVideoPath());
        FILE_LIST.add(videoFileInfo);
        // Every type but 3 also sends the bgm_aac.mp3 written by convertPcmToMp3, which is why
        // those types wait for mp3Ready.
        if (dubDetail.getDubType() != 3) {
            UploadFileInfo bgmFileInfo = new UploadFileInfo();
            bgmFileInfo.setFileName("music");
            bgmFileInfo.setFilePath(dubDetail.getFoldersPath() + "/bgm_aac.mp3");
            FILE_LIST.add(bgmFileInfo);
        }
        FileUploadManager fileUploadManager = new FileUploadManager(FILE_LIST, flag, new UploadCallback() {
            @Override
            public void onProgress(int progress, long transLen, long totalLen) {
                mixDialogBuilder.setProgress(progress + "%");
            }

            @Override
            public void onSuccess(List<UploadFileInfo> uploadFileInfos) {
                uploadAndSubmit(uploadFileInfos);
            }

            @Override
            public void onSuccess(String fileKey, String fileUrl) {

            }

            @Override
            public void onFail() {
                dismissMixDialog();
                submitFailed = true;
                ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                submitButton.setEnabled(true);
            }
        });
        fileUploadManager.upload();
    }

    /**
     * Removes the draft record and its folder. Type 1 folders carry the "_combine" suffix, and
     * callers pass 1 for dub types 1 and 2.
     */
    public final void deleteDraft(int type) {
        DraftDao.getInstance(getApplicationContext()).deleteDraft(dubDetail.getVideoId(), String.valueOf(type));
        //删除草稿文件夹
        File drafts = new File(GlobalUtil.DRAFTS_BOX_PATH + dubDetail.getVideoId() + (type == 1 ? "_combine" : ""));
        if (drafts.exists()) {
            FileUtil.deleteDirs(drafts);
        }
    }

    /**
     * The response comes back as message 10 and is handled by onCompetitionResult; any exception
     * while building the request is only printed.
     */
    public final void submitToCompetition(String videoPath) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("dubId", videoPath);
            apiResponse.put("competitionId", dubDetail.getCompetitionId());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubapp.example/api/app/competition/dub/submitDub", handler, 10, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response comes back as message 4 to onTaskSubmitResult; on an exception the button is
     * re-enabled and the waiting dialog closed.
     */
    public final void submitDubToServer(String videoPath) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("groupId", groupId);
            apiResponse.put("matchId", matchId);
            apiResponse.put("dubId", videoPath);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubapp.example/api/app/group/insertUserCompleteTask", handler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            submitButton.setEnabled(true);
            dismissLoadingMore();
        }
    }

    /**
     * Success posts the finish and competition events and closes the page; a login error shows the
     * login popup; other errors show the server message and re-enable submit.
     */
    public final void onCompetitionResult(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            ToastUtil.showToast("配音大赛作品提交成功!");
            EventBus.getDefault().post(new DubFinishEvent());
            EventBus.getDefault().post(new DubCompetitionEvent(0));
            finish();
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(submitButton);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
            submitButton.setEnabled(true);
        }
    }

    /**
     * Whatever the outcome, the finish event is posted and the page closes; only the toast
     * differs, and a login error also shows the login popup.
     */
    public final void onTaskSubmitResult(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            ToastUtil.show(this, "恭喜您成功完成该配音任务~");
            EventBus.getDefault().post(new UpdateGroupTaskEvent());
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(apiResponse.getCode())) {
            ToastUtil.show(this, R.string.login_err_msg_token);
            new LoginPopupWindow(this).show(submitButton);
        } else {
            ToastUtil.show(this, "提交失败，请手动到任务列表提交作品完成任务!");
        }
        EventBus.getDefault().post(new DubFinishEvent());
        finish();
    }

    /**
     * Registers the uploaded video with the server. The remark is sent as an empty string when
     * unset, and infoId only when present; failures set submitFailed so the next tap retries the
     * upload.
     */
    public final void submitVideo(String videoPath) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId", dubDetail.getVideoId());
            if (!TextUtils.isEmpty(dubDetail.getInfoId())) {
                apiResponse.put("infoId", dubDetail.getInfoId());
            }
            apiResponse.put("remark", TextUtils.isEmpty(remark) ? "" : remark);
            apiResponse.put("filePath", videoPath);
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubapp.example/api/app/vshow/v2/dubSubmit", getRequestTag(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    dismissMixDialog();
                    submitFailed = true;
                    submitButton.setEnabled(true);
                    ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.i(response);
                    dismissMixDialog();
                    ApiResponse apiResponse = new ApiResponse(response);
                    // "0000" is the success code here, compared directly rather than through
                    // ApiResponse.CODE_SUCCESS.
                    if ("0000".equals(apiResponse.getCode())) {
                        submitFailed = false;
                        if (dubDetail.isDrafts()) {
                            deleteDraft(dubDetail.getDubType() == 1 || dubDetail.getDubType() == 2 ? 1 : 0);
                        }
                        //复制资源到分享文件夹
                        String targetDest = GlobalUtil.TEMP_PATH + "share_dy_video.mp4";
                        // The result path changes to the shared copy only if the copy succeeded,
                        // so the share page always gets a file that exists.
                        boolean copySuccess = FileCopyUtil.copyFile(dubDetail.getResultVideoPath(), targetDest);
                        if (copySuccess) {
                            dubDetail.setResultVideoPath(targetDest);
                        }
                        EventBus.getDefault().post(new DubFinishEvent());
                        String infoId = apiResponse.get("dubId") == null ? "" : apiResponse.get("dubId").toString();
                        String time_path = apiResponse.get("videoPath") == null ? "" : apiResponse.get("videoPath").toString();
                        // Without a group the work either enters the competition (type 7) or goes
                        // to the share page. With a group, the user must confirm using it for the
                        // group task.
                        if (groupId == null) {
                            if (dubDetail.getDubType() == 7) {
                                submitToCompetition(infoId);
                            } else {
                                // Types 8 and 9 are passed to the share page as type 0.
                                if(dubDetail.getDubType() == 8 || dubDetail.getDubType() == 9) {
                                    dubDetail.setDubType(0);
                                }
                                dubDetail.setVideoPath(time_path);
                                startActivity(DubShareActivity.createIntent(DubResultActivity.this, dubDetail, infoId));
                                finish();
                            }
                        } else {
                            showConfirmDialog("确认提示", "确定将此作品用于完成群任务？", "是的", "取消", infoId);
                        }
                    } else {
                        ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                        submitButton.setEnabled(true);
                        submitFailed = true;
                    }
                }

                @Override
                public void onCancel(Call call, int id) {
                    dismissMixDialog();
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
            submitButton.setEnabled(true);
            dismissMixDialog();
        }
    }

    /**
     * Type 1 uses the layout with a disclaimer checkbox, which also sets pushFlag. Confirming
     * stores the remark, disables submit and starts mixing; cancelling only closes the dialog.
     */
    public final void showRemarkDialog(String title, String msg, String positiveButtonText, String negativeButtonText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        EditText editText;
        CheckBox checkBox = null;
        View view;
        if (dubDetail.getDubType() == 1) {
            view = View.inflate(this, R.layout.view_dub_report2, null);
            checkBox = view.findViewById(R.id.array_disclaim);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            view = View.inflate(this, R.layout.view_dub_report, null);
        }
        editText = view.findViewById(R.id.tv_remark);
        editText.setHint("说点什么吧~");
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        builder.setExtendView(view);
        // Copied into an effectively final local so the lambda can read it; it stays null for type
        // 2.
        CheckBox finalCheckBox = checkBox;
        builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
            hideKeyboard(editText);
            remark = editText.getText().toString();
            if (dubDetail.getDubType() == 1 && finalCheckBox != null) {
                pushFlag = finalCheckBox.isChecked() ? 0 : 1;
            }
            submitButton.setEnabled(false);
            startMixing();
            dialog.dismiss();
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeButtonText,
                (dialog, which) -> dialog.dismiss());
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only asks to hide the keyboard while the input method is active.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same flow as the remark dialog, without the checkbox, with input capped at 500 characters by
     * the length filter.
     */
    public final void showDescriptionDialog(String title, String msg, String positiveButtonText, String negativeButtonText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        View view = View.inflate(this, R.layout.view_dub_report4, null);
        EditText editText = view.findViewById(R.id.tv_remark);
        editText.setHint("关于作品，说点什么呗～");
        editText.setFocusableInTouchMode(true);
        InputFilter[] filters = {new InputFilter.LengthFilter(500)};
        editText.setFilters(filters);
        builder.setExtendView(view);
        builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
            dialog.dismiss();
            hideKeyboard(editText);
            remark = editText.getText().toString();
            startMixing();
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeButtonText,
                (dialog, which) -> dialog.dismiss());
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps the uploaded access URLs back by label and builds the request from the dub type. An
     * empty or null list is treated as an upload failure.
     */
    public final void uploadAndSubmit(List<UploadFileInfo> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            dismissMixDialog();
            ToastUtil.show(this, "上传失败，请重试~");
            submitButton.setEnabled(true);
            submitFailed = true;
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            for (int i = 0; i < fileList.size(); i++) {
                UploadFileInfo fileInfo = fileList.get(i);
                String label = fileInfo.getFileName();
                if ("video".equals(label)) {
                    apiResponse.put("videoFilePath", fileInfo.getAccessUrl());
                } else if ("music".equals(label)) {
                    apiResponse.put("bgmFilePath", fileInfo.getAccessUrl());
                }
            }
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("videoId", dubDetail.getVideoId());
            apiResponse.put("ruleId", dubDetail.getRuleId());
            apiResponse.put("remark", TextUtils.isEmpty((remark)) ? "" : remark);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(dubDetail.getInfoId())) {
                apiResponse.put("infoId", dubDetail.getInfoId());
            }
            if (dubDetail.getDubType() == 1) {
                apiResponse.put("joinType", "1");
                apiResponse.put("pushIden", pushFlag);
                apiResponse.putList(new ArrayList<>());
            } else if (dubDetail.getDubType() == 2) {
                apiResponse.put("joinType", "0");
                List<Map<String, Object>> list = new ArrayList<>();
                // The partner maps are rebuilt to hold only userId and ruleId as ints; string2int
                // parses their string form, and a missing key throws into the catch below.
                if (dubDetail.getRuleInfo1() != null) {
                    Map<String, Object> map = dubDetail.getRuleInfo1();
                    int userId = DensityUtil.string2int(map.get("userId").toString());
                    int ruleId = DensityUtil.string2int(map.get("ruleId").toString());
                    map.clear();
                    map.put("userId", userId);
                    map.put("ruleId", ruleId);
                    list.add(map);
                }
                if (dubDetail.getRuleInfo2() != null) {
                    Map<String, Object> map = dubDetail.getRuleInfo2();
                    int userId = DensityUtil.string2int(map.get("userId").toString());
                    int ruleId = DensityUtil.string2int(map.get("ruleId").toString());
                    map.clear();
                    map.put("userId", userId);
                    map.put("ruleId", ruleId);
                    list.add(map);
                }
                apiResponse.putList(list);
            } else if (dubDetail.getDubType() == 3) {//发起v秀
                apiResponse.put("sponsorId", dubDetail.getSponsorId());
            } else if (dubDetail.getDubType() == 4) {//参与v秀
                apiResponse.put("sponsorId", dubDetail.getSponsorId());
                apiResponse.put("joinId", dubDetail.getJoinId());
            } else {
                apiResponse.put("joinType", "0");
            }
            // Every type but 1 sends pushIden as the string "0"; type 1 sends the int pushFlag.
            if (dubDetail.getDubType() != 1) {
                apiResponse.put("pushIden", "0");
            }
            String url;
            // Types 3 and 4 post to one endpoint and all other types to another. Success deletes
            // any draft and opens the share page with the returned dubId.
            if (dubDetail.getDubType() == 3 || dubDetail.getDubType() == 4) {
                url = "https://api.dubapp.example/api/app/vshowJoin/dubJoinSubmit";
            } else {
                url = "https://api.dubapp.example/api/app/vshowJoin/dubSponsor";
            }
            HttpUtil.sendPostEncode(apiResponse.build(), url, getRequestTag(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    dismissMixDialog();
                    submitFailed = true;
                    submitButton.setEnabled(true);
                    ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                }

                @Override
                public void onResponse(String response, int id) {
                    dismissMixDialog();
                    LogUtil.i("合配发起结果:" + response);
                    ApiResponse apiResponse = new ApiResponse(response);
                    if ("0000".equals(apiResponse.getCode())) {
                        if (dubDetail.isDrafts()) {
                            deleteDraft(
                                    dubDetail.getDubType() == 1 || dubDetail.getDubType() == 2 ? 1 : 0);
                        }
                        submitFailed = false;
                        String infoId = apiResponse.get("dubId") == null ? "" : apiResponse.get("dubId").toString();
                        EventBus.getDefault().post(new DubFinishEvent());
                        startActivity(DubShareActivity.createIntent(DubResultActivity.this, dubDetail, infoId));
                        finish();
                    } else if (ApiResponse.CODE_NEED_LOGIN.equals(apiResponse.getCode())) {
                        ToastUtil.showToast(R.string.login_err_msg_token);
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(DubResultActivity.this);
                        loginPopupWindow.show(submitButton);
                    } else {
                        ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                        submitButton.setEnabled(true);
                        submitFailed = true;
                    }
                }

                @Override
                public void onCancel(Call call, int id) {
                    dismissMixDialog();
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
            submitButton.setEnabled(true);
        }
    }

    /**
     * Resets the count to three seconds on every call, but starts the worker thread only once. The
     * thread decrements every second and hides the controls only at exactly 0, so it keeps
     * counting below zero until the next reset.
     */
    public final void startCountdown() {
        synchronized (this) {
            countdown = 3;
        }
        if (countdownThread == null) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    // Loops until releasePlayers sets destroyed; an interrupt is printed and the
                    // loop continues.
                    while (!destroyed) {
                        try {
                            sleep(1000);
                            boolean hide;
                            synchronized (DubResultActivity.this) {
                                countdown--;
                                hide = countdown == 0;
                            }
                            if (hide) {
                                runOnUiThread(() -> hideControls());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                private void hideControls() {
                    controlBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
            };
            countdownThread.start();
        }
    }

    /**
     * Reads both slider positions and the shared maximum now, so later slider moves do not affect
     * a mix already running.
     */
    public final void startMixing() {
        pauseAllPlayers();
        String filePath = dubDetail.getFoldersPath();
        int bgmVolume = bgmVolumeView.getProgress();
        int dubVolume = dubVolumeView.getProgress();
        int maxVolume = bgmVolumeView.getMaxVol();
        new MixAudioTask(bgmVolume, dubVolume, maxVolume).execute(filePath);
    }

    /**
     * Pausing also restores the saved system media volume; with no video player yet, only that
     * restore runs.
     */
    public final void pauseAllPlayers() {
        if (videoPlayer != null) {
            if (videoPlayer.getMediaPlayer() != null) {
                videoPlayer.pause();
                playButton.setImageResource(R.mipmap.video_play);
            }
            if (bgmPlayers != null) {
                for (int i = 0; i < bgmPlayers.size(); i++) {
                    bgmPlayers.get(i).pause();
                }
            }
        }
        adjustSystemVolume(-1);
    }

    /**
     * Restarts from the current positions, unlike resumeAllPlayers, which rewinds every track to
     * 0.
     */
    public final void resumeAllPlayersManual() {
        if (videoPlayer != null) {
            if (videoPlayer.getMediaPlayer() != null) {
                videoPlayer.start();
                playButton.setImageResource(R.mipmap.video_pause);
            }
            if (bgmPlayers != null) {
                for (int i = 0; i < bgmPlayers.size(); i++) {
                    bgmPlayers.get(i).start();
                }
            }
        }
    }

    /**
     * Called when a newly loaded music file is prepared. Every track rewinds to 0, and the music
     * player takes the slider's current volume so a music switch keeps the chosen level.
     */
    private void resumeAllPlayers() {
        for (int i = 0; i < bgmPlayers.size(); i++) {
            bgmPlayers.get(i).seekTo(0);
            bgmPlayers.get(i).start();
        }
        bgmPlayer.setVolume(bgmVolumeView.getCurrVol());
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        if (hasSubtitles) {
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the old prepared callback before stopping so it cannot fire during the swap. The
     * UpdateDubBgmState event is posted even when no player exists.
     */
    public final void switchBgm(String bgmPath) {
        if (bgmPlayer != null) {
            bgmPlayer.setOnPlayPrepared(null);
            bgmPlayer.stop();
            bgmPlayer.initMediaPlayer(bgmPath);
            bgmPlayer.setOnPlayPrepared(() -> resumeAllPlayers());
            playButton.setImageResource(R.mipmap.video_pause);
        }
        EventBus.getDefault().post(new UpdateDubBgmState(diyBgm));
    }

    /**
     * Landscape makes the container fill the screen; portrait restores full width and a height of
     * 180 dp.
     */
    public final void toggleFullscreen() {
        if (!fullscreen) {
            // 切换到全屏模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            // 设置视频容器为全屏
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            videoContainer.setLayoutParams(layoutParams);
            fullscreenButton.setImageResource(R.mipmap.full_screen_exit);
            fullscreen = true;
        } else {
            // 退出全屏模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            // 设置视频容器为原始大小和位置
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 180)
            );
            videoContainer.setLayoutParams(layoutParams);
            fullscreenButton.setImageResource(R.mipmap.full_screen);
            fullscreen = false;
        }
    }

    /**
     * 调整系统媒体音量
     *
     * @param direct 小于等于0时，复原音量
     */
    public void adjustSystemVolume(int direct) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) {
            return;
        }
        //当前媒体音量
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //获取媒体音量最大值
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (savedVolume == -1) {//保存恢复音量
            savedVolume = streamVolume;
        }
        LogUtil.e("streamVolume:" + streamVolume + " ,streamMaxVolume:" + streamMaxVolume);
        // Raising only happens for a non-zero volume below half of the maximum, to the saved value
        // plus 20% of the maximum. Example: maximum 15, current 5 gives 5 < 7 and adds (int)3.0,
        // so the volume becomes 8. A direct of 0 or less restores the saved value.
        if (direct > 0) {
            if (streamVolume < streamMaxVolume / 2) {
                if (streamVolume != 0) {
                    int newVol = (int) (streamMaxVolume * 0.2);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume + newVol, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also restores the saved system volume when the page leaves the foreground.
        pauseAllPlayers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // May raise the media volume each time the page returns; the first call captures the level
        // to restore.
        adjustSystemVolume(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog, stops the players and the loops, removes queued messages and the
        // location manager, then deletes the temporary dub track.
        dismissMixDialog();
        releasePlayers();
        if (handler != null) {
            handler.removeMessages(20);
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null) {
            locationManager.onDestroy();
        }
        deleteTempBgm();
        System.gc();
    }

    /**
     * bgm.aac is the dub track that bgmPlayers index 1 plays, so it is removed only when the page
     * is destroyed.
     */
    public final void deleteTempBgm() {
        String aacFilePath = dubDetail.getFoldersPath() + "/bgm.aac";
        File aacFile = new File(aacFilePath);
        if (aacFile.exists() && aacFile.isFile()) {
            aacFile.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back returns to portrait instead of leaving the page.
        if (fullscreen) {
            toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Mixes the dub and music PCM at the chosen gains, encodes AAC and muxes it with video.mp4
     * into the result video path, reporting progress to the mix dialog. It returns a status string
     * that onPostExecute maps to the next step or an error message.
     */
    public class MixAudioTask extends AsyncTask<String, Integer, String> {
        public int bgmVolume;
        public int dubVolume;
        public int maxVolume;

        public MixAudioTask(int bgmVolume, int dubVolume, int maxVolume) {
            this.bgmVolume = bgmVolume;
            this.dubVolume = dubVolume;
            this.maxVolume = maxVolume;
        }

        /**
         * Creates the shared mix dialog on first use, also used by showUploadDialog, and resets
         * its text and progress each run.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mixDialogBuilder == null) {
                mixDialogBuilder = new DubMixLoadingDialog.Builder(DubResultActivity.this);
                mixDialogBuilder.setProgress("0%");
                mixDialog = mixDialogBuilder.create();
                mixDialog.setWindowAnimations(R.style.DialogBottStyle);
                mixDialog.setOnDismissListener(dialog -> {
                    mixDialogBuilder.cancelScroll();
                        });
            }
            mixDialogBuilder.setText("合成中：");
            mixDialogBuilder.setProgress("0%");
            mixDialogBuilder.startScroll();
            toggleMixDialog(true);
        }

        @Override
        public String doInBackground(String... s) {
            String dataFolderPath = s[0];
            String bgmPcmPath = diyBgm ? dataFolderPath + "/change_bgm.pcm" : dataFolderPath + "/bgm.pcm";
            String bgmAdjustPcmPath = dataFolderPath + "/bgm_adjust.pcm";
            Random random = new Random();
            int percent = random.nextInt(5);
            publishProgress(percent);
            LogUtil.i("bgmVol:" + bgmVolume + ";maxVol:" + maxVolume);
            // The slider midpoint means unchanged. Otherwise the gain is twice the slider ratio:
            // with maximum 100, 75 gives 1.5 and 25 gives 0.5.
            if (bgmVolume != maxVolume / 2) {//调节bgm音量
                if (!FileUtil.deleteFileAndCreateFile(bgmAdjustPcmPath)) {
                    return "fail";
                }
                bgmAdjusted = true;
                percent = random.nextInt(5) + 5;
                publishProgress(percent);
                float bgmAdjustVol = computeVolumeRatio(bgmVolume, maxVolume) * 2;
                LogUtil.i("bgmAdjustVol:" + bgmAdjustVol + ";bgmVol:" + bgmVolume + ";maxVol:" + maxVolume);
                String resultMessage = FFmpegApiUtil.PcmAdjustVolFromJNI(bgmPcmPath, bgmAdjustPcmPath, bgmAdjustVol);
                if (!"ok".equals(resultMessage)) {
                    return "fail";
                }
            }
            percent = random.nextInt(8) + 11;
            publishProgress(percent);
            String BGM_TEMP_FILE_NAME = dataFolderPath + "/bgm_copy.pcm";
            String DUB_TEMP_FILE_NAME = dataFolderPath + "/dub_adjust.pcm";
            // The dub gain is applied to bgm_copy.pcm and written to dub_adjust.pcm; both files
            // live in the entity's folder.
            if (dubVolume != maxVolume / 2) {//调节配音音量
                if (!FileUtil.deleteFileAndCreateFile(DUB_TEMP_FILE_NAME)) {
                    return "fail";
                }
                dubAdjusted = true;
                percent = random.nextInt(10) + 19;
                publishProgress(percent);
                float dubAdjustVol = computeVolumeRatio(dubVolume, maxVolume) * 2;
                String resultMessage = FFmpegApiUtil.PcmAdjustVolFromJNI(BGM_TEMP_FILE_NAME, DUB_TEMP_FILE_NAME, dubAdjustVol);
                if (!"ok".equals(resultMessage)) {
                    return "fail";
                }
            }
            percent = random.nextInt(20) + 30;
            publishProgress(percent);
            String OUTPUT_PCM_NAME = dataFolderPath + "/dub_mix.pcm";
            if (!FileUtil.deleteFileAndCreateFile(OUTPUT_PCM_NAME)) {
                return "fail";
            }
            // The music input is the adjusted or the original PCM, and the dub input
            // dub_adjust.pcm or bgm_copy.pcm, chosen by the adjusted flags. Success is the exact
            // string "pcm_mix Done".
            String pcmMixResult = FFmpegApiUtil.pcmixFromJNI(bgmAdjusted ? bgmAdjustPcmPath : bgmPcmPath, dubAdjusted ? DUB_TEMP_FILE_NAME : BGM_TEMP_FILE_NAME, OUTPUT_PCM_NAME, 0);
            percent = random.nextInt(15) + 51;
            publishProgress(percent);
            if ("pcm_mix Done".equals(pcmMixResult)) {
                // Types 0, 3, 7, 8 and 9 upload no MP3, so only the others start the parallel
                // conversion.
                if (dubDetail.getDubType() != 0
                        && dubDetail.getDubType() != 7
                        && dubDetail.getDubType() != 8
                        && dubDetail.getDubType() != 9
                        && dubDetail.getDubType() != 3
                        && handler != null) {
                    handler.sendEmptyMessage(7);
                }
                String OUTPUT_MP3_NAME = dataFolderPath + "/bgm_adjust.aac";
                if (!FileUtil.deleteFileAndCreateFile(OUTPUT_MP3_NAME)) {
                    return "fail";
                }
                // Encodes with FFmpeg, and on any other result recreates the file and tries
                // MediaCodec; both report success as "PcmToAAC Done".
                String converMp3Result = FFmpegApiUtil.PcmToAACFromJNI(OUTPUT_PCM_NAME, OUTPUT_MP3_NAME);
                percent = random.nextInt(15) + 75;
                publishProgress(percent);
                if (!"PcmToAAC Done".equals(converMp3Result)) {
                    if (!FileUtil.deleteFileAndCreateFile(OUTPUT_MP3_NAME)) {
                        return "fail";
                    }
                    converMp3Result = MediaCodecUtils.encodePCMToAAC(OUTPUT_PCM_NAME, OUTPUT_MP3_NAME);
                }
                if ("PcmToAAC Done".equals(converMp3Result)) {
                    String RESULT_VIDEO_PATH = dubDetail.getResultVideoPath();
                    String VIDEO_TEMP_PATH = dataFolderPath + "/video.mp4";
                    // Muxes with FFmpeg first and falls back to Compounder; a null compounder
                    // leaves the FFmpeg result, so it is reported as "avmix_fail".
                    String videoAndAudioResult = FFmpegApiUtil.AVmixFromJNI(VIDEO_TEMP_PATH, OUTPUT_MP3_NAME, RESULT_VIDEO_PATH);
                    if (!"AVmix Done".equals(videoAndAudioResult)) {
                        Compounder compounder = Compounder.createCompounder(VIDEO_TEMP_PATH, OUTPUT_MP3_NAME, RESULT_VIDEO_PATH);
                        if (compounder != null) {
                            videoAndAudioResult = compounder.start();
                        }
                    }
                    publishProgress(100);
                    if (!"AVmix Done".equals(videoAndAudioResult)) {
                        return "avmix_fail";
                    } else {
                        return "AVmix Done";
                    }
                } else {
                    return "PcmToAAC_fail";
                }
            }
            return "pcm_mix_fail";
        }


        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mixDialogBuilder.setProgress(values[0] + "%");
        }

        /**
         * Does nothing once the activity is finishing or destroyed, so no upload starts for a
         * closed page. Each failure closes the dialog and re-enables submit, and the mix and
         * encode failures are also reported with the video's name and id.
         */
        @Override
        public void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            switch (result) {
                case "AVmix Done"://合成视频成功
                    LogUtil.i("合成完毕");
                    mixDialogBuilder.setText("合成成功，准备保存...");
                    //上传到服务器
                    if (dubDetail.getDubType() != 0
                            && dubDetail.getDubType() != 3
                            && dubDetail.getDubType() != 7
                            && dubDetail.getDubType() != 8
                            && dubDetail.getDubType() != 9) {
                        // These types wait on message 8 until the MP3 conversion also finishes;
                        // types 0, 3, 7, 8 and 9 upload at once.
                        mixReady = true;
                        handler.sendEmptyMessage(8);
                    } else {
                        submitButton.setEnabled(false);
                        checkUploadType();
                    }
                    break;
                case "fail":
                    dismissMixDialog();
                    submitButton.setEnabled(true);
                    ToastUtil.show(R.string.system_error);
                    break;
                case "pcm_mix_fail":
                    dismissMixDialog();
                    submitButton.setEnabled(true);
                    LogUtil.e("配音与背景音混合失败:");
                    ToastUtil.show(R.string.system_error);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), (dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")"), "android配音与背景音混合失败", true);
                    break;
                case "avmix_fail":
                    LogUtil.e("AVmix失败");
                    dismissMixDialog();
                    submitButton.setEnabled(true);
                    ToastUtil.show(R.string.system_error);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), (dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")"), "android视频与音频合成失败", true);
                    break;
                case "PcmToAAC_fail":
                    dismissMixDialog();
                    submitButton.setEnabled(true);
                    LogUtil.e("PcmToAAC失败:");
                    ToastUtil.show(R.string.system_error);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), (dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")"), "PcmToAAC失败", true);
                    break;
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            dismissMixDialog();
        }

    }

    /**
     * Slider position as a fraction of the maximum, computed in float. A zero maximum gives
     * Infinity or NaN instead of an exception.
     */
    public final float computeVolumeRatio(int currentVolume, int maxVolume) {
        return currentVolume * 1.0f / maxVolume;
    }

    public final void startConvertThread() {
        ThreadManager.downloadPool.execute(() -> convertPcmToMp3());
    }

    /**
     * Writes bgm_aac.mp3 from dub_mix.pcm, which must already exist, so it runs only after message
     * 7 follows a successful mix. Success sets mp3Ready and sends message 8; failure runs the
     * error path on the handler thread.
     */
    private void convertPcmToMp3() {
        if(dubDetail.getDubType() == 0 || dubDetail.getDubType() == 7 || dubDetail.getDubType() == 8 || dubDetail.getDubType() == 9) {
            return;
        }
        String OUTPUT_MP3_NAME = dubDetail.getFoldersPath() + "/bgm_aac.mp3";
        String outPutFilePath = dubDetail.getFoldersPath() + "/dub_mix.pcm";
        String resultMessage = JNIMp3Encode.raw2mp3(outPutFilePath, OUTPUT_MP3_NAME);//转mp3
        if (handler == null) {
            return;
        }
        if ("pcmToMp3 done".equals(resultMessage)) {
            mp3Ready = true;
            handler.sendEmptyMessage(8);
        } else {
            handler.post(() -> onMp3ConvertFailed());
        }
    }

    private void onMp3ConvertFailed() {
        dismissMixDialog();
        ToastUtil.show(this, R.string.system_error);
        GlobalUtil.sendErrorFailure(getApplicationContext(), (dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")"), "android 合配PCM转mp3失败", true);
    }

    /**
     * Setting destroyed first stops the progress loop and the countdown thread. Subtitles are
     * cleared only when hasSubtitles is set.
     */
    public final void releasePlayers() {
        destroyed = true;
        if (videoPlayer != null) {
            if (videoPlayer.getMediaPlayer() != null) {
                videoPlayer.stop();
            }

        }
        if (bgmPlayers != null) {
            for (int i = 0; i < bgmPlayers.size(); i++) {
                bgmPlayers.get(i).stop();
            }
            bgmPlayers.clear();
            bgmPlayers = null;
        }
        if (hasSubtitles) {
            subtitles.clear();
            subtitles = null;
            hasSubtitles = false;
        }

    }

    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    public final void dismissMixDialog() {
        if (mixDialog != null) {
            if (mixDialog.isShowing()) {
                mixDialog.dismiss();
            }
        }
    }

    /**
     * Reuses the mix dialog if it exists, so mixing and uploading share one dialog with new text
     * and progress reset to 0%.
     */
    public final void showUploadDialog() {
        if (mixDialogBuilder == null) {
            mixDialogBuilder = new DubMixLoadingDialog.Builder(this);
            mixDialog = mixDialogBuilder.create();
            mixDialog.setWindowAnimations(R.style.DialogBottStyle);
            mixDialog.setOnDismissListener(dialog -> mixDialogBuilder.cancelScroll());
        }
        mixDialogBuilder.setText("正在保存配音：");
        mixDialogBuilder.setProgress("0%");
        mixDialogBuilder.startScroll();
        toggleMixDialog(true);
    }

    /**
     * Keeps one LoadProgressDialog; showing again dismisses and re-shows it under the same tag.
     */
    public final void showLoadingMore(boolean flag) {
        if (flag) {
            if (loadProgressDialog == null) {
                loadProgressDialog = LoadProgressDialog.getInstance(false);
                loadProgressDialog.show(getSupportFragmentManager(), "diyBgmLoad");
            } else {
                loadProgressDialog.dismiss();
                loadProgressDialog.show(getSupportFragmentManager(), "diyBgmLoad");
            }
        } else {
            if (loadProgressDialog != null) {
                loadProgressDialog.dismiss();
            }
        }
    }

    public final void setLoadProgress(int progress) {
        if (loadProgressDialog != null) {
            loadProgressDialog.setProgress(progress);
        }
    }

    public final void dismissLoadingMore() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the non-cancelable waiting dialog once and shows it only if hidden;
     * dismissLoadingMore closes it after the group-task response.
     */
    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.dialog2);
            loadingDialog.setTitle("请求中，请稍后...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Skips all work while the activity is finishing or destroyed, so no dialog is shown on a
     * closing window.
     */
    public final void toggleMixDialog(boolean show) {
        if (mixDialog == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (show) {
            if (!mixDialog.isShowing()) {
                mixDialog.show();
            }
        } else {
            if (mixDialog != null && mixDialog.isShowing()) {
                mixDialog.dismiss();
            }
        }
    }

    /**
     * Confirming submits the dub to the group task with the returned dubId. Cancelling still posts
     * DubFinishEvent and closes the page, since the work was already saved.
     */
    public final void showConfirmDialog(String title, String msg, String positiveButtonText, String negativeButtonText, String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
            dialog.dismiss();
            showLoadingDialog();
            submitDubToServer(dubId);
        });
        builder.setNegativeButton(negativeButtonText, (dialog, which) -> {
            dialog.dismiss();
            ToastUtil.show(this, "已取消");
            EventBus.getDefault().post(new DubFinishEvent());
            finish();
        });
        builder.setIsCancelable(false);
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }
}
