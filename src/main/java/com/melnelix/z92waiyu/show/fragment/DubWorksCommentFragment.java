/*
 * Lets a user review one dubbing work: it shows the work's details parsed from a JSON argument,
 * takes a score from a popup, and submits either a hold-to-record voice comment or a text comment
 * of up to 50 characters. onCreateView inflates once and runs initView, setListeners and setData
 * in that order. A voice comment flows from a press on the record button through a permission
 * request to startRecording and its 100 ms polling loop, then stopRecording. Submitting goes
 * confirmSubmit, uploadVoice for voice, submitComment, the handler's message 1 and
 * handleCommentResult. The shared fields commentMode, audioPath, recording, recordLength, score
 * and commentText carry state between these steps, and onDestroy releases both players and deletes
 * the recording directory.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.show.model.VideoDetailInfo;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MeidaRecorderUtil;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.VolumeProgressView;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.DubCommentScoreSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import api.ApiResponse;

import upload.UploadCallback;

/**
 * 配音作品点评片段
 * 支持文字点评和录制语音点评两种方式
 * 
 * 功能描述：
 * 1. 显示配音作品的详细信息和视频预览
 * 2. 支持设置点评评分
 * 3. 支持文字和语音两种点评方式
 * 4. 支持语音录制、试听和删除功能
 * 5. 提交点评
 */
