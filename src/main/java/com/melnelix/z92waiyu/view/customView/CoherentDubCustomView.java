/*
 * Runs a continuous dubbing take: tapping the record button starts a three-step countdown, then
 * plays the video and optional background music while the injected AudioManager records the
 * microphone to a PCM file. The recorder's listener drives everything during a take: progress
 * ticks update subtitles, both volume bars and the remaining time, and the finish callback resets
 * the UI. isRecording, dub and bgmPlayerUtil are shared by the click handler, the recorder
 * callbacks and the UI steps posted through handler. setAudioManager, setDub and setVideoId must
 * be called before the first record tap, since those paths use audioManager, dub and videoId
 * without null checks.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DubbingPlayerUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 连贯配音view
 */
public class CoherentDubCustomView extends LinearLayout implements View.OnClickListener {
    /**
     * Injected through setAudioManager; onDestroy stops and releases it.
     */
    private AudioManager audioManager;
    /**
     * Set by setDub; onClick, recordStart and recordStop use it unguarded, so it must be set
     * before a take.
     */
    private DubbingPlayerUtil dub; //配音的视频
    /**
     * Created lazily from MusicPlayerUtils.getInstance() on the first record tap, then reused for
     * later takes.
     */
    private MusicPlayerUtils bgmPlayerUtil; //背景音乐
    private CountDownView2 cdv_dub;     //录音倒计时
    private SubtitleCustomView2 subtitle_view;  //配音字幕
    private ImageView iv_start_record;  //开始、停止录音
    private CheckBox cb_bg_sound, cb_video_sound;   //是否播放背景音，视频原音
    private TextView tv_to_preview;    //预览配音
    private TextView tv_talk_time;  //配音倒计时
    private VolumeProgressView vpv_left, vpv_right; //左右音量条
    /**
     * Milliseconds from MediaPlayer.getDuration(); refreshed in setDub and at each startRecord, so
     * setDuration only lasts until the next take.
     */
    private long duration;  //待配音片段时长
    private String videoId;

    /**
     * Refreshed by setVideoSoundCheckBox at construction and on every record tap.
     */
    private boolean isHeadphonesPlugged = false;//是否连接耳机
    /**
     * Becomes true only inside the posted recordStart, so it stays false during the countdown.
     */
    private boolean isRecording = false;//是否配音中
    /**
     * A no-argument Handler binds to the looper of the thread building the view; recordStart and
     * recordStop post their UI work here whichever thread the recorder callbacks use.
     */
    private final Handler handler = new Handler() {
    };

    private OnCoherentDubListener dubListener;


    /**
     * Every constructor ends in initView, so all child views exist once construction returns.
     */
    public CoherentDubCustomView(Context context) {
        this(context, null);
    }

