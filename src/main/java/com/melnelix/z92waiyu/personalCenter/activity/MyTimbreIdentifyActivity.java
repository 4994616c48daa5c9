/*
 * Requests a voice timbre assessment for the logged-in user and renders it. The user may also
 * share it as an image. requestTimberAuthenticate shows a loading dialog and posts the request.
 * The Handler dismisses the dialog on either outcome and passes a success to handleAuthResponse.
 * That method fills the avatar, ratio, similar-timbre list, rule tags and three values, and
 * decides themeColor. It tints the views with themeColor and then animates the content in. Sharing
 * runs from the share popup through onShareTargetSelected to shareTimbreImage, which renders a
 * share layout into a PNG file and hands the file path to shareImage.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.personalCenter.adapter.UserOptimumRuleRcvAdapter;
import com.melnelix.z92waiyu.personalCenter.adapter.UserRimTimberRcvAdapter;
import com.melnelix.z92waiyu.utils.BitmapUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.FlowLayoutItemDecoration;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ObjectAnimatorUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.FlowLayoutManager;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.BorderTextView;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;
import com.melnelix.z92waiyu.view.rc_relativeLayout.RCRelativeLayout;

import java.io.File;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class MyTimbreIdentifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public RelativeLayout backLayout;//返回按钮
    public LinearLayout anchorLayout;
    public RecyclerView optimumRulesRecycler;
    public RecyclerView rimTimberRecycler;
    public LinearLayout rimTimberContainer;
    public TextView headValueView;
    public TextView palValueView;
    public TextView memorableValueView;
    public TextView optimumRulesTitle;
    public RCRelativeLayout shareLayout;
    public ImageView shareIcon;
    //截图部分
    public FrameLayout headerLayout;
    public LinearLayout timberCardLayout;
    public LinearLayout captureLayout;
    public CircleImageView avatarView;
    public TextView titleTextView;
    public BorderTextView ratioTextView;
    public View bgView;


    /**
     * Set only by a successful handleAuthResponse. Until then it is 0, which Android treats as
     * fully transparent. Both the screen tint and the shared image use it.
     */
    public int themeColor;

    public LoadingMoreDialog loadingDialog;

    /**
     * A null context returns without starting anything.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, MyTimbreIdentifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_timber_identify;
    }

    @SuppressLint("CutPasteId")
    @Override
    public void initView() {
        backLayout = findViewById(R.id.rl_top_back);
        avatarView = findViewById(R.id.iv_timber_avatar);
        headerLayout = findViewById(R.id.fl_content);
        titleTextView = findViewById(R.id.tv_timber_title);
        ratioTextView = findViewById(R.id.tv_timber_ratio);
        anchorLayout = findViewById(R.id.ll_anchor_layout);

        rimTimberRecycler = findViewById(R.id.rcv_rim_timber);
        rimTimberContainer = findViewById(R.id.ll_rim_timber_container);

        headValueView = findViewById(R.id.tv_head_value);
        palValueView = findViewById(R.id.tv_pal_value);
        memorableValueView = findViewById(R.id.tv_memorable_value);

        optimumRulesTitle = findViewById(R.id.tv_optimum_rules_title);
        optimumRulesRecycler = findViewById(R.id.rcv_optimum_rules);

        shareLayout = findViewById(R.id.rl_rc_share);
        shareIcon = findViewById(R.id.iv_share);

        bgView = findViewById(R.id.v_timber_bg);

        timberCardLayout = findViewById(R.id.ll_timber_card_content);
        captureLayout = findViewById(R.id.ll_capture_layout);
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        requestTimberAuthenticate();
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final void shareTimbreImage(int position) {
        // The share layout is inflated with no parent and is never attached to the window. It is
        // laid out and drawn off screen by layoutWithLoadBitmap below.
        View capture = LayoutInflater.from(this).inflate(R.layout.live_share_timber_preview, null);
        //背景
        View backgroundView = capture.findViewById(R.id.fl_content);
        backgroundView.setBackgroundColor(themeColor);
        TextView titleTextView = capture.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        titleTextView.setTextColor(themeColor);
        // The title uses the stored user name, or a default when none is stored.
        String nickName = SPUtils.getInstance("userInfo").getString("username", "我");
        titleTextView.setText(String.format("%s的音色鉴定", nickName));
        ImageView avatarCapture = capture.findViewById(R.id.iv_avatar);
        // The captured header area of the current screen is placed inside the share layout as its
        // image. If the capture fails, that image is left as it is.
        Bitmap captureBitmap = BitmapUtil.getViewBitmap(captureLayout);
        if (captureBitmap != null) {
            avatarCapture.setImageBitmap(captureBitmap);
        }

        // The share layout is measured at full screen size before it is turned into a bitmap.
        Bitmap layoutWithLoadBitmap = BitmapUtil.layoutWithLoadBitmap(capture, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

        // The same file name is used each time, so every share overwrites the previous image.
        File pngPicturePath = new File(FileUtil.getTempPath() + "timbre_identify.png");
        boolean result = BitmapUtil.savePNGPictureByBitmap(layoutWithLoadBitmap, pngPicturePath);

        if (!result) {
            ToastUtil.showToast("分享失败，请稍后重试!");
            return;
        }

        shareImage(position, pngPicturePath.getPath());
    }


    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtil.showToast(R.string.server_error_plz_try_later);
                    break;
                case 1:
                    dismissLoading();
                    String result = msg.obj.toString();
                    handleAuthResponse(result);
                    break;
                default:
                    break;
            }
        }
    };

    public final void requestTimberAuthenticate() {
        showLoading();
        try {
            ApiResponse jsonBuilder = new ApiResponse();
            jsonBuilder.put("token", SettingUtil.getUserToken());
            jsonBuilder.put("currentTime", GlobalUtil.getCurrentTime());
            String param = jsonBuilder.buildParams();
            // The value 1 passed here is the message code the Handler treats as a response to
            // parse.
            HttpUtil.sendPostEncode(param, "https://api.service.example/api/app/vshow/v2/timberAuthenticate", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building the request throws, no response will arrive, so the dialog is closed
            // here.
            dismissLoading();
        }
    }

    public final void handleAuthResponse(String result) {
        ApiResponse resultJson = new ApiResponse(result);

        if (ApiResponse.SUCCESS.equals(resultJson.getCode())) {

            // Each missing value falls back to a placeholder string, so the three labels are never
            // left empty.
            String palValue = (String) resultJson.getOrDefault("palValue", "_._");
            String headValue = (String) resultJson.getOrDefault("headValue", "_._");
            String memorableValue = (String) resultJson.getOrDefault("memorableValue", "_._");
            Object timber = resultJson.get("timber");

            //音色数据填充
            if (timber instanceof Map) {
                Map<String, Object> timberInfo = (Map<String, Object>) timber;
                String timberName = timberInfo.get("timberName") == null ? "" : timberInfo.get("timberName").toString();
                String radio = timberInfo.get("ratio") == null ? "--%" : timberInfo.get("ratio").toString();
                // The color falls back to a fixed hex default. A malformed string from the server
                // makes Color.parseColor throw an IllegalArgumentException.
                String color = timberInfo.get("color") == null ? "#006FFF" : timberInfo.get("color").toString();

                String timberImage = timberInfo.get("timberImage") == null ? "" : timberInfo.get("timberImage").toString();
                ratioTextView.setText(String.format("%s %s", timberName, radio));
                themeColor = Color.parseColor(color);

                // The timbre image is preferred. When it is empty, the stored user portrait path
                // is used instead, and both are joined to the same media host.
                if (TextUtils.isEmpty(timberImage)) {
                    String portrait = SPUtils.getInstance("userInfo").getString("portrait", "");
                    //加载头像
                    GlobalUtil.imageLoad(avatarView, "https://media.service.example" + portrait);
                } else {
                    //加载音色头像
                    GlobalUtil.imageLoad(avatarView, "https://media.service.example" + timberImage);
                }
            } else {
                // With no timbre data, the anchor row is hidden and the app's main blue color is
                // used as the theme.
                anchorLayout.setVisibility(View.GONE);
                themeColor = GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue);
            }

            //rimTimbers数据填充
            Object rimTimbers = resultJson.get("rimTimbers");
            // Any list, even an empty one, keeps the container visible. Only a missing value or
            // one that is not a list hides it.
            if (rimTimbers instanceof List) {
                List data = (List) rimTimbers;
                rimTimberRecycler.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(MyTimbreIdentifyActivity.this);
                rimTimberRecycler.setLayoutManager(layoutManager);
                rimTimberRecycler.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(MyTimbreIdentifyActivity.this, 10), false));
                UserRimTimberRcvAdapter rimTimberRcvAdapter = new UserRimTimberRcvAdapter(MyTimbreIdentifyActivity.this, data);
                rimTimberRecycler.setAdapter(rimTimberRcvAdapter);
            } else {
                rimTimberContainer.setVisibility(View.GONE);
            }

            // 最优规则填充
            Object optimumRules = resultJson.get("optimumRules");
            if (optimumRules instanceof List) {
                List data = (List) optimumRules;

                // Unlike the similar-timbre list, an empty rule list hides both the title and the
                // list.
                if (data.size() == 0) {
                    optimumRulesTitle.setVisibility(View.GONE);
                    optimumRulesRecycler.setVisibility(View.GONE);
                } else {
                    optimumRulesRecycler.setHasFixedSize(true);
                    optimumRulesRecycler.setLayoutManager(new FlowLayoutManager());
                    optimumRulesRecycler.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(MyTimbreIdentifyActivity.this, 8)));

                    UserOptimumRuleRcvAdapter userOptimumRuleRcvAdapter = new UserOptimumRuleRcvAdapter(MyTimbreIdentifyActivity.this, data, themeColor);
                    optimumRulesRecycler.setAdapter(userOptimumRuleRcvAdapter);
                }
            } else {
                optimumRulesTitle.setVisibility(View.GONE);
                optimumRulesRecycler.setVisibility(View.GONE);
            }

            //数据填充
            headValueView.setText(headValue);
            palValueView.setText(palValue);
            memorableValueView.setText(memorableValue);


            //颜色填充
            avatarView.setBorderColor(themeColor);
            timberCardLayout.setBackgroundColor(themeColor);
            titleTextView.setTextColor(themeColor);
            ratioTextView.setTextColor(themeColor);
            headValueView.setTextColor(themeColor);
            palValueView.setTextColor(themeColor);
            memorableValueView.setTextColor(themeColor);
            bgView.setBackgroundColor(themeColor);
            ratioTextView.setStrokeColor(themeColor);
            View scrollView = findViewById(R.id.content_layout);
            // The content stays hidden until a success reaches this point. It then slides up from
            // an offset of 70 to 0 and fades its alpha from 0 to 1. Both calls pass 500 as their
            // duration argument.
            scrollView.setVisibility(View.VISIBLE);

            ObjectAnimatorUtils.translationAnim(scrollView, "translationY", 500, 70, 0);
            ObjectAnimatorUtils.translationAnim(scrollView, "alpha", 500, 0, 1);
        } else if (ApiResponse.NEED_LOGIN.equals(resultJson.getCode())) {
            //登录
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            // The login popup is anchored to the anchor row.
            loginPopupWindow.show(anchorLayout);
        } else {
            TextView errorView = findViewById(R.id.tv_error);
            String msg = resultJson.getMessage();
            errorView.setText(msg);
            errorView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the icon's space in the layout, but the icon cannot be seen or
            // tapped.
            shareIcon.setVisibility(View.INVISIBLE);
        }
    }


    public final void setListener() {
        shareIcon.setOnClickListener(this);
        //分享布局
        shareLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private void onShareTargetSelected(OperateItem operateItem) {
        // The chosen item's id is used directly as the share position.
        shareTimbreImage(operateItem.getId());
    }

    public final void shareImage(int position, String picturePath) {
        // Only positions 3 and 4 share anything, each to its own target platform. Any other id has
        // no effect here, although the PNG has already been written by then.
        if (position == 3) {
            ShareSdkUtil.shareLocalImage(this, Wechat.NAME, false, picturePath);
        } else if (position == 4) {
            ShareSdkUtil.shareLocalImage(this, WechatMoments.NAME, false, picturePath);
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.rl_top_back:
                onBackPressed();
                break;
            // The icon and the share layout open the same share popup.
            case R.id.iv_share:
            case R.id.rl_rc_share:
                OperatePopupWindow operatePopupWindow = new OperatePopupWindow(this, 3);
                operatePopupWindow.setTitle("分享到");
                operatePopupWindow.setOperateListener(operateItem -> onShareTargetSelected(operateItem));
                operatePopupWindow.show(anchorLayout);
                break;
            default:
        }
    }

    public final void showLoading() {
        // The dialog is created once and reused by later requests. Being cancelable, it can be
        // dismissed before the response arrives.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.Alert_Dialog_Style);
            loadingDialog.setTitle("正在鉴定音色...");
            loadingDialog.setCancelable(true);
        }
        // The isShowing check stops a second call from showing the dialog again while it is
        // already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }
}