public class DubWorksCommentFragment extends BaseFragment implements
        View.OnClickListener, MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayFinish {

    // ==================== 视频相关视图 ====================
    /** 作品标题文本 */
    public TextView titleText;
    /** 视频名称文本 */
    public TextView videoNameText;
    /** 视频播放器 */
    public NiceVideoPlayer videoPlayer;
    /** 视频播放时隐藏的布局 */
    public FrameLayout playerContainer;
    /** 邀请时间文本 */
    public TextView acceptTimeText;
    /** 更新时间文本 */
    public TextView updateTimeText;
    /** 头像图片 */
    public CircleImageView coverImage;
    /** 作品封面图片 */
    public ImageView videoCoverImage;
    /** 预览按钮 */
    public ImageView previewButton;

    // ==================== 音频播放相关视图 ====================
    /** 播放图标 */
    public ImageView playIcon;
    /** 录制秒数文本 */
    public TextView recordSecondsText;
    /** 试听录音布局 */
    public FrameLayout playRecordLayout;
    /** 删除按钮 */
    public ImageView deleteButton;
    /** 结果布局 */
    public RelativeLayout resultLayout;

    // ==================== 录制相关视图 ====================
    /** 录制提示文本 */
    public TextView recordHintText;
    /** 录制面板 */
    public LinearLayout recordingPanel;
    /** 左侧音量波形 */
    public VolumeProgressView leftVolumeView;
    /** 计时器文本 */
    public TextView timerText;
    /** 右侧音量波形 */
    public VolumeProgressView rightVolumeView;
    /** 录制按钮布局 */
    public FrameLayout recordButtonLayout;
    /** 录制按钮 */
    public ImageView recordButton;

    // ==================== 输入相关视图 ====================
    /** 语音点评面板 */
    public LinearLayout voiceCommentPanel;
    /** 文字点评输入框 */
    public EditText commentEditText;
    /** 切换模式文本 */
    public TextView switchModeText;
    /** 提交文本 */
    public TextView submitText;

    // ==================== 评分相关视图 ====================
    /** 评分文本 */
    public TextView scoreText;

    // ==================== 核心组件 ====================
    /** 根视图 */
    public View rootView;
    /** 媒体录制工具 */
    public MeidaRecorderUtil mediaRecorder;
    /** 音乐播放工具 */
    public MusicPlayerUtils musicPlayer;
    /** 配音日志ID */
    public String logId;
    /** 音频录制相关变量 */
    // 当前录制状态标志
    public boolean recording;
    // 录制开始时间
    public long recordStartTime;
    // 录制时长（毫秒）
    public long recordLength;
    // 音频文件路径
    public String audioPath;
    // 时间格式化器
    public SimpleDateFormat timeFormat;
    // 数据JSON
    public String dataJson;
    // 文字点评内容
    public String commentText;
    // 评分等级
    public String score;
    // 加载对话框
    public LoadingMoreDialog loadingDialog;
    // 配音作品详情数据
    public VideoDetailInfo videoDetailInfo;
    // 消息处理器，用于异步操作和UI更新
    public Handler handler = new Handler() {
        // Receives the network result posted by submitComment, which registers message code 1;
        // case 0 shows a failure toast. Both cases dismiss the loading dialog that confirmSubmit
        // or uploadVoice opened.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 请求失败
                    ToastUtil.showToast(R.string.request_fail);
                    showLoading(false, "");
                    break;

                case 1:
                    showLoading(false, "");
                    // msg.obj holds the response text, which handleCommentResult parses as JSON.
                    handleCommentResult(msg.obj.toString());
                    break;
            }
        }
    };

    // 点评模式标志（0-语音点评，1-文字点评）
    public int commentMode = 0;
    // 录制按钮当前是否按住
    private boolean touchDown;

    /**
     * 创建配音作品点评Fragment的工厂方法
     * @param logId 配音日志ID
     * @param data 配音作品数据JSON
     * @return DubWorksCommentFragment实例
     */
    public static DubWorksCommentFragment newInstance(String logId, String data) {

        // Both values travel in the arguments Bundle so onCreate can read them back when the
        // fragment is created.
        Bundle args = new Bundle();
        args.putString("logId", logId);
        args.putString("data", data);
        DubWorksCommentFragment fragment = new DubWorksCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logId read here is replaced in setData by the logId field of the data JSON whenever that
        // JSON reports success, so the JSON's value is the one submitted.
        if (getArguments() != null) {
            logId = getArguments().getString("logId");
            dataJson = getArguments().getString("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the layout is inflated, bound and filled
        // only once; a later onCreateView returns the same tree without re-running setData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_works_comment, container, false);
            initView();
            setListeners();
            setData();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still open so it does not outlive the fragment.
        showLoading(false, "");
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (musicPlayer != null) {
            // Stops audio preview and detaches both callbacks so the player no longer calls
            // playStart or playFinish on this fragment's views after it is destroyed.
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayFinishListener(null);
            musicPlayer = null;
        }
        // 清除录制文件和临时文件
        FileUtil.deleteDir(new File(GlobalUtil.DYNAMIC_RECORD_PATH));
        // Any recording not yet submitted is removed together with the record directory and the
        // temp files.
        FileUtil.deleteFilesInDir(GlobalUtil.TEMP_PATH);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing on stop keeps the video from playing while the fragment is not visible.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * 初始化视图组件
     */
    public final void initView() {
        videoPlayer = rootView.findViewById(R.id.video_player);
        scoreText = rootView.findViewById(R.id.tv_dub_score);
        videoNameText = rootView.findViewById(R.id.tv_video_name);
        playerContainer = rootView.findViewById(R.id.player_container);
        acceptTimeText =  rootView.findViewById(R.id.tv_accept_time);
        updateTimeText =  rootView.findViewById(R.id.tv_update_time);
        // The title view is looked up with an id from the tuichat library's R class rather than
        // this app's R.
        titleText = rootView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        coverImage = rootView.findViewById(R.id.iv_player_avater);
        videoCoverImage = rootView.findViewById(R.id.iv_cover);
        previewButton = rootView.findViewById(R.id.iv_play_review);
        playIcon = rootView.findViewById(R.id.iv_play);
        recordSecondsText = rootView.findViewById(R.id.tv_record_second);
        playRecordLayout = rootView.findViewById(R.id.fl_play_record);
        deleteButton = rootView.findViewById(R.id.iv_delete_record);
        resultLayout = rootView.findViewById(R.id.rl_result);
        // 语音录制相关控件
        recordHintText = rootView.findViewById(R.id.tv_record_hint);
        leftVolumeView = rootView.findViewById(R.id.vpv_left_effect);
        timerText = rootView.findViewById(R.id.tv_timer);
        rightVolumeView = rootView.findViewById(R.id.vpv_right_effect);
        recordingPanel = rootView.findViewById(R.id.ll_recording);
        recordButtonLayout = rootView.findViewById(R.id.fl_add_record);
        recordButton = rootView.findViewById(R.id.btn_record);
        voiceCommentPanel = rootView.findViewById(R.id.ll_voice_comment);
        commentEditText = rootView.findViewById(R.id.et_dub_content);
        switchModeText = rootView.findViewById(R.id.tv_switch);
        submitText = rootView.findViewById(R.id.tv_submit);
        View videoLayout = rootView.findViewById(R.id.rl_video_layout);
        // 设置音量波形控件方向
        rightVolumeView.setOrientation(1);
        leftVolumeView.setOrientation(3);
        // 默认隐藏预览布局
        resultLayout.setVisibility(View.GONE);
        // 按屏幕宽度设置视频区域的高度（宽高比1.8）
        int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 38.0F);
        int height = (int) (width / 1.8);
        LayoutUtils.setLayoutHeight(videoLayout, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setListeners() {
        // Every click is routed to onClick, which dispatches on the view id.
        submitText.setOnClickListener(this);
        scoreText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
        commentEditText.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        playRecordLayout.setOnClickListener(this);
        //录制语音按钮监听
        recordButton.setOnTouchListener((v, event) -> onRecordTouch(v, event));
    }

    /**
     * 设置页面数据
     */
    public final void setData() {
        // With no data every view keeps its layout defaults and videoDetailInfo stays null.
        if (TextUtils.isEmpty(dataJson)) return;
        ApiResponse responseData = new ApiResponse(dataJson);
        if (ApiResponse.SUCCESS.equals(responseData.getStatus())) {
            String headPicture = (String) responseData.get("headPicture", "");
            String coverPath = (String) responseData.get("coverPath", "");
            String videoName = (String) responseData.get("videoName", "");
            String userName = (String) responseData.get("userName", "");
            String commentStatus = (String) responseData.get("commentStatus", "");
            String filePath = (String) responseData.get("filePath", "");
            String title = (String) responseData.get("title", "");
            logId = (String) responseData.get("logId", "");
            // A missing time comes back as 0, which the checks below treat as absent and use to
            // hide the matching text.
            long acceptTime = (Long) responseData.get("createTime", 0L);
            long updateTime = (Long) responseData.get("updateTime", 0L);
            //加载图片 头像/封面
            GlobalUtil.imageLoadRoundPic(coverImage, "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoad(videoCoverImage, "https://media.dubbing.example" + coverPath);
            videoNameText.setText(videoName);
            titleText.setText(title);
            if (acceptTime != 0){
                acceptTimeText.setText(String.format("邀请时间：%s", DateUtil.long2Str(acceptTime, "yyyy年MM月dd日HH:mm")));
                acceptTimeText.setVisibility(View.VISIBLE);
            }else {
                acceptTimeText.setVisibility(View.GONE);
            }
            if (updateTime != 0) {
                String updateTimeName = (String) responseData.get("updateTimeName", "");
                // The label text comes from the server's updateTimeName field and is placed in
                // front of the formatted date.
                updateTimeText.setText(String.format("%s%s", updateTimeName, DateUtil.long2Str(updateTime, "yyyy年MM月dd日HH:mm")));
                updateTimeText.setVisibility(View.VISIBLE);
            }else {
                updateTimeText.setVisibility(View.GONE);
            }
            // 保存配音作品详情数据
            if (videoDetailInfo == null){
                videoDetailInfo = new VideoDetailInfo("", "", videoName, coverPath, "", filePath, "", "");
            }else {
                videoDetailInfo.setVideoDetailInfo("", "", videoName, coverPath, "", filePath, "", "");
            }
            // The preview button is shown only after the data parsed with a success status.
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理录制按钮的触摸事件
     *
     * @param v 录制按钮
     * @param event 触摸事件
     * @return 始终消费事件
     */
    private boolean onRecordTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:      //按下
                LogUtil.i("按下");
                // touchDown records whether the finger is still down, because the permission
                // result may arrive after the press has already ended.
                touchDown = true;
                //分发事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                //请求录音权限，获得后开始录制
                PermissionUtils.permission("android.permission.RECORD_AUDIO")
                        .callback(new PermissionUtils.SimpleCallback() {

                            @Override
                            public void onGranted() {
                                // If the finger was lifted while permission was being requested,
                                // recording does not start.
                                if (touchDown) {
                                    startRecording();
                                }
                            }

                            @Override
                            public void onDenied() {
                                // The dialog's listener sends the user to the app's settings page,
                                // where the microphone permission can be granted.
                                GeneralUtils.showToastDialog(getActivity(), "", GeneralUtils.getString(R.string.permission_mic), "取消", "去设置", (dialog, which) -> openSettings(dialog, which));
                            }

                            private void openSettings(DialogInterface dialog, int which) {
                                PermissionUtils.jumpToSetting(getActivity());
                            }
                        }).request();
                break;

            case MotionEvent.ACTION_MOVE:      //移动
                // Keeps a scrolling parent from taking over the gesture, which would send
                // ACTION_CANCEL and stop the recording early.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:        //放开
                //分发事件
                v.getParent().requestDisallowInterceptTouchEvent(false);
                touchDown = false;
                //放开后录制结束
                if (recording) {
                    stopRecording();
                }
                LogUtil.i("放开");
                break;

            case MotionEvent.ACTION_CANCEL:    //移动到别的地方去了
                LogUtil.i("取消事件，移动到别的地方去了");
                touchDown = false;
                //分发事件
                v.getParent().requestDisallowInterceptTouchEvent(false);
                //录制结束
                if (recording) {
                    stopRecording();
                }
        }
        // Returning true consumes the event, so the button keeps receiving the later MOVE, UP and
        // CANCEL events of the same gesture.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dub_score:
                //点评打分评分
                DubCommentScoreSelectPopupWind popupWind = new DubCommentScoreSelectPopupWind(getContext());
                // The popup reports the chosen value to updateScore.
                popupWind.setClickListener(s -> updateScore(s));
                popupWind.show(v);
                break;
            case R.id.tv_submit:
                //提交点评
                confirmSubmit();
                break;
            case R.id.et_dub_content:
                // 弹出对话框编辑
                showTextCommentDialog();
                break;
            case R.id.iv_play_review:
                //点评页面预览(播放视频)
                MyApplication.getInstance().stopPlayServices(getContext());
                // Background playback is stopped first so app audio and the preview video do not
                // play together.
                playVideo("https://media.dubbing.example" + videoDetailInfo.getVideoPath(), videoDetailInfo.getVideoName());
                break;
            case R.id.fl_play_record:
                //试听录音
                if (musicPlayer == null) {
                    musicPlayer = MusicPlayerUtils.getInstance();
                    musicPlayer.setOnPlayStartListener(this);
                    musicPlayer.setOnPlayFinishListener(this);
                }
                // The same area acts as a toggle: a click while playing stops playback and resets
                // the icon, and a click while idle pauses the video and plays the file at
                // audioPath.
                if (musicPlayer.isPlaying()) {
                    //正在播放
                    musicPlayer.stop();
                    ((AnimationDrawable) playIcon.getBackground()).stop();
                    playIcon.setImageResource(R.mipmap.ic_play2);
                } else {
                    pausePlayer();
                    musicPlayer.initMediaPlayer(audioPath, 0, false);
                }
                break;
            case R.id.iv_delete_record:
                //删除录音
                GeneralUtils.showToastDialog(getContext(), "", "确定删除当前录制的语音?", "再考虑一下", "确定", (dialog, which) -> deleteRecording(dialog, which));
                break;
            case R.id.tv_switch:
                //切换文字点评或者语音点评
                toggleCommentMode();
                break;
        }
    }

    /**
     * 更新评分
     * @param score 评分等级
     */
    private void updateScore(String score) {
        // score stays null until a value is picked, and submitComment sends whatever it holds at
        // that moment.
        this.score = score;
        scoreText.setText(String.format("%s分", score));
    }


    /**
     * 配音作品预览视频
     * @param videoUrl 视频地址
     * @param videoName 视频名称
     */
    public final void playVideo(String videoUrl, String videoName) {
        // The player is null after onDestroy, so a late call does nothing.
        if (videoPlayer == null) return;
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            //停止录音播放
            musicPlayer.stop();
        }
        // Hides the cover and preview button overlay so the player surface shows.
        playerContainer.setVisibility(View.GONE);
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // Playback goes through the app's video cache by handing the player a proxy URL instead of
        // the remote one.
        String proxyUrl = MyApplication.getVideoCache(MyApplication.getContext()).getProxyUrl(videoUrl, true);
        videoPlayer.setUp(proxyUrl, null);
        // A new controller is built on each call and given the work's name as its title.
        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle(videoName);
        controller.setDubbingPreView();
        videoPlayer.setController(controller);
        videoPlayer.start();
    }

    /**
     * 播放结束回调
     */
    @Override
    public void playFinish(int position) {
        ((AnimationDrawable) playIcon.getBackground()).stop();
        // Clears the animation and puts back the static play image once playback ends.
        playIcon.setImageResource(R.mipmap.ic_play2);
    }

    /**
     * 播放开始回调
     */
    @Override
    public void playStart(int duration) {
        // Clears the foreground image so the animated background shows while the recording plays.
        playIcon.setImageDrawable(null);
        ((AnimationDrawable) playIcon.getBackground()).start();
    }

    /**
     * 在语音点评和文字点评之间切换
     */
    public final void toggleCommentMode() {
        //切换点评模式
        commentMode = commentMode == 0 ? 1 : 0;
        if (commentMode == 0) {
            voiceCommentPanel.setVisibility(View.VISIBLE);
            commentEditText.setVisibility(View.GONE);
            switchModeText.setText("切换为文字点评");
        } else {
            voiceCommentPanel.setVisibility(View.GONE);
            commentEditText.setVisibility(View.VISIBLE);
            switchModeText.setText("切换为语音点评");
        }
    }

    /**
     * 确认提交文字或语音点评
     */
    public void confirmSubmit() {
        // Nothing is checked or sent until the user confirms in the dialog.
        GeneralUtils.showToastDialog(getContext(), "", "确定提交当前点评?", "再编辑一下", "确定", (dialog, which) -> {
            dialog.dismiss();
            if (commentMode == 0) {
                //语音点评
                if (TextUtils.isEmpty(audioPath)) {
                    ToastUtil.showToast("语音点评不能空!");
                    return;
                }
                //上传语音
                uploadVoice();
            } else {
                //文字点评
                commentText = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(commentText)) {
                    ToastUtil.showToast("请输入点评（50字以内）");
                    return;
                }
                showLoading(true, "  正在发表点评，请稍等...  ");
                //提交点评
                submitComment("");
            }
        });
    }

    /**
     * 录制语音点评
     */
    public final void startRecording() {
        // The recorder and its directory are set up only on the first recording; later recordings
        // reuse them.
        if (mediaRecorder == null) {
            //创建录音文件夹
            File file = new File(GlobalUtil.DYNAMIC_RECORD_PATH);
            if (!file.exists()) file.mkdirs();
            //创建一个录制语音工具类
            mediaRecorder = MeidaRecorderUtil.getInstance();
        }
        // The video is paused so its sound is not captured in the recording.
        pausePlayer();
        //设置录制按钮的状态
        setRecordedState(false);
        recordingPanel.setVisibility(View.VISIBLE);
        recordHintText.setVisibility(View.GONE);
        timerText.setText("00:00");
        //设置录制的状态标识
        recording = true;
        //记录语音的录制开始时间
        recordStartTime = GlobalUtil.getCurrentTime();
        //录制语音
        audioPath = GlobalUtil.DYNAMIC_RECORD_PATH + recordStartTime + ".aac";
        mediaRecorder.startRecord(audioPath, "aac");
        //每隔100ms进行音量采样
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //录制中则更新音量波形和计时
                if (recording) {
                    int volume = mediaRecorder.updateMicStatus();
                    leftVolumeView.setVolume(volume);
                    rightVolumeView.setVolume(volume);
                    if (timeFormat == null) {
                        // Elapsed milliseconds are formatted as a time of day; minutes and seconds
                        // are unaffected by a whole-hour zone offset, so 12,345 ms shows as 00:12.
                        timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
                        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
                    }
                    long currentRecordTime = GlobalUtil.getCurrentTime() - recordStartTime;
                    String text = timeFormat.format(currentRecordTime);
                    timerText.setText(text);
                    // 录制超过30秒则自动停止
                    if (currentRecordTime >= 30 * 1000) {
                        stopRecording();
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        }, 100);
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        // Both checks on recording make a second call, or a call when nothing is recording, only
        // reset the panel instead of stopping the recorder again.
        if (mediaRecorder != null && recording) {
            mediaRecorder.stopRecord();
        }
        if (recording) {
            recording = false;
            //计算录制的时间
            recordLength = GlobalUtil.getCurrentTime() - recordStartTime;
            long length = recordLength;
            // A recording shorter than 500 ms is discarded: the file is deleted and audioPath is
            // cleared, so confirmSubmit will reject voice submission.
            if (length < 500) {
                //删除当前录制的文件并提示不能太短
                LogUtil.e("录制短");
                File file = new File(audioPath);
                if (file.exists()) {
                    file.delete();
                    LogUtil.e("删除音频");
                }
                audioPath = "";
                ToastUtil.showToast("录制时间过短，请重新录制!");
                timerText.setText("00:00");
                recordingPanel.setVisibility(View.GONE);
                recordHintText.setVisibility(View.VISIBLE);
                leftVolumeView.setVolume(0);
                rightVolumeView.setVolume(0);
                // The early return skips the shared reset below, so this branch does the same
                // reset itself but leaves the timer at 00:00.
                return;
            } else {
                //计算录制的秒数 （四舍五入）
                setRecordedState(true);
                // The length is rounded to whole seconds for display: 2,600 ms becomes 3 and 2,400
                // ms becomes 2. recordLength itself stays in milliseconds for submitComment.
                int i = Math.round(recordLength / 1000f);
                recordSecondsText.setText(i + "″");
                ToastUtil.showToastCenter("\uD83D\uDE0B 语音录制完毕~");
            }
        }
        recordingPanel.setVisibility(View.GONE);
        recordHintText.setVisibility(View.VISIBLE);
        // After a kept recording the timer text is replaced by the hold-to-record hint.
        timerText.setText("长按录制语音");
        leftVolumeView.setVolume(0);
        rightVolumeView.setVolume(0);
    }

    /**
     * 设置录制或试听界面
     * @param status true为试听界面，false为录制界面
     */
    public final void setRecordedState(boolean status) {
        // true shows the result area and hides both record button views; false does the reverse,
        // so only one of the two is ever visible.
        if (status) {
            //录制完成或试听界面
            resultLayout.setVisibility(View.VISIBLE);
            recordButtonLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
        } else {
            //录制界面
            resultLayout.setVisibility(View.GONE);
            recordButtonLayout.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 暂停视频播放
     */
    public final void pausePlayer() {
        // The null check covers calls made after onDestroy has released the player.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * 上传点评语音
     */
    public final void uploadVoice() {
        // The dialog stays open through the upload and the submit request, and is dismissed in
        // onFail, in submitComment's catch block or by the handler.
        showLoading(true, "  正在发表点评，请稍等...  ");
        HttpUtil.sendFileByOneToQCloud(new File(audioPath), new UploadCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> list) {

            }

            @Override
            public void onSuccess(String moduleName, String filePath) {
                // The remote path from the upload becomes the commentVoice value of the request.
                submitComment(filePath);
            }

            @Override
            public void onFail() {
                // A failed upload only dismisses the dialog; the local recording and audioPath are
                // kept, so the user can submit again.
                showLoading(false, "");
            }

            @Override
            public void onProgress(int progress, long currentSize, long totalSize) {
            }
        });
    }

    /**
     * 点评当前配音作品
     * @param filePath 语音点评文件路径，文字点评时为空
     */
    public final void submitComment(String filePath) {
        // Every request carries token, currentTime, logId and score; voice mode adds commentVoice
        // and the length in milliseconds, and text mode adds commentText.
        try {
            ApiResponse requestData = new ApiResponse();
            requestData.put("token", SettingUtil.getUserToken());
            requestData.put("currentTime", GlobalUtil.getCurrentTime());
            requestData.put("logId", logId);
            requestData.put("score", score);
            if (commentMode == 0) {
                //语音点评
                requestData.put("commentVoice", filePath);
                requestData.put("length", recordLength);
            } else {
                //文字点评
                requestData.put("commentText", commentText);
            }
            //发表点评
            HttpUtil.sendPostEncode(requestData.toJson(), "https://api.dubbing.example/api/app/vshow/v2/invitedCommentDub", handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the dialog is dismissed so the screen is
            // not left blocked.
            showLoading(false, "");
        }
    }

    /**
     * 点评回调
     * @param resultJson 返回的JSON
     */
    public final void handleCommentResult(String resultJson) {
        // Returns early when the fragment is no longer attached, because the result can arrive
        // after the activity has gone.
        if (getActivity() == null) return;
        ApiResponse response = new ApiResponse(resultJson);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("点评发表成功!");
            // A successful comment closes the whole host activity.
            getActivity().finish();
        } else if (ApiResponse.NEED_LOGIN.equals(response.getStatus())) {
            // A login-required status opens the login popup; updateTimeText only serves as an
            // anchor view inside this layout.
            new LoginPopupWindow(getContext()).show(updateTimeText);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 删除当前录制的语音
     */
    private void deleteRecording(DialogInterface dialog, int which) {
        // Runs after the user confirms the delete dialog.
        dialog.dismiss();
        //删除当前录制的语音
        File file = new File(audioPath);
        if (file.exists()) {
            file.delete();
            LogUtil.i("删除音频");
        }
        // Clearing audioPath makes a later voice submit fail the empty check in confirmSubmit
        // until a new recording is made.
        audioPath = "";
        // 切换到录制状态
        setRecordedState(false);
        recordingPanel.setVisibility(View.GONE);
        recordHintText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示或关闭加载对话框
     * @param isShow 是否显示
     * @param tag 显示的标题
     */
    public final void showLoading(boolean isShow, String tag) {
        // The dialog is created on first use with a default title and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(getContext(), R.style.PictureQQStyle);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            // An empty tag keeps whatever title the dialog showed before.
            if (!TextUtils.isEmpty(tag)) {
                loadingDialog.setTitle(tag);
            }
            // Checking isShowing avoids calling show again while the dialog is already up.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 使用文字点评
     */
    private void applyTextComment(CommentShowDialog.Builder builder, CommentShowDialog dialog, String texts) {
        dialog.dismiss();
        // The dialog's text, which the LengthFilter caps at 50 characters, replaces the field's
        // text; confirmSubmit trims it later.
        commentEditText.setText(builder.getText());
    }

    /**
     * 弹出文字点评对话框
     */
    public void showTextCommentDialog() {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(getContext());
        // Confirming with empty text is allowed, so the text field can be cleared; confirmSubmit
        // then rejects an empty text comment.
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("点评", "配音作品");
        builder.setReplyHintText("50字以内");
        builder.setOnClickListener((dialog, texts) -> applyTextComment(builder, dialog, texts));
        final Dialog dialog = builder.Create();
        EditText dialogEditText = builder.getEt();
        // The 50-character limit applies only inside this dialog, matching the hint text and the
        // empty-comment message in confirmSubmit.
        dialogEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        String commentText = commentEditText.getText().toString().trim();
        // The dialog starts with the current comment text, so editing continues from what was
        // there.
        dialogEditText.setText(commentText);
        // Without a window the dialog is not shown and the keyboard is not requested.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        // The input method is opened 200 ms after show, so it is requested once the dialog is on
        // screen.
        handler.postDelayed(builder::openInputMethod, 200L);
    }
}
