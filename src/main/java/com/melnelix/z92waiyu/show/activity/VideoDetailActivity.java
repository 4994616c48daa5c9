/*
 * Shows the details of one dubbing video and lets the user play, collect, share, unlock and start
 * dubbing it. initPage is the entry point: it sets the layout, binds the views through bindViews,
 * then sends the detail and related-video requests. Every network call passes a message code to
 * HttpUtil, and the handler sends each reply to the matching handle* or bind method on the main
 * thread. The fields videoId, videoInfo and joinIden are shared state; bindVideoDetail fills
 * videoInfo, and the click, share and dub paths read it afterwards. Several results (rule change,
 * related-video tap, new intent) release the player and call initPage again, which rebuilds the
 * whole screen for the current videoId.
 */
package com.melnelix.z92waiyu.show.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.elective.model.Notice;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.show.adapter.VideoDetailMoreVideoAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoDetailRulerEdtRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.VideoRankRcvAdapter;
import com.melnelix.z92waiyu.show.model.VideoDetailInfo;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.MarqueeAdvView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.DubRuleSexSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoRuleTimbreEdtPopupWind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import listener.StringClickListener;

/**
 * Class: VideoDetailActivity <br/>
 * Description: 作品详情展示
 */
@SuppressLint("WrongConstant")
public class VideoDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * 作品ID
     */
    public String videoId;
    /**
     * Set from the IS_PUSH extra in initExtra; when true, handleBack opens IndexActivity and
     * finishes instead of doing the normal back navigation.
     */
    public boolean isPush;

    /**
     * Found again by bindViews on every initPage; released and nulled in onNewIntent, onDestroy
     * and after a rule change, so every use checks it for null first.
     */
    public NiceVideoPlayer videoPlayer;
    public FrameLayout coverLayout;
    public ImageView coverImage;
    public ImageView backButton;
    public TextView videoNameText;

    /**
     * Shown only when the video needs a points unlock (integralActivate "0"); its image tells
     * locked ("1") from unlocked ("0").
     */
    public ImageView activateImage;

    public TextView playCountText;
    /*视频难度*/
    public TextView difficultyText;

    public LinearLayout shareLayout;

    public LinearLayout collectLayout;
    /**
     * The label text doubles as the collect state: handleCollectResult compares it to "已收藏" or
     * "收藏" to decide which way to flip it.
     */
    public TextView collectText;
    public ImageView collectImage;

    /**
     * Created and added to layer_root in bindViews, then removed and set to null by dismissLoading
     * once the first detail reply arrives.
     */
    public PageLoadingView loadingView;

    public LinearLayout userInfoLayout;
    public CircleImageView avatarImage;
    public TextView userNameText;

    public TextView dubButton;

    public LinearLayout rankLayout;
    public RecyclerView rankRcv;

    public LinearLayout moreVideoLayout;
    public RecyclerView moreVideoRcv;

    public TextView rankTitleText;
    public TextView descText;
    public ImageView arrowImage;
    /**
     * Full-length copy of the description; the desc toggle shows either this or descText, never
     * both.
     */
    public TextView expandedDescText;
    /**
     * Created on the first successful detail reply and updated in place on later ones; the click,
     * share and dub paths read it and assume a detail reply has already been bound.
     */
    public VideoDetailInfo videoInfo;
    public LinearLayout descToggleLayout;
    public TextView listenButton;
    // 规则容器
    public LinearLayout rulesLayout;

    /**
     * 加入标识
     */
    public String joinIden;
    // 广告视图
    public MarqueeAdvView advView;

    /**
     * Its height is set to 9/16 of the screen width in bindViews, and it is handed to the timbre
     * edit popup.
     */
    public FrameLayout videoContainer;

    /**
     * Kept in a field only so onDestroy can dismiss it if it is still showing.
     */
    public VideoRuleTimbreEdtPopupWind timbreEditPopup; // 角色/音色编辑PopupWind

    /**
     * initPage passes the same layout id to setContentView again, so both places must match.
     */
    @Override
    public int getLayoutId() {
        return 2131493049;
    }

    @Override
    public void loadData() {

    }

    /**
     * Dispatches HTTP replies by msg.what: -1 failure (arg1 carries the code for
     * NetRequestFailManager), 0 general error toast, 1 detail, 2 collect, 3 related videos, 4
     * unlock, 5 rule sex change. The request methods pass these same codes to
     * HttpUtil.sendPostEncode.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                case 1://获取视频信息
                    bindVideoDetail(msg.obj.toString());
                    break;
                case 2://用户收藏视频
                    handleCollectResult(msg.obj.toString());
                    break;
                case 3:
                    handleMoreVideosResult(msg.obj.toString());
                    break;
                case 4:
                    handleActivateResult(msg.obj.toString());
                    break;
                case 5:
                    handleRuleModifyResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 打开视频详情页
     *
     * @param context 上下文
     * @param videoId 作品ID
     */
    public static void start(Context context, String videoId) {
        // A null context makes this a silent no-op rather than a crash.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }

    public static Intent newIntent(Context context, String videoId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        return intent;
    }

    /**
     * Same as the two-argument form, but also sets IS_PUSH, which changes what back does (see
     * handleBack).
     */
    public static Intent newIntent(Context context, String videoId, boolean isPush) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("IS_PUSH", isPush);
        return intent;
    }

    /**
     * Delegates to newIntent without the push flag, so isPush will read false.
     */
    public static Intent buildIntent(Context context, String videoId) {
        return newIntent(context, videoId);
    }

    public static void startVideoDetail(Context context, String videoId) {
        start(context, videoId);
    }

    /**
     * Method: handleActivateResult <br/>
     * Description: 视频解锁完成处理 <br/>
     *
     * @param string : 服务器返回文本
     */
    public final void handleActivateResult(String string) {
        // On success the local unlock state is set to "0" so that a second tap on the dub button
        // skips the unlock step, and the permission and dub flow starts at once.
        ApiResponse response = new ApiResponse(string);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // userLevel defaults to 1 when missing; level 1 users unlock without a confirm dialog
            // in onClick, and here they get no success toast either.
            int localType = (int) SettingUtil.getParam("userLevel", 1);
            if (localType != 1) {
                ToastUtil.showToast("解锁成功，开始进入配音!");
            }
            videoInfo.setIsActivate("0");
            activateImage.setImageResource(2131558813);
            requestDubPermission();
        }
        // 尚未登录
        else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(this.descText);
        }
        // 积分不足
        else if ("0004".equals(response.getCode())) {
            GeneralUtils.showToastDialog(VideoDetailActivity.this, "", response.getMessage(), "取消", "获取积分", (dialog, which) -> {
                dialog.dismiss();
                MyIntegralActivity.start(VideoDetailActivity.this);
            });
        }
        // 其它错误
        else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Method: handleCollectResult <br/>
     * Description: 用户收藏结果处理 <br/>
     *
     * @param string 服务器返回文本
     */
    public final void handleCollectResult(String string) {
        // Login is checked before the reply is parsed, so a logged-out user gets the login popup
        // whatever the server said.
        String userId = SettingUtil.getUserInfo(this).getUserid();
        if (userId == null || "".equals(userId)) {
            new LoginPopupWindow(VideoDetailActivity.this).show(rankRcv);
            return;
        }
        ApiResponse response = new ApiResponse(string);
        // The server reply does not say which way the state changed; the current label decides it.
        // "已收藏" flips to "收藏" (uncollected) and "收藏" flips to "已收藏". Any other label text leaves
        // the view unchanged.
        if ("0000".equals(response.getCode())) {
            String text = collectText.getText().toString();
            if ("已收藏".equals(text)) {
                collectImage.setImageResource(2131558479);
                collectText.setText("收藏");
                ToastUtil.show(VideoDetailActivity.this, "取消收藏成功");
            } else if ("收藏".equals(text)) {
                collectImage.setImageResource(2131558758);
                collectText.setText("已收藏");
                ToastUtil.show(VideoDetailActivity.this, "收藏成功");
            }
        }
        // 尚未登录
        else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this, true).show(this.descText);
        }
    }

    /**
     * Method: handleMoreVideosResult <br/>
     * Description: 其它视频返回处理 <br/>
     *
     * @param string 服务器返回文本(json)
     */
    @SuppressWarnings("unchecked")
    public final void handleMoreVideosResult(String string) {
        ApiResponse response = new ApiResponse(string);
        if ("0000".equals(response.getCode())) {
            // A null list is treated as empty, so the section is hidden instead of throwing.
            List list = response.getList() == null ? new ArrayList<>() : response.getList();
            if (list.size() > 0) {
                moreVideoRcv.setHasFixedSize(true);
                moreVideoRcv.setNestedScrollingEnabled(false);
                // Horizontal list with auto-measure, so the RecyclerView wraps its content height
                // while nested scrolling is off.
                moreVideoRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                VideoDetailMoreVideoAdapter adapter = new VideoDetailMoreVideoAdapter(this, list);
                adapter.setClickListener(new StringClickListener() {
                    @Override
                    public void onClick(String data) {
                        // Tapping a related video reuses this activity: the current player is
                        // released, videoId is replaced with the tapped id, and initPage rebuilds
                        // the screen and requests the new details.
                        if (videoPlayer != null) {
                            videoPlayer.release();
                        }
                        videoId = data;
                        initPage();
                    }
                });
                moreVideoRcv.setAdapter(adapter);
                moreVideoLayout.setVisibility(View.VISIBLE);
            } else {
                moreVideoLayout.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.show(this, 2131755510);
        }
    }

    /**
     * Method: handleRuleModifyResult <br/>
     * Description: 角色性别修改结果处理 <br/>
     *
     * @param content 请求结果(Http)
     */
    public final void handleRuleModifyResult(String content) {
        ApiResponse response = new ApiResponse(content);
        // A successful sex change rebuilds the page so the rules section shows the server's
        // updated roles; the player is released and nulled first because initPage finds a fresh
        // player view.
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            ToastUtil.showLongToast(response.getMessage());
            // 性别修改成功后刷新界面
            if (null != videoPlayer) {
                videoPlayer.release();
                videoPlayer = null;
            }
            initPage();
        }
        // 尚未登录
        else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this, true).show(this.collectLayout);
        }
        // 非法情况
        else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Method: showTimbreEditPopup <br/>
     * Description: 加载角色和音色 <br/>
     *
     * @param ruleId 角色Id
     * @param ruleSex 角色性别
     * @param hasTimbers 是否有音色
     */
    public final void showTimbreEditPopup(String ruleId, String ruleSex, boolean hasTimbers) {
        // A new popup is built on each call and replaces the previous reference; it gets the
        // current videoId and the video container.
        timbreEditPopup = new VideoRuleTimbreEdtPopupWind(this, videoId, ruleId, ruleSex, hasTimbers, videoContainer);
        timbreEditPopup.show(this.collectLayout);
    }

    /**
     * Method: showRuleSexSelectPopup <br/>
     * Description: 显示角色性别弹出窗口 <br/>
     *
     * @param ruleSex 角色性别ID
     * @param ruleId 角色ID
     * @param view 长按的视图
     */
    private boolean showRuleSexSelectPopup(String ruleSex, String ruleId, View view) {
        DubRuleSexSelectPopupWind popupWind = new DubRuleSexSelectPopupWind(this, ruleSex);
        popupWind.setClickListener(sex -> onRuleSexSelected(ruleId, sex));
        popupWind.show(collectLayout);
        return true;
    }

    /**
     * 切换角色性别
     */
    private void onRuleSexSelected(String ruleId, String ruleSex) {
        modifyRuleSex(ruleId, ruleSex);
    }

    /**
     * Method: modifyRuleSex <br/>
     * Description: 请求修改角色性别 <br/>
     *
     * @param ruleId 角色Id
     * @param ruleSex 角色性别
     */
    public final void modifyRuleSex(String ruleId, String ruleSex) {
        // Reply arrives as message 5 and is handled by handleRuleModifyResult; a failure while
        // building the params is only printed, so no request is sent and no toast beyond the "in
        // progress" one appears.
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("videoId", videoId);
            params.put("ruleId", ruleId);
            params.put("sex", ruleSex);
            ToastUtil.showToast("正在发起角色性别修改请求...");
            HttpUtil.sendPostEncode(params.build(), "https://api.dubapp.example/api/app/vshow/v2/ruleSexModify", handler, 5, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method: loadVideoDetail <br/>
     * Description: 同步页面数据 <br/>
     */
    public final void loadVideoDetail() {
        // Reply arrives as message 1 and goes to bindVideoDetail; it is also the reload action of
        // the loading view.
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("videoId", videoId);
            HttpUtil.sendPostEncode(params.build(), "https://api.dubapp.example/api/app/vshow/v2/selectVideoById", handler, 1, true, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method: activateVideo <br/>
     * Description: 视频解锁 <br/>
     */
    public final void activateVideo() {
        // Reply arrives as message 4 (handleActivateResult), which either continues into dubbing
        // or shows a login, points or error prompt.
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("videoId", videoId);
            HttpUtil.sendPostEncode(params.build(), "https://api.dubapp.example/api/app/vshow/v2/videoActivate", handler, 4, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求相关视频列表(关闭个性化推送时不请求)
     */
    public final void likeVideo() {
        // Skipped when the custom_push preference is false; the preference defaults to true when
        // unset.
        if (!SPUtils.getInstance().getBoolean("custom_push", true)) {
            LogUtil.i("已关闭个性化推送!");
            return;
        }
        ApiResponse params = new ApiResponse();
        String token = SettingUtil.getUserToken();
        try {
            // The token is optional here, so related videos can still load for a logged-out user.
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("videoId", videoId);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            // Reply arrives as message 3 and is handled by handleMoreVideosResult.
            HttpUtil.sendPostEncode(params.build(), "https://api.dubapp.example/api/app/vshow/v2/likeVideo", handler, 3, false, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method: addToCollection <br/>
     * Description: 添加到收藏 <br/>
     */
    public final void addToCollection() {
        // The same request serves both collect and uncollect; handleCollectResult works out the
        // direction from the current label.
        String token = SettingUtil.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            try {
                ApiResponse params = new ApiResponse();
                params.put("videoId", videoId);
                params.put("token", token);
                params.put("currentTime", GlobalUtil.getCurrentTime());
                // Reply arrives as message 2.
                HttpUtil.sendPostEncode(params.build(), "https://api.dubapp.example/api/app/vshow/videoCollect", handler, 2, getTaskCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(this, "请先注册或登录，以便记录学习结果~");
            new LoginPopupWindow(this).show(rankRcv);
        }
    }

    /**
     * 播放视频
     */
    public final void playVideo(String src, String videoName) {
        // Does nothing if the player view has already been released and nulled.
        if (videoPlayer != null) {
            coverLayout.setVisibility(View.GONE);
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            // 从缓存中读取地址
            String realUrl = MyApplication.getVideoCache(MyApplication.getContext()).getProxyUrl(src, true);
            videoPlayer.setUp(realUrl, null);
            // The controller is given the status bar height so its overlay can sit below the
            // status bar.
            TxVideoPlayerController controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(VideoDetailActivity.this));
            controller.setTitle(videoName);
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    // The controller's back button follows the same route as the hardware back
                    // key, so full-screen and tiny-window states are left first.
                    handleBack();
                }

                @Override
                public void share() {
                    showShareDialog(VideoDetailActivity.this, null, false);
                }

                @Override
                public void downLoad() {

                }

                @Override
                public void recommend() {

                }
            });
            videoPlayer.setController(controller);
            videoPlayer.start();
        }
    }

    /**
     * 绑定视频详情数据
     */
    @SuppressWarnings("unchecked")
    public final void bindVideoDetail(String result) {
        // The loading overlay is removed whatever the outcome; a non-success code shows the
        // message and closes the activity.
        dismissLoading();
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            String playCount = (String) response.get("playCount", "");
            String coverPath = (String) response.get("coverPath", "");
            String videoName = (String) response.get("videoName", "");
            joinIden = (String) response.get("joinIden", "");
            String difficultyLevel = (String) response.get("difficultyLevel", "");
            String videoDesc = (String) response.get("videoDesc", "");
            String setId = (String) response.get("setId", "");
            List sales = (List) response.getObject("sales");
            // "-1" (also the default when missing) means the video is not collected; any other
            // value means it is.
            String collectId = (String) response.get("collectId", "-1");
            String userName = (String) response.get("userName", "");
            String headPicture = (String) response.get("headPicture", "");
            String videoOwner = (String) response.get("videoOwner", "");
            String videoPath = (String) response.get("videoPath", "");
            String openListen = (String) response.get("openListen", "");
            String openDub = (String) response.get("openDub", "");
            // Both flags default to "1" when absent: integralActivate "0" means a points unlock is
            // required, and isActivate "0" means it is already unlocked.
            String integralActivate = (String) response.get("integralActivate", "1");
            String isActivate = (String) response.get("isActivate", "1");

            if (videoInfo == null) {
                videoInfo = new VideoDetailInfo(videoId, setId, videoName, coverPath, videoDesc, videoPath, openListen, openDub);
            } else {
                videoInfo.setVideoDetailInfo(videoId, setId, videoName, coverPath, videoDesc, videoPath, openListen, openDub);
            }
            videoInfo.setIntegralActivate(integralActivate);
            videoInfo.setIsActivate(isActivate);

            if ("-1".equals(collectId)) {
                collectImage.setImageResource(2131558479);
                collectText.setText("收藏");
            } else {
                collectImage.setImageResource(2131558758);
                collectText.setText("已收藏");
            }
            GlobalUtil.imageLoad(coverImage, "https://media.dubapp.example" + coverPath);
            // The owner line is prepended only when present, e.g. owner "O" and desc "D" give
            // "O\n视频简介：D", and an empty owner gives "视频简介：D".
            descText.setText((TextUtils.isEmpty(videoOwner) ? "" : videoOwner + "\n") + "视频简介：" + videoDesc);
            expandedDescText.setText((TextUtils.isEmpty(videoOwner) ? "" : videoOwner + "\n") + "视频简介：" + videoDesc);
            videoNameText.setText(videoName);
            playCountText.setText(String.format("%s", playCount));
            findViewById(R.id.layout_play_count).setVisibility(View.VISIBLE);
            // 显示用户信息
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(headPicture)) {
                userNameText.setText(userName);
                avatarImage.setBorderWidth(0);
                GlobalUtil.imageLoad(avatarImage, "https://media.dubapp.example" + headPicture);
                userInfoLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(integralActivate)) {
                if ("0".equals(isActivate)) {
                    activateImage.setImageResource(2131558813);
                } else {
                    activateImage.setImageResource(2131558812);
                }
                // The unlock prompt text is stored so the dub button's confirm dialog can show it
                // later.
                String activateText = (String) response.get("activateText", "");
                videoInfo.setActivateText(activateText);
                activateImage.setVisibility(View.VISIBLE);
            } else {
                activateImage.setVisibility(View.GONE);
            }
            // joinIden is stored before renderRules runs below, because renderRules reads it to
            // decide whether to offer the long-press sex change.
            if ("0".equals(this.joinIden)) {
                findViewById(R.id.container_less_count).setVisibility(View.VISIBLE);

                // 获取待合配数量并显示
                int count = (Integer) response.get("joinSponsorCount", 0);
                if (count > 0) {
                    ViewStub combineTipsViewStub = findViewById(R.id.stub_combine_tips);
                    if (combineTipsViewStub != null) {
                        View inflateView = combineTipsViewStub.inflate();
                        TextView lessCountText = inflateView.findViewById(R.id.text_less_count);
                        lessCountText.setText("该素材有" + count + "个待合配");
                        View seeBtn = inflateView.findViewById(R.id.btn_see);
                        seeBtn.setOnClickListener(this);
                    }
                }
            } else {
                findViewById(R.id.container_less_count).setVisibility(View.GONE);
            }

            // 通过服务器返回的规则列表和修改权限标识来展示角色
            Object obj = response.getObject("rules");
            if (null != obj) {
                renderRules((List<Map>) obj, (String) response.get("ruleModifyPermit", "1"));
            }
            if (!TextUtils.isEmpty(difficultyLevel)) {
                // difficultyLevel must be numeric text, since it is parsed with Integer.parseInt
                // before being mapped to a display string.
                int difLevel = Integer.parseInt(difficultyLevel);
                String difficultyStr = GeneralUtils.getDifficultyLevelStr(difLevel);
                difficultyText.setText(String.format("难度：%s", difficultyStr));
            }
            // 听段按钮处理
            if ("1".equals(openListen)) {
                listenButton.setVisibility(View.GONE);
            } else if ("0".equals(openListen)) {
                listenButton.setVisibility(View.VISIBLE);
                listenButton.setOnClickListener(this);
            }// 配音按钮处理
            // openDub "1" turns the dub button into a listen-show shortcut; "0" routes it through
            // onClick's login, unlock and permission checks.
            if ("1".equals(openDub)) {
                dubButton.setText("傻瓜听力");
                dubButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ListenShowActivity.getStartIntent(VideoDetailActivity.this, videoId));
                    }
                });
            } else if ("0".equals(openDub)) {
                dubButton.setText("我要配音");
                dubButton.setOnClickListener(this);
            }
            // The ranking section appears only for a non-empty sales list, in the same
            // wrap-content horizontal layout as the related videos.
            if (sales != null && sales.size() != 0) {
                rankRcv.setHasFixedSize(true);
                rankRcv.setLayoutManager(new LinearLayoutManager(VideoDetailActivity.this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rankRcv.setNestedScrollingEnabled(false);
                VideoRankRcvAdapter adapter = new VideoRankRcvAdapter(this, sales);
                rankRcv.setAdapter(adapter);
                rankLayout.setVisibility(View.VISIBLE);
            } else {
                rankLayout.setVisibility(View.GONE);
            }
            // Listeners are attached after every successful bind because initPage recreates all
            // views and their earlier listeners are gone.
            setListener();

            // 如果有广告，显示播报广告内容
            Object advsObj = response.getObject("advs");
            if (null != advsObj) {
                List<Map> advs = (List<Map>) advsObj;
                if (!advs.isEmpty()) {
                    List<Notice> datas = new ArrayList<>();
                    for (Map item : advs) {
                        // Each ad map becomes a Notice with missing keys turned into empty strings
                        // and a fixed type of 0.
                        String content = null == item.get("AdDesc") ? "" : item.get("AdDesc").toString();
                        String url = null == item.get("AdPath") ? "" : item.get("AdPath").toString();
                        String iden = null == item.get("AdIden") ? "" : item.get("AdIden").toString();
                        int type = 0;
                        datas.add(new Notice(content, url, iden, type));
                    }
                    // 处理广告布局
                    ViewStub stub = findViewById(R.id.stub_notice);
                    // Inflated at most once per layout; advView is kept so the lifecycle methods
                    // can start, stop and release the marquee.
                    if (null != stub) {
                        View view = stub.inflate();
                        FrameLayout barLayout = view.findViewById(R.id.layout_title_bar);
                        advView = view.findViewById(R.id.av_title_bar);
                        advView.setTextArrays(datas);
                        barLayout.setVisibility(View.VISIBLE);
                        barLayout.setOnClickListener(this);
                    }
                }
            }
        } else {
            ToastUtil.showToast(response.getMessage());
            finish();
        }
    }

    /**
     * Method: bindViews <br/>
     * Description: 绑定ID <br/>
     */
    public final void bindViews() {
        // The loading view is created again on each call, since initPage calls this after every
        // setContentView.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.layer_root)).addView(loadingView);
        videoNameText = findViewById(R.id.text_video_name);
        activateImage = findViewById(R.id.img_activate);
        playCountText = findViewById(R.id.text_play_count);
        coverLayout = findViewById(R.id.layout_cover);
        difficultyText = findViewById(R.id.text_difficulty);
        shareLayout = findViewById(R.id.layout_share);
        collectLayout = findViewById(R.id.layout_collect);
        collectImage = findViewById(R.id.img_collect);
        collectText = findViewById(R.id.text_collect);
        coverImage = findViewById(R.id.img_video_cover);
        userInfoLayout = findViewById(R.id.layout_user_info);
        avatarImage = findViewById(R.id.img_avatar);
        userNameText = findViewById(R.id.text_user_name);
        rankLayout = findViewById(R.id.layout_rank);
        rankRcv = findViewById(R.id.rcv_rank);
        moreVideoLayout = findViewById(R.id.layout_more_video);
        moreVideoRcv = findViewById(R.id.rcv_more_video);
        dubButton = findViewById(R.id.button_dub);
        rankTitleText = findViewById(R.id.rank_title_text);
        arrowImage = findViewById(R.id.img_arrow);
        descText = findViewById(R.id.text_desc);
        expandedDescText = findViewById(R.id.text_extend_desc);
        listenButton = findViewById(R.id.button_listen);
        descToggleLayout = findViewById(R.id.layout_desc_toggle);
        rulesLayout = findViewById(R.id.layout_rules);
        videoPlayer = findViewById(R.id.player);

        backButton = findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);

        videoContainer = findViewById(R.id.video_container);
        int statusH = DensityUtil.getStatusBarHeight(this);
        // 设置播放容器的宽高
        LayoutUtils.setLayoutParams(videoContainer, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9);
        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) backButton.getLayoutParams();
        int topSpacing = DensityUtil.dip2px(this, 10);
        // The back button gets a 10 dp left margin and 10 dp plus the status bar height on top, so
        // it sits clear of the status bar.
        backParams.setMargins(topSpacing, topSpacing + statusH, 0, 0);
        backButton.setLayoutParams(backParams);

        loadingView.setOnReLoadClickListener(() -> loadVideoDetail());
        backButton.setOnClickListener(v -> handleBack());

        // 长按复制视频名称
        videoNameText.setOnLongClickListener(v -> {
            if (videoInfo != null) {
                if (!TextUtils.isEmpty(videoInfo.getVideoName())) {
                    GeneralUtils.copyContent(VideoDetailActivity.this, videoInfo.getVideoName(), "已复制");
                }
            }
            return false;
        });
    }

    @Override
    public void initView() {
        initPage();
    }

    /**
     * 初始化页面
     */
    public final void initPage() {
        // Replaces the whole view tree, which is why bindViews must run right after it; every
        // field found earlier then points at discarded views.
        setContentView(2131493049);
        bindViews();
        loadVideoDetail();
        // The two requests are sent one after the other without waiting; their replies come back
        // separately as messages 1 and 3.
        likeVideo();
    }

    /**
     * 隐藏并移除加载视图
     */
    public final void dismissLoading() {
        // Nulling the field makes later calls no-ops, so only the first detail reply removes the
        // overlay.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.layer_root)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * 退后处理
     */
    public final void handleBack() {
        if (videoPlayer != null) {
            // 先退出全屏或小窗
            if (videoPlayer.isFullScreen()) {
                if (videoPlayer.exitFullScreen()) {
                    return;
                }
            }
            if (videoPlayer.isTinyWindow()) {
                if (videoPlayer.exitTinyWindow()) {
                    return;
                }
            }
        }
        // A page opened from a push goes to IndexActivity (then finishes) instead of popping back
        // to whatever was underneath.
        if (isPush) {
            startActivity(IndexActivity.newIntent(VideoDetailActivity.this, "", false));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_bar: // 播报通知栏
                // Opens the ad that the marquee is showing at the moment of the tap, using its
                // iden and content.
                if (advView != null) {
                    Notice currData = advView.getDisplayedData();
                    if (currData != null) {
                        GeneralUtils.advJumpEvent(this, currData.getIden(), currData.getContent());
                    }
                }
                break;
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.layout_collect:
                addToCollection();
                break;
            case R.id.img_video_cover:
                // Stops the application's play services first, and hides the page back button
                // because the player controller has its own.
                MyApplication.getInstance().stopPlayServices(this);
                backButton.setVisibility(View.GONE);
                playVideo("https://media.dubapp.example" + videoInfo.getVideoPath(), videoInfo.getVideoName());
                break;
            case R.id.layout_desc_toggle: {
                // Collapsed and expanded texts swap visibility; the arrow plays the same animation
                // both ways and its icon is switched to match the new state.
                if (expandedDescText.getVisibility() == View.GONE) {
                    expandedDescText.setVisibility(View.VISIBLE);
                    descText.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(this, 2130771984);
                    animation.setInterpolator(new LinearInterpolator());
                    arrowImage.startAnimation(animation); // 启动动画
                    arrowImage.setImageResource(2131558767);
                } else if (expandedDescText.getVisibility() == View.VISIBLE) {
                    expandedDescText.setVisibility(View.GONE);
                    descText.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, 2130771984);
                    animation.setInterpolator(new LinearInterpolator());
                    arrowImage.startAnimation(animation); // 启动动画
                    arrowImage.setImageResource(2131558768);
                }
                break;
            }
            case R.id.layout_share:
                showShareDialog(this, null, false);
                break;
            case R.id.rank_title_text:
                startActivity(UserShowTimeActivity.newIntent(this, "videoName", videoInfo.getVideoName(), "本篇排行"));
                break;
            case R.id.button_dub:
                // Dubbing needs a logged-in user; without a user id the login popup is shown and
                // nothing else happens.
                String userId = SettingUtil.getUserInfo(this).getUserid();
                if (userId == null || "".equals(userId)) {
                    ToastUtil.show(VideoDetailActivity.this, "请先注册或登录，以便记录学习结果~");
                    new LoginPopupWindow(VideoDetailActivity.this).show(rankRcv);
                    return;
                }
                // Locked videos (integralActivate "0", isActivate "1") must be unlocked first:
                // level-1 users unlock right away, others confirm through a dialog showing the
                // stored activateText. Unlocked or free videos go straight to the permission
                // check.
                if ("0".equals(videoInfo.getIntegralActivate())) // 需要积分解锁
                {
                    if ("1".equals(videoInfo.getIsActivate())) {
                        int localType = (int) SettingUtil.getParam("userLevel", 1);
                        if (localType == 1) {
                            activateVideo();
                        } else {
                            GeneralUtils.showToastDialog(VideoDetailActivity.this, null, videoInfo.getActivateText(), "不解锁", "我要解锁", (dialog, which) -> {
                                dialog.dismiss();
                                activateVideo();
                            });
                        }
                    } else {
                        this.requestDubPermission();
                    }

                } else {
                    this.requestDubPermission();
                }
                break;
            case R.id.button_listen:
                // Same login gate as dubbing before opening the listen-show activity.
                String userId1 = SettingUtil.getUserInfo(this).getUserid();
                if (userId1 == null || "".equals(userId1)) {
                    ToastUtil.show(VideoDetailActivity.this, "请先注册或登录，以便记录学习结果~");
                    new LoginPopupWindow(VideoDetailActivity.this).show(rankRcv);
                    return;
                }
                startActivity(ListenShowActivity.getStartIntent(VideoDetailActivity.this, videoId));
                break;
            case R.id.btn_see:
                // 点击查看需要合配的小组视频
                CombineListFormVideoDetailActivity.start(VideoDetailActivity.this, videoId, videoInfo.getVideoName(), videoInfo.getCoverPath());
                break;
            default:
                break;
        }
    }

    /**
     * 分享内容
     *
     * @param context 上下文
     * @param dialogTitle 指定的分享平台，为null时不指定
     * @param isDirect 是否直接分享
     */
    public final void showShareDialog(Context context, String dialogTitle, boolean isDirect) {
        // Reads videoInfo, so it works only after a detail reply has been bound.
        String shareTitle = "外语配音-" + videoInfo.getVideoName() + ",配得不错吧!你来试试?";
        String shareDesc = videoInfo.getVideoDesc();
        OnekeyShare oks = new OnekeyShare();
        // Both callers pass isDirect false, which turns silent mode on.
        oks.setSilent(!isDirect);
        if (dialogTitle != null) {
            oks.setPlatform(dialogTitle);
        }
        // Two platforms are left out of the share panel.
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode(true);
        // title标题
        oks.setTitle(shareTitle);
        oks.setTitleUrl("https://dubapp.example/vshow/video/wap/" + videoId);
        // The text is the description, a space, then the same video page link used for the title
        // and URL.
        oks.setText(shareDesc + " " + "https://dubapp.example/vshow/video/wap/" + videoId);
        // 设置分享的封面图
        oks.setImageUrl("https://media.dubapp.example" + videoInfo.getCoverPath());
        // 分享链接
        oks.setUrl("https://dubapp.example/vshow/video/wap/" + videoId);
        // 分享此内容的网站名称
        oks.setSite("乐配");
        // 分享此内容的网站地址
        oks.setSiteUrl("https://dubapp.example");

        // 添加好友
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), 2131231237), "乐配好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both custom entries build the same in-app share payload from the video id, name
                // and cover, and differ only in the screen that picks the recipients.
                String extension = TIMSendMessageUtils.getShareDubVideoMessage(videoId, videoInfo.getVideoName(), videoInfo.getCoverPath());
                FansSelectActivity.startShare(VideoDetailActivity.this, "选择分享", true, extension, false, "");
            }
        });
        // 添加到群聊
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), 2131231236), "乐配群组", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String extension = TIMSendMessageUtils.getShareDubVideoMessage(videoId, videoInfo.getVideoName(), videoInfo.getCoverPath());
                startActivity(ShareChooseListActivity.createShareIntent(VideoDetailActivity.this, true, extension));
            }
        });
        oks.show(context);
    }

    @Override
    public void initData() {
        // 获取上个界面传递过来ID
        initExtra();
    }

    /**
     * Method: initExtra <br/>
     * Description: 初始化额外数据 <br/>
     */
    public final void initExtra() {
        Intent intent = getIntent();
        // A missing extra leaves videoId null and isPush false.
        videoId = intent.getStringExtra("video_id");
        isPush = intent.getBooleanExtra("IS_PUSH", false);
    }

    // 设置监听
    public final void setListener() {
        // All five views share this activity's onClick, which tells them apart by view id.
        coverImage.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        rankTitleText.setOnClickListener(this);
        descToggleLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player and marquee are released here, and a still-open timbre popup is dismissed so
        // it does not outlive the window.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (null != advView) {
            advView.releaseResources();
        }
        if (null != this.timbreEditPopup && this.timbreEditPopup.isShowing()) {
            this.timbreEditPopup.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so initExtra reads the new extras rather than those of the first
        // launch; the old player is released before the page is rebuilt.
        setIntent(intent);
        initExtra();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        initPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The marquee is paused with the player and restarted in onResume.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (null != advView) {
            advView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (advView != null) {
            advView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 释放播放器
        if (videoPlayer != null) {
            // Frees the underlying player while the page is hidden; the view itself is kept, and
            // full release waits for onDestroy.
            videoPlayer.releasePlayer();
        }
    }

    /**
     * 请求配音权限
     */
    public final void requestDubPermission() {
        // If applyPermissionTips returns true, dubbing starts at once; otherwise the tips dialog's
        // confirm button calls goToDub.
        if (GeneralUtils.applyPermissionTips(this, getResources().getString(2131755369), (dialog, which) -> {
                    dialog.dismiss();
                    goToDub();
                },
                Manifest.permission.RECORD_AUDIO)) {
            goToDub();
        }
    }

    /**
     * 动态申请权限
     *
     * @param requestCode 请求码
     * @param permissions 申请的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // 333 is the request code goToDub passes when asking for the record-audio permission;
            // a grant opens DubActivity just as goToDub does, and a denial offers the settings
            // screen.
            case 333: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (videoPlayer != null) {
                        videoPlayer.pause();
                    }
                    Bundle data = new Bundle();
                    data.putString("videoId", videoId);
                    startActivity(DubActivity.createIntent(VideoDetailActivity.this, data));
                } else {
                    showPermissionDeniedDialog(getResources().getString(2131755920));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 跳转到配音界面
     */
    public final void goToDub() {
        // If the permission is already held, the player is paused when playing and DubActivity
        // opens with the videoId in a Bundle; otherwise the system prompt's result arrives in
        // onRequestPermissionsResult.
        if (PermissionUtils.getRecordAudioPermission(VideoDetailActivity.this, 333)) {
            if (videoPlayer != null && videoPlayer.isPlay()) {
                videoPlayer.pause();
            }
            Bundle data = new Bundle();
            data.putString("videoId", videoId);
            startActivity(DubActivity.createIntent(VideoDetailActivity.this, data));
        }
    }

    /**
     * 显示权限不足对话框
     *
     * @param message 提示内容
     */
    public final void showPermissionDeniedDialog(String message) {
        // The dialog cannot be cancelled by touching outside it, so the user has to pick settings
        // or cancel.
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.jumpToSetting(VideoDetailActivity.this);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    /**
     * 渲染角色
     *
     * @param rules 规则列表
     */
    public final void renderRules(List<Map> rules, String ruleModifyPermission) {
        // An empty list leaves rulesLayout in its layout state and adds nothing.
        if (rules.isEmpty()) { // 角色为空时不处理
            return;
        }
        // 显示角色容器区域
        rulesLayout.setVisibility(View.VISIBLE);
        int length = rules.size();
        for (int i = 0; i < length; i++) {
            Map ruleMap = rules.get(i);
            // Each rule gets its own inflated row, numbered from 1 in its title, e.g. the third
            // rule shows "角色3：".
            View ruleView = LayoutInflater.from(this).inflate(2131493597, null);
            TextView ruleTitle = ruleView.findViewById(R.id.tv_rule_title);
            TextView ruleName = ruleView.findViewById(R.id.tv_rule_name);
            View ruleOptEdt = ruleView.findViewById(R.id.ruleOptEdt); // 修改角色性别
            RecyclerView timbreRcv = ruleView.findViewById(R.id.rcv_timbre); // 音色列表
            String combineName = ruleMap.get("ruleName") == null ? "" : ruleMap.get("ruleName").toString();
            String combineId = ruleMap.get("ruleId") == null ? "" : ruleMap.get("ruleId").toString();
            // A missing ruleStatus defaults to "1", and a missing ruleSex defaults to "1" further
            // down; editing needs ruleStatus "0".
            String ruleStatus = ruleMap.get("ruleStatus") == null ? "1" : ruleMap.get("ruleStatus").toString();
            Object timbersObj = ruleMap.get("timbers");
            ruleName.setText(combineName);
            ruleTitle.setText("角色" + (i + 1) + "：");

            // hasTimbers is true only for a non-null, non-empty timbres list; otherwise the timbre
            // block and its list are hidden.
            boolean hasTimbers = !(null == timbersObj || ((List) timbersObj).isEmpty());
            if (hasTimbers) { // 如果音色列表有效，显示音色
                // 音色列表
                timbreRcv.setHasFixedSize(true);
                timbreRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                // A new item decoration is added to each row's own RecyclerView, with 8 dp
                // spacing.
                timbreRcv.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 8.0f), true));
                VideoDetailRulerEdtRcvAdapter timbreAdapter = new VideoDetailRulerEdtRcvAdapter(this, (List) timbersObj);
                timbreRcv.setAdapter(timbreAdapter);
            } else {
                // 隐藏音色
                View tempLayout = ruleView.findViewById(R.id.rule_timbre_layout);
                tempLayout.setVisibility(View.GONE);
                timbreRcv.setVisibility(View.GONE);
            }

            // Editing needs both the page-level permission ("0") and this rule's status ("0"). The
            // view id is looked up inside ruleView, so it is the row's own view and not the page's
            // description toggle.
            if ("0".equals(ruleModifyPermission) && "0".equals(ruleStatus)) {
                // 带有长按事件的角色修改
                View timbreText = ruleView.findViewById(R.id.layout_desc_toggle);
                String ruleSex = ruleMap.get("ruleSex") == null ? "1" : ruleMap.get("ruleSex").toString();
                ruleOptEdt.setVisibility(View.VISIBLE);
                timbreText.setOnClickListener(v -> {
                    showTimbreEditPopup(combineId, ruleSex, hasTimbers);
                });
                // The long-press sex change is offered only when joinIden is not "0" and the rule
                // has no timbres; a tap still opens the timbre editor in every editable case.
                if (!"0".equals(this.joinIden)) {
                    if (timbersObj == null || ((List) timbersObj).isEmpty()) { // 显示角色修改选项
                        timbreText.setOnLongClickListener(v -> showRuleSexSelectPopup(ruleSex, combineId, v));
                    }
                }
            }
            rulesLayout.addView(ruleView);
        }
    }
}