    public CoherentDubCustomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoherentDubCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CoherentDubCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    /**
     * 是否（接有线耳机/连接蓝牙）
     *
     * @return true:已连接，false:未连接
     */
    private boolean checkIsWired(@NonNull Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service, headphones count as absent, which hides the video-sound box.
        if (audio == null) {
            return false;
        }
        // On API 23+ any wired headset, wired headphones or Bluetooth A2DP/SCO output counts,
        // returning on the first match; older versions fall back to the deprecated flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audio.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if ((type == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                        || (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                        || (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                        || (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)) {
                    return true;
                }
            }
            return false;
        } else {
            //noinspection deprecation
            return (audio.isWiredHeadsetOn() ||
                    audio.isBluetoothScoOn() ||
                    audio.isBluetoothA2dpOn());
        }
    }

    /**
     * These static accessors take the view as an argument; the recording listener in startRecord
     * reads state through them.
     */
    public static AudioManager getAudioManager(CoherentDubCustomView coherentDubCustomView) {
        return coherentDubCustomView.audioManager;
    }

    public static DubbingPlayerUtil getDubbingPlayer(CoherentDubCustomView coherentDubCustomView) {
        return coherentDubCustomView.dub;
    }

    public static long getDuration(CoherentDubCustomView coherentDubCustomView) {
        return coherentDubCustomView.duration;
    }

    public static TextView getTalkTimeView(CoherentDubCustomView coherentDubCustomView) {
        return coherentDubCustomView.tv_talk_time;
    }

    public static VolumeProgressView getLeftVolumeView(CoherentDubCustomView coherentDubCustomView) {
        return coherentDubCustomView.vpv_left;
    }

    public static VolumeProgressView getRightVolumeView(CoherentDubCustomView coherentDubCustomView) {
        return coherentDubCustomView.vpv_right;
    }

    public static void notifyRecordStart(CoherentDubCustomView coherentDubCustomView) {
        coherentDubCustomView.recordStart();
    }

    public static void notifyRecordStop(CoherentDubCustomView coherentDubCustomView, boolean userToStop) {
        coherentDubCustomView.recordStop(userToStop);
    }

    private void initView(Context context) {
        // Inflates view_record_custom directly into this layout, so findViewById below searches
        // the inflated children.
        inflate(context, R.layout.view_record_custom, this);
        cdv_dub = findViewById(R.id.cdv_dub);
        subtitle_view = findViewById(R.id.subtitle_view);
        iv_start_record = findViewById(R.id.iv_start_record);
        cb_bg_sound = findViewById(R.id.cb_bg_sound);
        cb_video_sound = findViewById(R.id.cb_video_sound);
        tv_to_preview = findViewById(R.id.tv_to_preview);
        tv_talk_time = findViewById(R.id.tv_talk_time);
        vpv_left = findViewById(R.id.vpv_left);
        vpv_right = findViewById(R.id.vpv_right);

        vpv_left.setOrientation(VolumeProgressView.LEFT);
        vpv_right.setOrientation(VolumeProgressView.RIGHT);

        iv_start_record.setOnClickListener(this);
        // Net effect is a clickable but disabled preview button; recordStop enables it only after
        // a take ends on its own.
        tv_to_preview.setEnabled(true);
        tv_to_preview.setOnClickListener(this);
        tv_to_preview.setEnabled(false);

        // Background volume applies at once if the music player exists; checking this box unchecks
        // the video-sound box.
        cb_bg_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (bgmPlayerUtil != null) {
                if (isChecked) {
                    bgmPlayerUtil.setVolume(1.0f);
                } else {
                    bgmPlayerUtil.setVolume(0.0f);
                }
            }
            if (isChecked) {
                cb_video_sound.setChecked(false);
            }
        });
        // Initial headphone check decides whether the video-sound box is shown at all.
        setVideoSoundCheckBox();
    }

    /**
     * 根据配音状态改变预览按钮状态
     */
    private void setPreViewBtnState(boolean canPreView) {
        // Pairs the enabled flag with blue solid styling, or white text on a blue outline when
        // disabled.
        if (canPreView) {
            tv_to_preview.setEnabled(true);
            tv_to_preview.setBackgroundResource(R.drawable.bg_r6_blue_solid2);
            tv_to_preview.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
        } else {
            tv_to_preview.setEnabled(false);
            tv_to_preview.setBackgroundResource(R.drawable.bg_r6_blue_stroke);
            tv_to_preview.setTextColor(GeneralUtils.getColors(R.color.white));
        }
    }

    private void setVideoSoundCheckBox() {
        // Re-read on each call, so plugging or unplugging between takes is picked up at the next
        // record tap.
        isHeadphonesPlugged = checkIsWired(getContext());
        if (isHeadphonesPlugged) {
            cb_video_sound.setVisibility(VISIBLE);
            // Re-registering replaces the previous listener; checking this box unchecks the
            // background box.
            cb_video_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Outside a take, the volume is set when the take starts instead.
                if (isRecording && dub != null) {
                    if (isChecked) {
                        dub.setVolume(1);
                    } else {
                        dub.setVolume(0);
                    }
                }
                if (isChecked) {
                    cb_bg_sound.setChecked(false);
                }
            });
        } else {
            // Without headphones the box is forced off and hidden, so isPlayVideoSound returns
            // false and takes run with the video muted.
            cb_video_sound.setChecked(false);
            cb_video_sound.setVisibility(GONE);
        }
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // A missing player aborts the take and resets the UI as if the user had stopped it.
        if (dub == null || dub.getMediaPlayer() == null) {
            ToastUtils.showShort("配音异常!");
            recordStop(true);
            return;
        }
        // Applies the checkbox choice and rewinds the music; playback itself begins in
        // recordStart.
        if (bgmPlayerUtil != null) {
            bgmPlayerUtil.setVolume(isPlayBgSound() ? 1.0f : 0.0f);
            bgmPlayerUtil.seekTo(0);
        }
        // Volume 1 or 0 from the video-sound box; duration is re-read so the remaining-time
        // display matches this video.
        dub.setVolume(isPlayVideoSound() ? 1 : 0);
        duration = dub.getMediaPlayer().getDuration();

        //开启录音
        audioManager.setOnAudioManagerRecordListener(new AudioManager.OnAudioManagerRecordListener() {
            @Override
            public void onRecordingStart(int index) {
                recordStart();
            }

            @Override
            public void onRecording(int progress, int time, int index) {
                // Each tick takes the video position as the clock: with duration 60000 and
                // position 15000, subtitles are updated for 15000 and 45000 is passed to
                // secondsformatTime.
                long currentPosition = getDubbingPlayer(CoherentDubCustomView.this).getMediaPlayer().getCurrentPosition();
                //更新字幕
                updateTime(currentPosition);
                //更新音量
                int num = getAudioManager(CoherentDubCustomView.this).updateMicStatus();
                // The same mic level feeds both mirrored bars.
                getRightVolumeView(CoherentDubCustomView.this).setVolume(num);
                getLeftVolumeView(CoherentDubCustomView.this).setVolume(num);
                //更新录音时间
                getTalkTimeView(CoherentDubCustomView.this).setText(String.format("%s", DateUtil.secondsformatTime(getDuration(CoherentDubCustomView.this) - currentPosition)));
            }

            @Override
            public void onRecordingFinish(int index, boolean userToStop) {
                LogUtils.d("userToStop:" + userToStop);
                // Forwards the recorder's own stop flag, so a natural end takes the completion
                // branch of recordStop.
                recordStop(userToStop);
            }
        });
        // With videoId "abc" the output is DUB_FILE_PATH + "abc/bgm_copy.pcm"; a null videoId
        // would put "null/" in the path.
        String dubFilePath = GlobalUtil.DUB_FILE_PATH + videoId + "/" + "bgm_copy.pcm";
        //开启录音 视频时长
        audioManager.startRecording(dubFilePath, (int) dub.getMediaPlayer().getDuration(), 0, true);
        // Rewinds the video so that recordStart, run when the recorder reports it has started,
        // plays from the beginning.
        if (dub != null) {
            dub.seekTo(0);
        }
    }

    /**
     * 是否播放背景音乐
     */
    public boolean isPlayBgSound() {
        // A missing box counts as unchecked.
        if (cb_bg_sound == null) {
            return false;
        }
        return cb_bg_sound.isChecked();
    }

    /**
     * 是否播放视频原声
     */
    public boolean isPlayVideoSound() {
        if (cb_video_sound == null) {
            return false;
        }
        return cb_video_sound.isChecked();
    }

    @Override
    public void onClick(@NonNull View v) {
        // Dispatches on view id; only the record and preview buttons are registered.
        switch (v.getId()) {
            case R.id.iv_start_record:
                // Rapid repeat taps are dropped so one gesture cannot both start and stop.
                if (GlobalUtil.isFastClick()) {
                    return;
                }

                //停止录音
                if (isRecording) {
                    if (audioManager != null) {
                        audioManager.stopRecord(true);
                    }
                    recordStop(true);
                } else {
                    // Resetting first means a second tap during the countdown restarts it instead
                    // of stacking two countdowns.
                    cdv_dub.reset();
                    //开始录音
                    cdv_dub.setDownEndListener(() -> {
                        startRecord();

                        if (dubListener != null) {
                            dubListener.onStartRecord();
                        }
                    });
                    cdv_dub.startDown(3);
                    if (dubListener != null) {
                        dubListener.onPrepareRecord();
                    }
                    // These steps run while the countdown is still showing, so video volume and
                    // position are ready before recording begins.
                    setVideoSoundCheckBox();
                    if (isPlayVideoSound()) {
                        dub.setVolume(1);
                    } else {
                        dub.setVolume(0);
                    }
                    dub.seekTo(0);

                    // Created before the countdown ends so startRecord finds the music player; the
                    // path pairs with the PCM output under the same videoId folder.
                    if (bgmPlayerUtil == null) {
                        bgmPlayerUtil = MusicPlayerUtils.getInstance();
                        bgmPlayerUtil.initMediaPlayer(GlobalUtil.DUB_FILE_PATH + videoId + "/" + "bgm.mp3");
                    }

                }
                break;
            case R.id.tv_to_preview:
                // Reachable only while the preview button is enabled, which recordStop sets after
                // a completed take.
                if (dubListener != null) {
                    dubListener.toPreViewDub();
                }
                break;
        }
    }

    /**
     * Called on every recording tick with the video position in milliseconds.
     */
    public void updateTime(long time) {
        if (subtitle_view == null) {
            return;
        }
        subtitle_view.updateTime(time);
    }

    /**
     * Stops any take, releases the recorder, stops the music and drops queued start/stop posts so
     * none run after teardown.
     */
    public void onDestroy() {
        if (audioManager != null) {
            audioManager.stopRecord(true);
            audioManager.release();
        }
        if (bgmPlayerUtil != null) {
            bgmPlayerUtil.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置字幕数据
     */
    public void setDataList(List<Map> dataList) {
        // Null or empty lists are ignored, leaving the current subtitles in place.
        if (dataList == null || dataList.isEmpty()) return;
        if (subtitle_view != null) {
            subtitle_view.setDataList(dataList);
        }
    }

    /**
     * 设置字幕数据
     */
    public void setDataList2(List<DubEntity> dataList) {
        // Same rule as setDataList for the DubEntity form.
        if (dataList == null || dataList.isEmpty()) return;
        if (subtitle_view != null) {
            subtitle_view.setDataList2(dataList);
        }
    }

    /**
     * 设置配音的视频
     */
    public void setDub(@NonNull DubbingPlayerUtil dub) {
        // getMediaPlayer() must be non-null here because the duration is read immediately.
        this.dub = dub;
        duration = dub.getMediaPlayer().getDuration();
        LogUtils.d("duration:" + duration);
    }

    /**
     * 首次使用时弹窗提示：连接耳机可边配音边播放视频原音
     */
    public void showFirstTips() {
        // The flag is set only from the dialog button, so the tip reappears on every call until
        // acknowledged.
        if (!SettingUtil.isCoherentDubTips()) {
            GeneralUtils.showSingleDialog(getContext(), "温馨提示", "连贯配模式下，连接耳机可以边配音边播放视频原音!", "我知道了", false, (dialog, which) -> {
                dialog.dismiss();
                SettingUtil.isCoherentDubTips(true);
            });
        }
    }

    public void setVideoId(String id) {
        // Used to build both the bgm.mp3 and bgm_copy.pcm paths, so it must be set before the
        // first record tap.
        videoId = id;
    }

    private void recordStart() {
        // Restarts subtitles, video and music together from position zero, shows the pause icon
        // and the full duration, and locks preview while recording.
        handler.post(() -> {
            if (subtitle_view != null) {
                subtitle_view.reset();
            }
            isRecording = true;
            dub.start();
            LogUtils.d("videoPlay");
            if (bgmPlayerUtil != null) {
                bgmPlayerUtil.seekTo(0);
                bgmPlayerUtil.start();
            }
            iv_start_record.setImageResource(R.mipmap.btn_pause);
            tv_talk_time.setText(String.format("%s", DateUtil.secondsformatTime(duration)));
            setPreViewBtnState(false);
        });
    }

    private void recordStop(boolean userToStop) {
        // Notifies the listener first, then rewinds the video and resets the UI; this runs whether
        // the user or the recorder ended the take.
        handler.post(() -> {
            isRecording = false;
            if (bgmPlayerUtil != null) {
                bgmPlayerUtil.pause();
            }
            if (dubListener != null) {
                dubListener.onStopRecord(userToStop);
            }
            dub.seekTo(0);
            iv_start_record.setImageResource(R.mipmap.btn_dubbing);
            // A user stop clears the countdown and keeps preview off; a natural finish marks the
            // countdown done, enables preview and shows a completion toast.
            if (userToStop) {
                cdv_dub.reset();
                setPreViewBtnState(false);
            } else {
                cdv_dub.downFinish();
                setPreViewBtnState(true);
                ToastUtil.showToast("配音完成!");
            }
            // Restores full video volume outside takes, whatever the checkbox was during
            // recording.
            dub.setVolume(1);
            vpv_left.setVolume(0);
            vpv_right.setVolume(0);
            tv_talk_time.setText("点击开始配音");
            if (subtitle_view != null) {
                subtitle_view.reset();
            }
        });
    }

    public void stopRecord() {
        // Stops the recorder and clears the flag directly without calling recordStop, unlike the
        // record button path.
        if (isRecording && audioManager != null) {
            audioManager.stopRecord(true);
            isRecording = false;
        }
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public void setDubListener(OnCoherentDubListener dubListener) {
        this.dubListener = dubListener;
    }

    public void setDuration(long duration) {
        // Overwritten at the next startRecord by the player's own duration.
        this.duration = duration;
    }


    /**
     * Callbacks fire in take order: onPrepareRecord when the countdown starts, onStartRecord when
     * it ends, onStopRecord from recordStop, and toPreViewDub from the preview button.
     */
    public interface OnCoherentDubListener {
        /**
         * 开始录音倒计时
         */
        void onPrepareRecord();

        /**
         * 开始录音
         */
        void onStartRecord();

        /**
         * 录音结束
         *
         * @param userToStop true:用户手动停止录音
         */
        void onStopRecord(boolean userToStop);

        /**
         * 跳转至配音预览界面
         */
        void toPreViewDub();
    }

}
