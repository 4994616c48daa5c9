/*
 * Lets a reviewer decide on one hot-dub application. On load it posts the audit id to fetch the
 * pending dub, then fills the cover, uploader details and reject-reason list, and only then
 * enables pass and reject. Pass goes through a confirm dialog and reject through a reason picker;
 * both end in sendAuditRequest, which records the chosen status and reason. Replies arrive on
 * messageHandler, keyed by msg.what (1 detail, 2 audit result, 0 failure, -1 network error), and
 * the static dispatch helpers forward them to instance methods. A successful audit swaps the
 * buttons for a result bar, enables the dub, back and profile links, and posts a DubHotAuditEvent.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DubHotAuditEvent;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperationSelectPopup;
import com.melnelix.z92waiyu.view.rc_relativeLayout.RCRelativeLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

/**
 * 审核热门申请
 */
public class AuditDubWorksActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Taken from the launch intent and sent with both the detail request and the audit request.
     */
    public String auditId;
    public NiceVideoPlayer videoPlayer;
    public TextView videoNameText;
    public ImageView coverImage;
    public ImageView playButton;
    public FrameLayout coverLayout;
    public CircleImageView avatarImage;
    public ImageView levelIconImage;
    public TextView userNameText;
    public TextView signatureText;
    public TextView auditResultText;
    public TextView rejectReasonText;
    public TextView dubDetailButton;
    public LinearLayout resultBar;
    public TextView passButton;
    public TextView rejectButton;
    public LinearLayout auditButtons;
    public PageLoadingView loadingView;
    public TextView hintText;
    /**
     * This is the row index passed to launch, or -1 when the extra is missing; it is only echoed
     * back in DubHotAuditEvent.
     */
    public int position;
    public RCRelativeLayout videoContainer;
    public TextView backButton;
    /**
     * Holds 0 for pass and 1 for reject. It is set just before the audit request is sent, and
     * handleAuditResult reads it to pick which result to draw.
     */
    public int auditStatus;
    public String rejectDesc;
    /**
     * Holds the reject choices returned with the detail reply; showRejectPopup offers them.
     */
    public List<String> rejectReasons;
    public FrameLayout userInfoLayout;
    /**
     * userId, dubId, filePath and videoName are all filled by handleDetailResult and used later by
     * onClick.
     */
    public String userId;
    public String dubId;
    public String filePath;
    public String videoName;

    public static void launch(Context context, String auditId, int position) {
        // A null context makes launch return without starting anything.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AuditDubWorksActivity.class);
        intent.putExtra("auditId", auditId);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_audit_works;
    }

    @Override
    public void initEvent() {
        super.initEvent();
        // Only the play button and reload action get listeners here. Pass, reject and the
        // post-audit links get theirs once the matching reply has arrived.
        setListener();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        auditId = intent.getStringExtra("auditId");
        // Falls back to -1 when the caller gave no position.
        position = intent.getIntExtra("position", -1);

    }

    @Override
    public void initView() {
        videoPlayer = findViewById(R.id.videoPlayer);
        videoNameText = findViewById(R.id.videoNameText);
        coverImage = findViewById(R.id.coverImage);
        playButton = findViewById(R.id.playButton);
        coverLayout = findViewById(R.id.coverLayout);
        videoContainer = findViewById(R.id.videoContainer);

        avatarImage = findViewById(R.id.avatarImage);
        levelIconImage = findViewById(R.id.levelIconImage);
        userInfoLayout = findViewById(R.id.userInfoLayout);
        userNameText = findViewById(R.id.userNameText);
        signatureText = findViewById(R.id.signatureText);
        auditResultText = findViewById(R.id.auditResultText);
        rejectReasonText = findViewById(R.id.rejectReasonText);
        dubDetailButton = findViewById(R.id.dubDetailButton);
        backButton = findViewById(R.id.backButton);

        resultBar = findViewById(R.id.resultBar);
        passButton = findViewById(R.id.passButton);
        rejectButton = findViewById(R.id.rejectButton);
        hintText = findViewById(R.id.hintText);
        auditButtons = findViewById(R.id.auditButtons);

        TextView textView = findViewById(R.id.titleName);
        textView.setText("审核作品");
        //按屏幕宽度设置视频区域高度
        int height = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38.0F)) / 1.80);
        LayoutUtils.setLayoutHeight(videoContainer, height);
        //初始化并添加加载布局
        loadingView = new PageLoadingView(this);
        // This overlay covers the page until the detail reply (what 1) or a failure (what 0)
        // removes it.
        loadingView.startLoading();
        FrameLayout frameLayout = findViewById(R.id.frameMain);
        frameLayout.addView(loadingView);

    }

    @Override
    public void loadData() {
        loadUnauditDub();
    }

    public final void setListener() {

        playButton.setOnClickListener(this);
        // Reload repeats the detail request with the same auditId.
        loadingView.setOnReLoadClickListener(this::loadUnauditDub);

    }

    public final void playVideo(String filePath, String videoName) {

        if (videoPlayer != null) {
            // The cover is hidden so that the player underneath becomes visible.
            coverLayout.setVisibility(View.GONE);
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            // Playback goes through the proxy URL from the app's video cache, not the raw address.
            String proxyUrl = MyApplication.getVideoCache(MyApplication.getContext()).getProxyUrl(filePath, true);
            videoPlayer.setUp(proxyUrl, null);
            TxVideoPlayerController controller = new TxVideoPlayerController(AuditDubWorksActivity.this);
            controller.setTitle(videoName);
            controller.setDubbingPreView();
            videoPlayer.setController(controller);
            // start is called only after setUp and setController, so the player has both a source
            // and a controller when it begins.
            videoPlayer.start();
        }

    }

    public final void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }


    /**
     * 审核
     */
    public final void sendAuditRequest(String content) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("auditId", auditId);

            // Null or empty content means pass: confirmPass sends null. Any text means reject,
            // with that text as the reason, as onRejectSelected sends the picked item.
            if (TextUtils.isEmpty(content)) {
                apiResponse.put("auditStatus", 0);
                // The status is kept locally because handleAuditResult draws pass or reject from
                // this field, not from the reply.
                auditStatus = 0;
            } else {
                apiResponse.put("auditStatus", 1);
                apiResponse.put("rejectDesc", content);
                auditStatus = 1;
                rejectDesc = content;
            }
            ToastUtil.showToast("正在请求，请稍后...");
            // The reply comes back on messageHandler with what 2 and is routed to
            // handleAuditResult.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.host.example/api/app/vshow/v2/userAuditHotDub", messageHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载未审核热门配音信息
     */
    public final void loadUnauditDub() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("auditId", auditId);
            // The reply comes back with what 1 and is routed to handleDetailResult.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.host.example/api/app/vshow/v2/selectUnauditHotDubByAuditId", messageHandler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://信息加载成功
                    // The loading overlay is hidden before the views are filled, whether the reply
                    // holds data or an error code.
                    dispatchHideLoading(AuditDubWorksActivity.this);
                    dispatchDetailResult(AuditDubWorksActivity.this, msg.obj.toString());
                    break;
                case 2://审核结果
                    // Loading is not touched here, since pass and reject only become clickable
                    // after the detail reply has removed the overlay.
                    dispatchAuditResult(AuditDubWorksActivity.this, msg.obj.toString());
                    break;
                case 0:
                    dispatchHideLoading(AuditDubWorksActivity.this);
                    ToastUtil.showToast(R.string.get_fail);
                    break;
                case -1:
                    // Hands msg.arg1 and the current loading view to NetRequestFailManager; the
                    // view is null once hideLoading has run.
                    new NetRequestFailManager(getLoadingView(AuditDubWorksActivity.this), msg.arg1);
                    break;
            }
        }
    };

    public final void showRejectPopup() {
        // Picking an entry calls onRejectSelected with the reason text; the popup is anchored to
        // resultBar.
        OperationSelectPopup popup = new OperationSelectPopup(this, "请选择驳回理由", rejectReasons);
        popup.setClickListener(this::onRejectSelected);
        popup.show(resultBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton://播放视频
                // Stops the app's background play service before the video starts.
                MyApplication.getInstance().stopPlayServices(this);
                // filePath from the detail reply is relative, so the media host is prepended.
                String path = "https://media.host.example" + filePath;
                playVideo(path, videoName);
                break;
            case R.id.passButton://通过
                // The dialog's listener dismisses the dialog and then sends a pass.
                GeneralUtils.showToastDialog(this, "操作提示", "确认通过该作品热门申请?", "取消", "确认",
                        (dialog, which) -> confirmPass(dialog, which));
                break;
            case R.id.rejectButton://驳回
                showRejectPopup();
                break;
            case R.id.backButton://返回
                finish();
                break;
            case R.id.dubDetailButton://配音作品详情
                // This case and the next are reachable only after a successful audit, since their
                // listeners are set in handleAuditResult.
                UserDubVideoDetailActivity.start(this, dubId);
                break;
            case R.id.userInfoLayout:
                OtherPeopleHomePageActivity.start(this, userId, SettingUtil.getUserId());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay if it is still showing; hideLoading does nothing on a second call.
        hideLoading();
        if (videoPlayer != null) {
            videoPlayer.release();
            // Clearing the field makes later pauseVideo and playVideo calls skip the released
            // player.
            videoPlayer = null;
        }
    }

    private void onRejectSelected(String item, int position) {
        sendAuditRequest(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses playback whenever the screen is no longer visible.
        pauseVideo();
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = findViewById(R.id.frameMain);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * These static helpers let the handler reach instance methods on the activity it was given.
     */
    public static void dispatchHideLoading(AuditDubWorksActivity auditDubWorksActivity) {
        auditDubWorksActivity.hideLoading();
    }

    public static void dispatchDetailResult(AuditDubWorksActivity auditDubWorksActivity, String message) {
        auditDubWorksActivity.handleDetailResult(message);
    }

    public final void handleDetailResult(String message) {
        ApiResponse apiResponse = new ApiResponse(message);
        // A success reply fills the page, a login-required code shows a login popup, and any other
        // code shows the server message.
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            videoName = apiResponse.getValue("videoName", "");
            String userName = apiResponse.getValue("userName", "");
            String signature = apiResponse.getValue("signature", "");
            String coverPath = apiResponse.getValue("coverPath", "");
            filePath = apiResponse.getValue("filePath", "");
            dubId = apiResponse.getString("dubId", "");
            userId = apiResponse.getString("userId", "");
            String userPicture = apiResponse.getValue("headPicture", "");
            String levelIcon = apiResponse.getValue("levelIcon", "");
            //驳回原因
            rejectReasons = apiResponse.getList();
            //加载头像
            GlobalUtil.imageLoadRoundPic(avatarImage, "https://media.host.example" + userPicture);
            //加载封面
            GlobalUtil.imageLoad(coverImage, "https://media.host.example" + coverPath);
            //加载等级标识
            GlobalUtil.imageLoad(levelIconImage, "https://media.host.example" + levelIcon);
            //用户名
            userNameText.setText(userName);
            //个性签名
            signatureText.setText(signature);
            //视频名
            videoNameText.setText(videoName);
            // Pass, reject and play are enabled only here, so they cannot be used before filePath,
            // rejectReasons and the other fields exist.
            auditButtons.setVisibility(View.VISIBLE);
            passButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
            playButton.setVisibility(View.VISIBLE);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(auditButtons);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    public static PageLoadingView getLoadingView(AuditDubWorksActivity auditDubWorksActivity) {
        return auditDubWorksActivity.loadingView;
    }

    public static void dispatchAuditResult(AuditDubWorksActivity auditDubWorksActivity, String message) {
        auditDubWorksActivity.handleAuditResult(message);
    }

    public final void handleAuditResult(String message) {
        ApiResponse apiResponse = new ApiResponse(message);
        // Only a success reply changes the page. Login-required shows a login popup, and any other
        // code shows the server message.
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            resultBar.setVisibility(View.VISIBLE);
            auditButtons.setVisibility(View.GONE);
            // Reads the status recorded by sendAuditRequest: 0 draws "通过" in blue, and anything
            // else draws "驳回" in red plus the remembered reason.
            if (auditStatus == 0) {
                auditResultText.setText("通过");
                auditResultText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            } else {
                auditResultText.setText("驳回");
                auditResultText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                rejectReasonText.setText(String.format("驳回理由：%s", rejectDesc));
                rejectReasonText.setVisibility(View.VISIBLE);

            }
            // The dub detail, back and profile links become clickable only after a successful
            // audit.
            dubDetailButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            userInfoLayout.setOnClickListener(this);
            // Posts the position from the launch intent, or -1 when none was given.
            EventBus.getDefault().post(new DubHotAuditEvent(position));
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(resultBar);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void confirmPass(DialogInterface dialog, int which) {
        // The dialog is closed first, then null is sent, which sendAuditRequest treats as a pass.
        dialog.dismiss();
        sendAuditRequest(null);
    }

}
