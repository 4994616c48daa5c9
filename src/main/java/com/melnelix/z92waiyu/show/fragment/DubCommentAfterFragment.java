/*
 * Shows one comment, voice or text, left on a dubbing video, and lets the current user reward the
 * commenter with points when the data's createId matches that user. onCreate reads the "logId" and
 * "data" arguments. onCreateView inflates the layout once and runs initView, setClickListeners and
 * setData in that order, because the later two use the views that initView finds. onClick opens
 * the video preview, the reward confirmation dialog, or plays and stops the comment audio through
 * musicPlayer, whose start and finish callbacks run the play-icon animation. A reward request
 * records sentRewardCount, and resultHandler hands the reply to handleRewardResponse, which
 * updates the reward views.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.show.adapter.DubCommentRewardIntegralAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.MusicPlayerUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * desc   : 别人发的语音评论
 */
public class DubCommentAfterFragment extends BaseFragment implements View.OnClickListener , MusicPlayerUtils.OnPlayStart, MusicPlayerUtils.OnPlayFinish {

    /**
     * Kept across onCreateView calls, so the layout is inflated and bound to data only the first
     * time; later calls return the same view.
     */
    public View rootView;

    // 页面中的逻辑相关
    public SelectableRoundedImageView coverImage;//视频封面
    public TextView videoNameText;//视频名字
    public FrameLayout videoPreviewContainer;//视频预览区域

    public CircleImageView userHeadImage;//用户头像
    public TextView userNameText;//昵称
    public TextView scoreText;//老师得分
    public ImageView playIcon;//播放图标
    public TextView durationText;//时长
    public FrameLayout audioContainer;//音频区域
    public TextView commentText;//评论文字

    public RecyclerView rewardRecyclerView;//打赏的列表
    public TextView rewardButton;//打赏按钮
    public LinearLayout rewardLayout;//（已打赏）的布局
    public TextView rewardInfoText;//（已打赏）text

    /**
     * Sent as the "logId" field of the reward request.
     */
    public String logId;//页面参数之一
    /**
     * JSON parsed by setData; the views are filled only when its code is the success code.
     */
    public String dataJson;//页面参数之一

    /**
     * Relative path handed to VideoPreviewView when the preview area is tapped.
     */
    public String videoFilePath;//视频的播放地址，用于预览
    /**
     * Relative path appended to the media base URL for playback; when empty, tapping the audio
     * area does nothing.
     */
    public String commentAudioPath;//评论音频播放地址
    public String videoName;
    public DubCommentRewardIntegralAdapter rewardAdapter;
    /**
     * Written by sendReward before the request goes out and read back on success, so the
     * confirmation text shows the amount of the latest request sent.
     */
    private String sentRewardCount;//最近一次发送的打赏积分

    /**
     * Null until the first tap on the audio area, which is why onStop and onDestroy check it
     * before use.
     */
    public MusicPlayerUtils musicPlayer;//播放器

