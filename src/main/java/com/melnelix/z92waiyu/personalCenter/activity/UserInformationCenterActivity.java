/*
 * This activity shows the signed-in user's profile (portrait with pendant, name, sex, signature)
 * and lets the user change the portrait, background image, sex and signature. Each edit sends a
 * request through HttpUtil, TakePhoto or ChoocePhoto with mHandler and a message code. mHandler
 * routes the reply string by that code to an on…Uploaded or on…Saved callback. Those callbacks
 * parse it with ApiResponse, update SettingUtil's stored user info, refresh the views and post an
 * update event, or open LoginPopupWindow when the reply says the user is not logged in. Pictures
 * picked in the chooser come back through onActivityResult. pendingSignature and pendingSex hold
 * the value sent until its reply arrives.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.qcloud.tuikit.tuisearch.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.LookMyBigPicPopupWind;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;
import listener.StringClickListener;

@DubPageTrack
public class UserInformationCenterActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public PortraitPendantImageView portraitView;
    public LinearLayout bgImageLayout;
    public LinearLayout pendantLayout;
    public LinearLayout albumLayout;
    public TextView nameText;
    public LinearLayout nameLayout;
    public TextView sexText;
    public LinearLayout sexLayout;
    public TextView copyText;
    public TextView signatureText;
    public LinearLayout signatureLayout;

    /**
     * Shared by all upload and reset requests. resetBgImage and onActivityResult replace it with a
     * new dialog, uploadPortrait reuses the current one, and dismissLoadingDialog closes whichever
     * is current.
     */
    public LoadingMoreDialog loadingDialog;
    /**
     * Loaded in initView and reloaded in onPortraitUploaded; the large-portrait popup in onClick
     * builds its URL from this copy, not from storage.
     */
    public UserInfo userInfo;

    /**
     * Written by sendSignature and read by onSignatureSaved when the code-10 reply arrives.
     */
    public String pendingSignature;
    /**
     * Written by sendSex and read by onSexSaved; it must be set before a code-12 reply arrives, or
     * the equals call there fails on null.
     */
    public String pendingSex;

    /**
     * A null context is ignored, so callers need no check of their own.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserInformationCenterActivity.class);
        context.startActivity(intent);
    }


    /**
     * Maps reply codes to callbacks: 3 is the portrait upload from uploadPortrait, 4 the album
     * background upload from onActivityResult, 14 the background reset from resetBgImage, 10 the
     * signature save and 12 the sex save. Code 0 only shows a toast and closes the loading dialog.
     * For codes 3, 4, 10, 12 and 14 the sender must put the reply in obj.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(2131755843);
                    dismissLoadingDialog();
                    break;
                case 3:
                    onPortraitUploaded(msg.obj.toString());
                    break;
                case 4:
                    onBgImageUploaded(msg.obj.toString(), true);
                    break;
                case 10:
                    onSignatureSaved(msg.obj.toString());
                    break;
                case 12:
                    onSexSaved(msg.obj.toString());
                    break;
                case 14:
                    onBgImageUploaded(msg.obj.toString(), false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return 2131493045;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The base listeners are set up first; setListener then attaches this activity to the
        // views that initView found.
        super.initListener();
        setListener();
    }

    @Override
    public void initOther() {
    }

    /**
     * The view is cast to TextView, so callers must pass one; onClick passes the copyText field
     * rather than the clicked view.
     */
    public final void copyToClipboard(View view) {
        TextView copyText = (TextView) view;
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(copyText.getText().toString());
    }


    /**
     * A reply can arrive after the activity has started closing, so the dialog is left alone in
     * that state.
     */
    public final void dismissLoadingDialog() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateUserInfoEvent event) {
        if (event.getEventType() == 0 ||
                event.getEventType() == 4) {
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            GlobalUtil.imageLoad(portraitView.getIvHeadPic(), "https://media.host.example" + userInfo.getPortrait());
            portraitView.loadPortraitPendantImg(userInfo.getFaceSurround());
        }
    }

    /**
     * The portrait reply uses the literal "0000" as its success code. The path it returns is
     * relative, so it is stored as-is and prefixed with the media host only when loading or
     * syncing it.
     */
    public final void onPortraitUploaded(String result) {
        dismissLoadingDialog();
        ApiResponse res = new ApiResponse(result);
        if ("0000".equals(res.getCode())) {
            // A missing headPortrait key yields "", which is then saved as the portrait path.
            String url = res.getString("headPortrait", "");
            userInfo = SettingUtil.getUserInfo(this);
            userInfo.setPortrait(url);
            SettingUtil.saveUserInfo(userInfo, this);

            //更新头像
            GlobalUtil.imageLoad(portraitView.getIvHeadPic(), "https://media.host.example" + url);
            //同步个人资料里的头像
            LoginUtil.modifySelfProfile(null, "https://media.host.example" + url, null);
            ToastUtil.show(this, "头像图片上传成功！");
            SettingUtil.postUpdateInfoEvent(0,
                    true);
        } else {
            ToastUtil.show(this, res.getMessage());
        }
        //删除选择好的图片
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    @Override
    public void initView() {
        portraitView = (PortraitPendantImageView) findViewById(R.id.index_portrait_view);

        bgImageLayout = (LinearLayout) findViewById(R.id.index_bgImage_layout);
        pendantLayout = (LinearLayout) findViewById(R.id.index_pendant_layout);
        albumLayout = (LinearLayout) findViewById(R.id.index_album_layout);
        nameText = (TextView) findViewById(R.id.index_name_text);
        nameLayout = (LinearLayout) findViewById(R.id.index_name_layout);
        sexText = (TextView) findViewById(R.id.index_sex_text);
        sexLayout = (LinearLayout) findViewById(R.id.index_sex_layout);
        copyText = (TextView) findViewById(R.id.index_copy_text);
        signatureText = (TextView) findViewById(R.id.userText);
        signatureLayout = (LinearLayout) findViewById(R.id.index_signature_layout);

        // Initial values come from local storage, not from the server.
        userInfo = SettingUtil.getUserInfo(this);
        nameText.setText(userInfo.getUsername());
        showSignature(userInfo.getSignature());
        // Only "0" shows 男; "1", null or any other value shows 女.
        sexText.setText("0".equals(userInfo.getSex()) ? "男" : "女");
        // The stored portrait path is relative, which is why the no-scheme loader is used here.
        portraitView.loadAllImagesNoScheme(userInfo.getPortrait(), null, userInfo.getFaceSurround());
    }

    /**
     * upload is true for an album upload (code 4) and false for a reset to the default (code 14);
     * it picks the success toast and whether cached files are deleted.
     */
    public final void onBgImageUploaded(String result, boolean upload) {
        dismissLoadingDialog();
        ApiResponse res = new ApiResponse(result);

        if (ApiResponse.CODE_SUCCESS.equals(res.getCode())) {

            // A reply without "path" stores "", and showResetBgConfirm treats an empty bgImage as
            // the default, so after that a further reset sends no request.
            String url = res.get("path") == null ? "" : res.get("path").toString();
            LogUtil.e("path:", url);

            SettingUtil.saveUserInfoByOne("bgImage", url, this);
            SettingUtil.postUpdateInfoEvent(2, false);
            if (upload) {
                ToastUtil.show(this, "背景图片上传成功！");
            } else {
                ToastUtil.showToast("已恢复为默认背景图!");
            }
        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(res.getCode())) {
            ToastUtil.show(this, 2131756232);
            // The login popup is anchored on albumLayout, as in the sex and signature callbacks.
            new LoginPopupWindow(this).show(albumLayout);
        } else {
            ToastUtil.show(this, res.getMessage());
        }
        if (upload) {//从本地上传的图片，需要删除图片
            TakePhoto.deleteCacheImg();
            ChoocePhoto.deleteCacheImg();
        }
    }

    /**
     * The reset uses the same endpoint as the album upload but sends no file (null), and its reply
     * comes back as code 14.
     */
    public final void resetBgImage() {
        loadingDialog = new LoadingMoreDialog(UserInformationCenterActivity.this, 2131821329);
        loadingDialog.setTitle("正在处理中~");
        loadingDialog.show();

        try {

            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendFileEncode(req.build(),
                    "https://api.host.example/api/app/v2/user/saveUserBgImage", null,
                    mHandler, 14, getRequestTag());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 is handled. Request code 5 uploads a background and 200 uploads a
        // portrait, and in both cases only the first selected picture is used.
        if (resultCode == 1004) {
            if (data != null && requestCode == 5) {
                // The extra is read as a serialized list of picker items; an empty or missing list
                // does nothing.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    loadingDialog = new LoadingMoreDialog(UserInformationCenterActivity.this, 2131821329);
                    loadingDialog.setTitle("正在上传中~");
                    loadingDialog.show();
                    LogUtil.e("准备上传");
                    try {
                        String path = images.get(0).path;
                        ApiResponse req = new ApiResponse();
                        req.put("token", SettingUtil.getUserInfo(this).getUserToken());
                        req.put("currentTime", System.currentTimeMillis());
                        // The reply arrives as code 4, so onBgImageUploaded runs with upload set
                        // to true.
                        ChoocePhoto.sendBgImage(req.build(), mHandler, "https://api.host.example/api/app/v2/user/saveUserBgImage", 4, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (data != null && requestCode == 200) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    uploadPortrait(images.get(0).path);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_sex_layout:
                showSexPopup(v);
                break;
            case R.id.index_name_layout:
                startActivity(ModifyUserNameActivity.newIntent(this));
                break;
            case R.id.index_signature_layout:
                showSignatureEditPopup();
                break;
            case R.id.index_album_layout:
                // The first option opens the album for a background picture; the second asks for
                // confirmation before resetting to the default.
                GeneralUtils.showTwoSelectPopup(this, v, "手机相册", "恢复默认背景",
                        text -> onPhoneAlbumClick(text), text -> onResetBgClick(text));
                break;
            case R.id.index_bgImage_layout:
                // This row opens the chooser with request code 200, so the chosen picture is sent
                // to uploadPortrait.
                ChoocePhoto.toChoosePhoto(UserInformationCenterActivity.this, 200, false);
                break;
            case R.id.index_pendant_layout:
                PortraitPendantShopActivity.start(this);
                break;
            case R.id.index_portrait_view: {
                //查看大头像，点击后可重新选择头像
                LookMyBigPicPopupWind lookMyBigPicPopupWind = new LookMyBigPicPopupWind(this, "https://media.host.example" + userInfo.getPortrait());
                // The popup's position argument is ignored; any click reopens the chooser for a
                // new portrait.
                lookMyBigPicPopupWind.setClickListener(pos -> onPortraitClick(pos));
                lookMyBigPicPopupWind.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            }
            // Whatever view carries this id, the copied text is always the contents of copyText.
            case 2131297398:
                copyToClipboard(copyText);
                ToastUtil.showToast("内容已复制到剪贴板~");
                break;
            default:
                break;
        }
    }

    /**
     * 点击手机相册选择背景图
     */
    private void onPhoneAlbumClick(String text) {
        // Request code 5 routes the chosen picture to the background upload in onActivityResult.
        ChoocePhoto.toChoosePhoto(this, 5, true);
    }

    /**
     * 点击恢复默认背景
     */
    private void onResetBgClick(String text) {
        showResetBgConfirm();
    }

    public final void showResetBgConfirm() {
        // The stored bgImage is read only after the user confirms, so an empty value gives a toast
        // and no request is sent.
        GeneralUtils.showToastDialog(this, "操作提示",
                "确认恢复为默认背景图？",
                "取消",
                "确认"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The application context is used because this code runs inside an
                        // anonymous listener.
                        UserInfo info = SettingUtil.getUserInfo(MyApplication.getContext());
                        if (TextUtils.isEmpty(info.getBgImage())) {
                            ToastUtil.showToast("当前使用的已是默认背景!");
                        } else {
                            resetBgImage();
                        }
                    }
                });
    }

    /**
     * 处理保存性别的结果
     */
    public final void onSexSaved(String result) {
        ApiResponse res = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(res.getCode())) {
            ToastUtil.show(this, "修改性别成功~");
            sexText.setText(pendingSex.equals("0") ? "男" : "女");
            SettingUtil.saveSex(pendingSex, this);
            SettingUtil.postUpdateInfoEvent(0, false);

        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(res.getCode())) {
            ToastUtil.show(this, 2131756232);
            new LoginPopupWindow(this).show(albumLayout);
        } else {
            ToastUtil.show(UserInformationCenterActivity.this, "修改性别失败~");
        }
    }

    /**
     * These views are the fields assigned in initView, so this must run after it; copyText is
     * reached only through a view looked up by id.
     */
    public final void setListener() {
        albumLayout.setOnClickListener(this);
        bgImageLayout.setOnClickListener(this);
        pendantLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        findViewById(R.id.index_pendant_layout).setOnClickListener(this);
        findViewById(2131297398).setOnClickListener(this);
    }

    /**
     * 处理保存个性签名的结果
     */
    public final void onSignatureSaved(String result) {
        ApiResponse res = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(res.getCode())) {
            ToastUtil.show(UserInformationCenterActivity.this, "修改个性签名成功~");
            showSignature(pendingSignature);
            SettingUtil.saveSignature(pendingSignature, this);
            //同步个人资料里的个性签名
            LoginUtil.modifySelfProfile(null, null, pendingSignature);
            SettingUtil.postUpdateInfoEvent(0, false);
        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(res.getCode())) {
            ToastUtil.show(this, 2131756232);
            new LoginPopupWindow(this).show(albumLayout);
        } else {
            ToastUtil.show(UserInformationCenterActivity.this, "修改个性签名失败~");
        }
    }

    /**
     * 显示个性签名
     *
     * @param signature
     */
    public final void showSignature(String signature) {
        if (TextUtils.isEmpty(signature)) {
            signatureText.setText("未设置个性签名");
            signatureText.setTextColor(GeneralUtils.getColors(2131099949));
        } else {
            signatureText.setText(signature);
            signatureText.setTextColor(GeneralUtils.getColors(2131099690));
        }
    }

    /**
     * Builds a focusable bottom popup that dims the activity to 0.7 alpha while open and restores
     * 1.0 when dismissed, then opens the soft keyboard.
     */
    @SuppressLint("WrongConstant")
    public void showSignatureEditPopup() {
        final View contentView = View.inflate(UserInformationCenterActivity.this, 2131493700, null);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //确认按钮
        final TextView confirmView = contentView.findViewById(R.id.confirmText);
        //内容输入框
        final EditText inputView = contentView.findViewById(R.id.contentInputView);
        inputView.setFocusable(true);
        // The confirm button is enabled only while the input has text. Because this watcher is
        // added before the stored signature is filled in, a prefilled text enables it straight
        // away.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    confirmView.setSelected(false);
                    confirmView.setEnabled(false);
                } else {
                    confirmView.setSelected(true);
                    confirmView.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the check, so empty input closes it and shows a prompt
                // without sending.
                window.dismiss();
                String signatureText = inputView.getText().toString();
                if (!TextUtils.isEmpty(signatureText)) {
                    sendSignature(signatureText);

                } else {
                    ToastUtil.show(UserInformationCenterActivity.this, "写点什么吧~");
                }
            }
        });
        // Only a non-empty stored signature is prefilled, with the cursor moved to its end.
        String signature = SettingUtil.getUserInfo(this).getSignature();
        if (!TextUtils.isEmpty(signature)) {
            inputView.setText(signature);
            // Line breaks stay visible in the prefilled signature text.
            inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            GeneralUtils.setSelectionToEnd(inputView);
        }
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(UserInformationCenterActivity.this, 1.0f);
            }
        });
        // Anchored to the signature TextView field; the popup is placed at the bottom of that
        // window.
        window.showAtLocation(signatureText, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With this popup open, the keyboard is toggled on so the input can be typed into at once.
        imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 发送个性签名到服务器保存
     */
    public final void sendSignature(String signature) {
        try {

            // The pending value is kept in pendingSignature so onSignatureSaved can show and save it
            // once the server accepts it. A second send before the first reply overwrites it, and
            // both replies then apply the later text.
            pendingSignature = signature;
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("signature", pendingSignature);
            req.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply comes back as code 10 and is handled by onSignatureSaved.
            HttpUtil.sendPostEncode(req.build(), "https://api.host.example/api/app/v2/user/saveUserSimpleInfo", mHandler,
                    10, getRequestTag());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showSexPopup(View v) {
        // The first option sends "0" and the second "1", matching the mapping initView uses to
        // show the sex.
        GeneralUtils.showTwoSelectPopup(UserInformationCenterActivity.this, v, "男", "女", new StringClickListener() {
            @Override
            public void onClick(String data) {
                sendSex("0");
            }
        }, new StringClickListener() {
            @Override
            public void onClick(String data) {
                sendSex("1");
            }
        });
    }

    /**
     * 发送性别到服务器
     */
    public final void sendSex(String sexValue) {
        // pendingSex is set before the early return because onSexSaved reads it when the reply
        // arrives. If the chosen value equals the stored one, no request is sent and nothing else
        // changes.
        try {
            String sex = SettingUtil.getUserInfo(UserInformationCenterActivity.this).getSex();
            this.pendingSex = sexValue;
            if (TextUtils.equals(sexValue, sex)) {
                return;
            }
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("sex", this.pendingSex);
            req.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply comes back as code 12 and is handled by onSexSaved.
            HttpUtil.sendPostEncode(req.build(), "https://api.host.example/api/app/v2/user/saveUserSimpleInfo", mHandler,
                    12, getRequestTag());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * pos is not used; this opens the chooser with request code 200, so the result goes to
     * uploadPortrait.
     */
    private void onPortraitClick(int pos) {
        ChoocePhoto.toChoosePhoto(UserInformationCenterActivity.this, 200, false);
    }

    /**
     * 上传头像
     *
     * @param path
     */
    public final void uploadPortrait(String path) {
        // An existing dialog is reused, so only its title changes if a dialog is already open.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(UserInformationCenterActivity.this, 2131821329);
        }
        loadingDialog.setTitle("正在上传中~");
        loadingDialog.show();
        // The reply comes back as code 3 and is handled by onPortraitUploaded.
        TakePhoto.send(mHandler, path, 3);
    }
}
