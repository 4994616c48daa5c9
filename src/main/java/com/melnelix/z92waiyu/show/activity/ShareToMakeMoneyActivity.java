/*
 * Lets the user build a personalised share page for one dub and then share it. The user either
 * picks a server background template or a gallery image, and types an intro text. initData reads
 * the DubShareInfo extra. initView then shows a loading dialog, and loadData fires the
 * template-list and video-path requests. Their responses come back to the handler by message code,
 * and the dialog closes once both flags are set. Submitting posts the chosen templateId, or
 * uploads the compressed gallery image, and the reply's shareId opens the share sheet.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.adapter.DubShareBgSelectAdapter;
import com.melnelix.z92waiyu.show.model.DubShareInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.BlurLayout;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import com.lzy.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import app.net.PickerImageLoader;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 分享赚钱页面
 */
@SuppressLint("WrongConstant")
public class ShareToMakeMoneyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Blurred backdrop: updateFrame is called after every background change, and the blur only
     * runs between onStart and onStop.
     */
    public BlurLayout blurLayout;
    public ImageView bgImage;
    public TextView nameText;
    public NiceVideoPlayer videoPlayer;
    public ImageView coverImage;
    public FrameLayout playLayout;
    public EditText remarkEdit;
    public RecyclerView bgRecycler;
    /**
     * The select label inside the adapter footer; it is shown while a gallery image is the
     * background and hidden once a template is tapped.
     */
    public View footView;
    public LinearLayout submitLayout;

    public DubShareBgSelectAdapter bgAdapter;
    public DubShareInfo shareInfo;
    /**
     * Id of the chosen server template. It is empty when a gallery image is the background, and
     * that empty value is what routes submission to the compress-and-upload path.
     */
    public String templateId;
    /**
     * Local path of the gallery image picked in onActivityResult; compressImage refuses to run
     * while it is empty.
     */
    public String imagePath;
    /**
     * One counter shared by the template and video-path retry branches, so failures of one request
     * use up retries of the other.
     */
    public int retryCount;

    public LoadingMoreDialog loadingDialog;
    /**
     * Set when the template response arrives; tryDismissLoading waits for this and videoReady
     * together.
     */
    public boolean templatesLoaded;
    public boolean videoReady;

    /**
     * Does nothing for a null context; the info travels as a Parcelable extra under the key info,
     * which readIntentInfo reads back.
     */
    public static void start(Context context, DubShareInfo info) {
        if (context == null) return;
        Intent intent = new Intent(context, ShareToMakeMoneyActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * Handles responses on the thread that created it, by message code: 1 is the template list, 2
     * is the video path and 3 is the share submission, as passed in the request methods.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    templatesLoaded = true;
                    handleTemplateList(msg.obj.toString());
                    tryDismissLoading();
                    break;
                case 0:
                    ToastUtil.showToast(R.string.service_exception);
                    // With retryCount starting at 0, template failures retry at counts 0, 1, 2 and
                    // 3, which is four retries; the fifth failure closes the dialog. The toast
                    // shows on every failure.
                    if (!templatesLoaded && retryCount <= 3) {
                        retryCount += 1;
                        requestTemplates();
                    } else {
                        dismissLoadingDialog();
                    }
                    break;
                case 3:
                    showShareDialog(msg.obj.toString());
                    break;
                case 2:
                    videoReady = true;
                    parseVideoPath(msg.obj.toString());
                    tryDismissLoading();
                    break;
                case -1:
                    // The limit here is one lower: starting from 0, the video path is retried
                    // three times, or fewer if template retries have already raised the shared
                    // counter.
                    if (!videoReady && retryCount <= 2) {
                        retryCount += 1;
                        requestVideoPath();
                    } else {
                        dismissLoadingDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Adapter callback for a tapped template. It hides the footer label, loads the template image
     * from the media host and reads templateId from the item map at that position, storing an
     * absent id as an empty string. The blur frame is then refreshed to match.
     */
    private void onTemplateSelected(String path, int position) {
        footView.setVisibility(View.GONE);
        GlobalUtil.imageLoadNoDefault(bgImage, "https://media.app.example" + path);
        Map<String, Object> map = (Map<String, Object>) bgAdapter.getItemData(position);
        templateId = map.get("templateId") == null ? "" : map.get("templateId").toString();
        blurLayout.updateFrame();
    }

    /**
     * On success, stores videoPath (empty if missing) into shareInfo, which playVideo appends to
     * the media host. A not-logged-in code anchors the login popup to the recycler, and any other
     * code toasts the server message.
     */
    public final void parseVideoPath(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            String videoPath = apiResponse.get("videoPath") == null ? "" : apiResponse.get("videoPath").toString();
            shareInfo.setVideoPath(videoPath);
        } else if (ApiResponse.NOT_LOGGED_IN.equals(apiResponse.getCode())) {
            LoginPopupWindow pop = new LoginPopupWindow(this);
            pop.show(bgRecycler);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * 显示加载对话框
     */
    public final void showLoadingDialog() {
        // The dialog is built once and reused, and the isShowing check stops a second call from
        // showing it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.ProgressDialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * Single-image picker; request code 7 is what onActivityResult matches on.
     */
    public final void openImagePicker() {
        configImagePicker();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 7);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_to_make_money;
    }

    @Override
    public void initData() {
        readIntentInfo();
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void loadData() {
        // Both requests start together; each response sets its own flag, and tryDismissLoading
        // waits for both.
        requestTemplates();
        requestVideoPath();
    }

    @Override
    public void initView() {
        blurLayout = findViewById(R.id.blurLayout);
        bgImage = findViewById(R.id.iv_bg);
        nameText = findViewById(R.id.tv_aut_name);
        videoPlayer = findViewById(R.id.videoView);
        coverImage = findViewById(R.id.im_player_cover);
        playLayout = findViewById(R.id.ll_play);
        remarkEdit = findViewById(R.id.et_text_desc);
        bgRecycler = findViewById(R.id.recyclerView);
        submitLayout = findViewById(R.id.btnCopy);

        TextView titleText = findViewById(R.id.tv_page_title);
        titleText.setText("个性化分享页");

        // Closed by tryDismissLoading once both loads finish, or by the handler when retries run
        // out.
        showLoadingDialog();

        // Needs shareInfo already set by readIntentInfo.
        GlobalUtil.imageLoadNoDefault(coverImage, "https://media.app.example" + shareInfo.getCoverPath());
        nameText.setText(shareInfo.getVideoName());

        SimpleItemAnimator animator = (SimpleItemAnimator) bgRecycler.getItemAnimator();
        // Disabling change animations makes items redraw without the default cross-fade when their
        // selection changes.
        animator.setSupportsChangeAnimations(false);

        // The submit button takes two thirds of the screen width: a 1080px screen gives 720, and
        // the cast drops any fraction.
        LayoutUtils.setLayoutWidth(submitLayout, (int) (ScreenUtils.getScreenWidth() / 1.5));
    }

    public final void tryDismissLoading() {
        if (templatesLoaded && videoReady) {
            dismissLoadingDialog();
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Finishes the screen with a toast when there is no intent or no info extra; the rest of the
     * screen relies on shareInfo being non-null.
     */
    public final void readIntentInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.showToast("加载异常!");
            finish();
        } else {
            shareInfo = intent.getParcelableExtra("info");
            if (shareInfo == null) {
                ToastUtil.showToast("加载异常!");
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's items result with request code 7 and at least one image. Only
        // the first image is used, which matches the limit of 1. Clearing the adapter selection
        // and blanking templateId switches submission to the upload path.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 7) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.isEmpty()) {
                    return;
                }
                bgAdapter.clearSelection();
                footView.setVisibility(View.VISIBLE);
                imagePath = images.get(0).path;
                GlobalUtil.displayFromSDCard(bgImage, imagePath);
                templateId = "";
                blurLayout.updateFrame();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_play) {
            playVideo("https://media.app.example" + shareInfo.getVideoPath());
            playLayout.setVisibility(View.GONE);
        } else if (id == R.id.btnCopy) {
            // An empty intro text blocks submission and moves focus to the field.
            if (TextUtils.isEmpty(remarkEdit.getText().toString())) {
                ToastUtil.showToast("请填写个性介绍语!");
                remarkEdit.requestFocus();
                return;
            }
            // A non-empty templateId means a server template is the background, so no file is
            // sent. Otherwise the gallery image is compressed and uploaded.
            if (!TextUtils.isEmpty(templateId)) {
                submitDub(null);
            } else {
                compressImage();
            }
        }
    }

    /**
     * Luban writes its output to the temp dir and hands the file to submitDub. Files below the
     * 3072 threshold, which Luban measures in KB, and paths the filter rejects (empty or ending in
     * .gif) are not compressed. A compression error only shows a toast, so nothing is submitted.
     */
    public final void compressImage() {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.showToast("图片无法使用，请重新选择!");
            return;
        }
        Luban.with(this)
                .load(imagePath)
                .ignoreBy(3072)
                .setTargetDir(getTempDir())
                .filter(s -> isValidImagePath(s))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        submitDub(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast("图片无法使用，请重新选择!");
                    }
                }).launch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is closed explicitly so it does not outlive the activity.
        dismissLoadingDialog();
        // 释放视频
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (handler != null) {
            handler.removeMessages(0);
            // removeCallbacksAndMessages(null) drops every pending message, so late responses no
            // longer reach this screen's views; it already covers the removeMessages(0) call above
            // it.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // Pausing here stops playback while the screen is covered.
            videoPlayer.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Blur runs only while the screen is visible and is paused in onStop before the superclass
        // call.
        blurLayout.startBlur();
    }

    @Override
    public void onStop() {
        blurLayout.pauseBlur();
        super.onStop();
    }

    /**
     * Creates the temp directory if it is missing, so Luban always has a target.
     */
    public final String getTempDir() {
        String tempDir = GlobalUtil.TEMP_PATH;
        FileUtil.createOrExistsDir(tempDir);
        return tempDir;
    }

    /**
     * Does nothing after onDestroy has released and nulled the player. The mobile-network toast
     * appears after playback has already started.
     */
    public final void playVideo(String url) {
        if (videoPlayer != null) {
            //1.设置视频播放类型
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            //2.添加视频路径
            videoPlayer.setUp(url, null);
            //3.创建控制器并添加到播放器
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            controller.setSimplePlayMode();
            videoPlayer.setController(controller);
            //4.开始播放
            videoPlayer.start();

            if (!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
                ToastUtil.show(this, "当前处于移动网络!");
            }
        }
    }

    /**
     * The picker is a singleton, so these settings apply to every later pick: single mode, camera
     * allowed, no cropping, one image.
     */
    public final void configImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();

        //设置图片加载器
        imagePicker.setImageLoader(new PickerImageLoader());

        imagePicker.setMultiMode(false);

        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);

        imagePicker.setSaveRectangle(true);

        imagePicker.setSelectLimit(1);
    }

    public final void setListener() {
        playLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
    }

    /**
     * Skips the request and marks the video ready when shareInfo already holds a videoPath;
     * otherwise the reply arrives as message code 2.
     */
    public final void requestVideoPath() {
        if (!TextUtils.isEmpty(shareInfo.getVideoPath())) {
            videoReady = true;
            return;
        }
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("dubId", shareInfo.getDubId());
            String requestUrl = "https://api.app.example/api/app/vshow/dub/selectDubPath";
            HttpUtil.sendPostEncode(params.toEncodedParams(), requestUrl, handler, 2, true, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null file posts the form fields, plus templateId when one is set. A file posts the same
     * fields with the image instead. Both replies arrive as message code 3 for showShareDialog.
     */
    public final void submitDub(File file) {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("dubId", shareInfo.getDubId());
            params.put("remark", remarkEdit.getText().toString());
            String requestUrl = "https://api.app.example/api/app/vshow/v2/insertShareDub";
            if (file == null) {
                if (!TextUtils.isEmpty(templateId)) {
                    params.put("templateId", templateId);
                }
                HttpUtil.sendPostEncode(params.toEncodedParams(), requestUrl, handler, 3, getTaskCount());
            } else {
                HttpUtil.sendFileEncode(params.toEncodedParams(), requestUrl, file, handler, 3, getTaskCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always asks for the first page of 15 templates; the reply arrives as message code 1, and the
     * handler calls this again on retries.
     */
    public final void requestTemplates() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.putInt("pageno", 1);
            params.putInt("pagerows", 15);
            String requestUrl = "https://api.app.example/api/app/setting/getShareDubTemplate";
            HttpUtil.sendPostEncode(params.toEncodedParams(), requestUrl, handler, 1, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the first template becomes the default background and templateId before the list
     * is shown. A null list returns before the adapter is touched, and an empty list leaves the
     * background unchanged.
     */
    public final void handleTemplateList(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {

            List<Map<String, Object>> source = (List<Map<String, Object>>) apiResponse.getList();
            if (source == null) return;

            if (!source.isEmpty()) {
                Map<String, Object> map = source.get(0);
                String templatePath = map.get("templatePath") == null ? "" : map.get("templatePath").toString();
                templateId = map.get("templateId") == null ? "" : map.get("templateId").toString();
                GlobalUtil.imageLoadNoDefault(bgImage, "https://media.app.example" + templatePath);
                blurLayout.updateFrame();
            }

            // The adapter, its footer and the recycler setup are built on the first response only;
            // later responses just replace the adapter data.
            if (bgAdapter == null) {
                bgAdapter = new DubShareBgSelectAdapter(this, source);
                bgAdapter.setListener(this::onTemplateSelected);

                // The footer opens the image picker; its tv_select label is kept in footView so
                // selection changes can show or hide it.
                View topView = View.inflate(this, R.layout.view_dub_share_bg_foot, null);
                footView = topView.findViewById(R.id.tv_select);
                topView.setOnClickListener(this::onFootClicked);
                bgAdapter.setFoot(topView);

                bgRecycler.setHasFixedSize(true);
                LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                bgRecycler.setLayoutManager(manager);
                // Items are spaced 14dp apart, converted to pixels for this screen's density.
                bgRecycler.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 14.0F), true, false));
                bgRecycler.setAdapter(bgAdapter);
            } else {
                bgAdapter.setmData(source);
            }
        } else if (ApiResponse.NOT_LOGGED_IN.equals(apiResponse.getCode())) {
            LoginPopupWindow pop = new LoginPopupWindow(this);
            pop.show(bgRecycler);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void onFootClicked(View v) {
        openImagePicker();
    }

    public final void showShareDialog(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // A missing or empty shareId aborts with a toast. Otherwise the share link is the
            // share path plus the shareId, with the dub cover as the thumbnail.
            String shareId = (String) apiResponse.getOrDefault("shareId", "");
            if (TextUtils.isEmpty(shareId)) {
                ToastUtil.showToast("分享失败!");
                return;
            }
            ShareSdkUtil.showShare(this, null, false,
                    "这个APP很不错！用手机给电影和动漫配音！你也来试试吧",
                    "我的配音作品，给个赞呗~",
                    "https://app.example/vshow/dub/shareDub/" + shareId,
                    "https://media.app.example" + shareInfo.getCoverPath(), "", "");
        } else if (ApiResponse.NOT_LOGGED_IN.equals(apiResponse.getCode())) {
            LoginPopupWindow pop = new LoginPopupWindow(this);
            pop.show(bgRecycler);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Null and empty paths are rejected, and the lower-casing makes the gif check
     * case-insensitive, so a.GIF and a.gif both return false.
     */
    public static boolean isValidImagePath(String path) {
        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
    }
}