    /**
     * Puts both values in the arguments bundle under "logId" and "data", the keys onCreate reads
     * back, so they survive the fragment being recreated by the system.
     */
    public static DubCommentAfterFragment newInstance(String logId, String js){
        DubCommentAfterFragment fragment = new DubCommentAfterFragment();
        Bundle args = new Bundle();
        args.putString("logId", logId);
        args.putString("data", js);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            logId = getArguments().getString("logId");
            dataJson = getArguments().getString("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates the layout and binds it; the three setup calls must stay in this
        // order because the listeners and data need the views found by initView.
        if(rootView == null){
            rootView = inflater.inflate(2131493191, container, false);
            initView();
            setClickListeners();
            setData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback only if the audio area was ever tapped and the player was created.
        if(musicPlayer !=null){
            musicPlayer.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses rather than stops, and only when something is actually playing.
        if(musicPlayer !=null && musicPlayer.isPlaying()){
            musicPlayer.pause();
        }
    }

    /**
     * 点击事件监听的统一设置
     */
    public final void setClickListeners() {
        videoPreviewContainer.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
    }

    /**
     * 获取积分dialog选择的点击回调
     * @param dialog Dialog
     * @param which 0 or 1
     */
    private void openIntegralPage(DialogInterface dialog, int which) {
        dialog.dismiss();
        MyIntegralActivity.start(getContext());
    }

    /**
     * 打赏dialog选择的点击回调
     * @param integralCount
     * @param dialog Dialog
     * @param which 0 or 1
     */
    private void confirmReward(String integralCount, DialogInterface dialog, int which) {
        // Closes the confirmation dialog and then sends the amount the dialog was built with.
        dialog.dismiss();
        sendReward(integralCount);
    }

    /**
     * 打赏点击
     */
    public final void sendReward(String integralCount) {
        // Builds the request from the token, current time, logId and chosen count. Any exception
        // while building or sending is only printed, so the caller gets no error.
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("logId", logId);
            request.put("count", integralCount);
            // Stored before sending so handleRewardResponse can show the amount that was sent.
            sentRewardCount = integralCount;

            ToastUtil.showToast("正在处理，请稍等...");
            // The 1 is the what code that resultHandler matches to pass the reply body to
            // handleRewardResponse.
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.app.example/api/app/vshow/v2/dubIntiveCommentDeign",
                    resultHandler, 1, getCurrTag());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载打赏的列表
     */
    public final void loadRewardOptions() {
        // Each entry of the string-array resource becomes one row map with its value under
        // "count", giving one selectable amount per entry.
        String[] strList = getResources().getStringArray(2130903053);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String str : strList) {
            Map<String, Object> map = new HashMap<>();
            map.put("count", str);
            list.add(map);
        }
        // On the first call the RecyclerView gets its horizontal layout manager and 14dp spacing
        // decoration once. Later calls only swap the data, because adding the decoration again
        // would stack the spacing.
        if(rewardAdapter == null){
            rewardAdapter = new DubCommentRewardIntegralAdapter(getContext(), list);
            rewardRecyclerView.setHasFixedSize(true);
            rewardRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

            LinearHorizontalSpacingItemDecoration lineDeco = new LinearHorizontalSpacingItemDecoration(
                    DensityUtil.dip2px(getContext(), 14), true);
            rewardRecyclerView.addItemDecoration(lineDeco);

            rewardRecyclerView.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.setmData(list);
        }
    }

    /**
     * 初始化页面控件
     */
    public final void initView() {
        coverImage = rootView.findViewById(R.id.iv_cover);
        videoNameText = rootView.findViewById(R.id.tv_video_name);
        videoPreviewContainer = rootView.findViewById(R.id.fl_preview_frame);

        userHeadImage = rootView.findViewById(R.id.iv_head);
        userNameText = rootView.findViewById(R.id.tv_title);
        scoreText = rootView.findViewById(R.id.tv_score);
        playIcon = rootView.findViewById(R.id.ic_play);
        durationText = rootView.findViewById(R.id.tv_audio_duration);
        audioContainer = rootView.findViewById(R.id.fl_audio);
        commentText = rootView.findViewById(R.id.tv_comment_text);

        rewardRecyclerView = rootView.findViewById(R.id.rv_after_reward);
        rewardButton = rootView.findViewById(R.id.tv_reward_button);
        rewardLayout = rootView.findViewById(R.id.ll_reward_layout);
        rewardInfoText = rootView.findViewById(R.id.tv_reward_txt);

        // The height is (screen width minus 38dp) / 1.8, truncated. For example, a 1080 px screen
        // where 38dp is 114 px gives (1080 − 114) / 1.8 = 536.67, so 536 px.
        int previewHeight = (int) (((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 38))/1.8));
        LayoutUtils.setLayoutHeight(videoPreviewContainer, previewHeight);
    }

    /**
     * Routes replies by what code: 1 carries the reply body for handleRewardResponse, 0 shows a
     * generic failure toast, and any other code is ignored.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    handleRewardResponse(msg.obj.toString());

                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 分发接口的返回：打赏
     * @param response String
     */
    public final void handleRewardResponse(String response) {
        // Splits the reply four ways. Success updates the views, need-login opens the login popup,
        // too few points offers the points page, and anything else shows the server message as a
        // long toast.
        ApiResponse responseBody = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(responseBody.getCode())) {
            ToastUtil.showToast("打赏成功");
            // Hides the amount picker so no second reward is offered on this screen, and shows the
            // amount just sent in its place.
            rewardLayout.setVisibility(View.GONE);
            // The amount shown is the one that was sent with the request.
            rewardInfoText.setText(String.format("您已打赏%s积分", sentRewardCount));
            rewardInfoText.setVisibility(View.VISIBLE);
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(responseBody.getCode())) {
            new LoginPopupWindow(getContext()).show(rewardLayout);
        } else if (ApiResponse.CODE_NO_INTEGRAL.equals(responseBody.getCode())) {
            // Shows the server's message in a dialog whose action button opens the points page
            // through openIntegralPage.
            GeneralUtils.showToastDialog(getContext(), "", responseBody.getMessage(),
                    "取消", "获取积分", (dialog, which) -> {
                        openIntegralPage(dialog, which);
                    });
        }else {
            ToastUtil.showLongToast(responseBody.getMessage());
        }
    }

    /**
     * 页面中数据的初始设置
     */
    public final void setData() {
        // When the data's code is not the success code, the method returns at once and every view
        // keeps its layout defaults.
        ApiResponse mapWrapper = new ApiResponse(dataJson);
        if (!ApiResponse.CODE_SUCCESS.equals(mapWrapper.getCode())) {
            return;
        }
        // 页面中参数
        String coverPath = (String) mapWrapper.getValue("coverPath", "");
        String commentUserHeadPicture = (String) mapWrapper.getValue("commentUserHeadPicture", "");
        String commentUserName = (String) mapWrapper.getValue("commentUserName", "");
        videoName = (String) mapWrapper.getValue("videoName", "");
        videoFilePath = (String) mapWrapper.getValue("filePath", "");
        commentAudioPath = (String) mapWrapper.getValue("commentFilePath", "");
        String score = (String) mapWrapper.getValue("score", "");
        String createId = (String) mapWrapper.getValue("createId", "");
        String commentFilePath = (String) mapWrapper.getValue("commentFilePath", "");// 评论的音频文件路径
        String deignCount = (String) mapWrapper.getValue("deignCount", "");// 打赏积分数量
        // When the length is missing, it defaults to 1000 ms, which shows as 1″.
        long commentFileLength = mapWrapper.getValue("commentFileLength", 1000L);

        // 处理逻辑
        userNameText.setText(commentUserName);//教师/学生名字
        videoNameText.setText(videoName);
        scoreText.setText(score);// 老师给分
        // 转换时间
        int second = Math.round(commentFileLength / 1000f);
        durationText.setText(second + "″"); //评论音频时长
        durationText.setVisibility(View.VISIBLE);

        // 加载图片
        String baseUrl = "https://media.app.example";
        // Relative paths are joined to the media base URL; an empty path yields only the base URL.
        GlobalUtil.imageLoad(coverImage, baseUrl + coverPath);// 封面
        GlobalUtil.imageLoadRoundPic(userHeadImage, baseUrl + commentUserHeadPicture);// 评论人的头像


        // An empty audio path means a text comment. Exactly one of the text view and the audio
        // area is shown, and only the audio area gets a click listener.
        if(TextUtils.isEmpty(commentFilePath)){
            // 评论的文字
            String commentText = (String) mapWrapper.getValue("commentText", "");
            // 设置
            this.commentText.setVisibility(View.VISIBLE);
            this.commentText.setText(commentText);

            // 如果同时二选一的去隐藏对应的控件，不需要任何加判空
            audioContainer.setVisibility(View.GONE);
        }else {
            // 如果同时二选一的去隐藏对应的控件，不需要任何加判空
            commentText.setVisibility(View.GONE);
            
            audioContainer.setVisibility(View.VISIBLE);
            audioContainer.setOnClickListener(this);
        }

        // 当前评论歌是自己的，可以打赏，或者已经打赏
        boolean isMyLoad = createId.equals(SettingUtil.getUserId());
        // The amount picker appears only when createId matches the current user and no reward has
        // been recorded yet.
        if (isMyLoad && TextUtils.isEmpty(deignCount)) {
            // 列表（积分）
            loadRewardOptions();

            rewardLayout.setVisibility(View.VISIBLE);
        }

        // A recorded amount reads "you rewarded N points" to the matching user and "received N
        // points" to everyone else; with no amount, the text is hidden.
        if (!TextUtils.isEmpty(deignCount)) {
            // 打赏积分数量
            if (isMyLoad) {
                rewardInfoText.setText(String.format("您已打赏%s积分", deignCount));
            }else {
                rewardInfoText.setText(String.format("已获得%s积分打赏", deignCount));
            }
            rewardInfoText.setVisibility(View.VISIBLE);
        }else {
            rewardInfoText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the preview area, the reward button and, for voice comments,
        // the audio area have this listener.
        int id = v.getId();
        if (id == R.id.fl_preview_frame/*点击预览开始播放视频*/) {
            //点击预览开始播放视频
            VideoPreviewView playView = new VideoPreviewView(getContext(), this.videoFilePath, this.videoName);
            playView.setBottomViewText("关闭预览");
            playView.initPlayView();
            playView.startPreview(v);
        } else if (id == R.id.tv_reward_button) {
            // The adapter is null when the amount picker was never loaded, and then the button
            // does nothing.
            DubCommentRewardIntegralAdapter adapter = this.rewardAdapter;

            if(adapter == null){
                return;
            }
            // The selected amount is captured for the dialog, so a change of selection while the
            // dialog is open does not change what gets sent.
            String integral = adapter.getSelectedCount();
            GeneralUtils.showToastDialog(getContext(), "", "确定打赏" + integral + "积分？",
                    "取消", "确定", (dialog, which) -> {
                        confirmReward(integral, dialog, which);
                    });
        } else if (id == R.id.fl_audio/*播放或暂停，音频*/) {
            //播放或暂停，音频
            if(TextUtils.isEmpty(commentAudioPath)){
                return;
            }
            // Fetched on first use, and this fragment is registered for the start and finish
            // callbacks that drive the icon.
            if(musicPlayer ==null){
                musicPlayer = MusicPlayerUtils.getInstance();
                musicPlayer.setOnPlayStartListener(this);
                musicPlayer.setOnPlayFinishListener(this);
            }

            // Works as a toggle. When playing, it stops and resets the icon here. Otherwise it
            // starts the comment audio from the media base URL, and the animation begins in
            // playStart.
            if(musicPlayer.isPlaying()){
                musicPlayer.stop();
                // Assumes the icon's background is an AnimationDrawable; the same cast is made in
                // playStart and playFinish.
                AnimationDrawable drawable = (AnimationDrawable) playIcon.getBackground();
                drawable.stop();
                playIcon.setImageResource(2131558572);
            }else {
                String mediaPath = "https://media.app.example" + commentAudioPath;
                musicPlayer.initMediaPlayer(mediaPath, 0,  false);
            }
        }
    }

    /**
     * 音频开始播放的回调
     * @param duration
     */
    @Override
    public void playStart(int duration) {
        // Clears the foreground image so that the animated background underneath becomes visible.
        playIcon.setImageDrawable(null);
        AnimationDrawable drawable = (AnimationDrawable) playIcon.getBackground();
        drawable.start();
    }

    /**
     * 音频播放完毕回调
     * @param duration
     */
    @Override
    public void playFinish(int duration) {
        // Stops the background animation and puts the static image back over it.
        AnimationDrawable drawable = (AnimationDrawable) playIcon.getBackground();
        drawable.stop();
        playIcon.setImageResource(2131558572);
    }
}
