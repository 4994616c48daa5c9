/*
 * Shows a centered login popup offering account-and-password login, third-party authorization
 * through ShareSDK, and one-tap phone number login through PhoneHelper. The password, third-party
 * and phone flows each hand the shared handler to a request helper, and the handler's reply cases
 * pass the reply string to quickLogin(String, int). That method parses the reply, saves the user,
 * records the last login type in preferences, posts a login event and notifies the
 * OnLoginListener. The loading dialog, the submit button's loading state and the phone helper's
 * loading indicator are opened by the flows and closed again on each reply. In no-UI mode the
 * popup can run these flows without being shown, and destroy() dismisses or releases it when a
 * flow ends.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.registerOrLogin.activity.ForgetPasswordActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.RegisterActivity;
import com.melnelix.z92waiyu.registerOrLogin.config.PhoneCallBack;
import com.melnelix.z92waiyu.registerOrLogin.config.PhoneHelper;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;
import com.melnelix.z92waiyu.view.dialog.LoadingDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import api.ApiResponse;

import scheduler.Scheduler;

/**
 * Implements PhoneCallBack so the phone helper can drive the loading dialog, the fast-login
 * entry's visibility and the token hand-off.
 */
@SuppressLint("WrongConstant")
public class LoginPopupWindow extends PopupWindow implements View.OnClickListener, PhoneCallBack {
    /**
     * 普通登录
     */
    private static final int LOGIN = 0x01;
    /**
     * 快速登录
     */
    private static final int QUICK_LOGIN = 0x02;
    /**
     * 号码登录
     */
    private static final int PHONE_QUICK_LOGIN = 0x06;

    /**
     * Views are looked up once in initView from the inflated layout; tv_fast_login is the
     * exception, since it may be skipped there and fetched lazily or supplied from outside.
     */
    private TextView tv_register, tv_forget_password, tv_login_type;
    private TextView tv_fast_login;
    private SubmitButton btn_submit;
    private ImageView iv_wechat, iv_weibo, iv_show_password;
    private CheckBox cb_user_agreement;
    private EditText edName, edPass;

    private Context mContext;
    private OnLoginListener loginListener;
    private PlatformActionListener platformActionListener;
    private LoadingDialog dialog;
    /**
     * Created by initAuthSdk, either in the constructor or in showPhoneQuickLogin; it stays null
     * in no-UI mode until showPhoneQuickLogin runs, so every use checks for null.
     */
    private PhoneHelper mPhoneHelper;
    private View contentView;
    /**
     * When true, the constructor skips the phone SDK setup and the fast-login view, and destroy()
     * is allowed to close or release the popup after a login attempt.
     */
    private boolean isNoUi;

    public LoginPopupWindow(Context context) {
        this(context, false);
    }

    /**
     * isClear logs the current user out through LoginUtil.out() before the popup is used.
     */
    public LoginPopupWindow(Context context, boolean isClear) {
        this(context, isClear, false);
    }

    /**
     * If the system returns no LayoutInflater, the constructor stops before building any views,
     * setting listeners or setting content.
     */
    public LoginPopupWindow(Context context, boolean isClear, boolean isNoUi) {
        this.mContext = context;
        this.isNoUi = isNoUi;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.contrast_popupwindow_login, null);
        //初始化控件
        ImageView iv_close_pw = contentView.findViewById(R.id.iv_close_pw);
        // initView must run before setListener, because setListener attaches this listener to the
        // views that initView finds.
        initView(contentView);
        //设置监听
        setListener();
        //关闭当前窗口
        iv_close_pw.setOnClickListener(v -> {
            // release() runs before dismiss() so pending handler messages are dropped and the
            // loading states end before the dismiss listener runs.
            release();
            dismiss();
        });
        //设置主view
        setContentView(contentView);
        //设置宽度，高度，动画等属性
        setWidth(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(context, 38));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popWindow_anim_style);
        // Focusable with INPUT_METHOD_NEEDED and ADJUST_RESIZE so the name and password fields can
        // take the soft keyboard while the window resizes around it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        // A transparent background drawable is set so the popup's own layout supplies the visible
        // frame.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        setOnDismissListener(() -> {
            // Registration only happens in toHwLogin, so the check avoids unregistering an object
            // that EventBus never registered.
            if (EventBus.getDefault().isRegistered(LoginPopupWindow.this)) {
                EventBus.getDefault().unregister(LoginPopupWindow.this);
            }
            // Undoes the 0.7 dimming applied in show().
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);//屏幕透明度恢复

            if (mPhoneHelper != null) {
                mPhoneHelper.hideLoginLoading();
                mPhoneHelper.releaseHelper();
            }
        });

        if (isClear)
            LoginUtil.out();

        if (!this.isNoUi) {
            initAuthSdk();
        }
    }

    /**
     * The context is cast to Activity, so show() must be given an Activity context; a finishing or
     * destroyed Activity makes it return without showing.
     */
    public void show(View parent) {
        if (mContext == null) {
            return;
        }
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (((Activity) mContext).isDestroyed()) {
            return;
        }
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);//设置屏幕透明度
        // 居中显示
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        // After 500 ms the phone SDK is asked to start authorization without its own dialog;
        // initiateAuth also shows or hides the fast-login entry depending on SDK availability.
        Scheduler.postDelayed(() -> initiateAuth(false), 500);
    }

    /**
     * Used in no-UI mode: it sets up the phone SDK that the constructor skipped, then starts
     * authorization after 150 ms with the helper's dialog enabled.
     */
    public void showPhoneQuickLogin() {
        initAuthSdk();
        Scheduler.postDelayed(() -> initiateAuth(true), 150);
    }

    /**
     * 鸿蒙登录
     */
    public void signIn(boolean isCancelLogin) {
        // The loading dialog is created lazily and reused, so later flows show the same instance
        // until release() clears it.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext);
        }
        dialog.show();
        toHwLogin();
    }

    private void toHwLogin() {
        // Registers this popup with EventBus so it receives login events; if registration throws,
        // the error is logged and the loading dialog opened by signIn is closed.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                LogUtil.e("事件注册异常");
                dismissDialog();
            }
        }
    }


    private void setListener() {
        tv_forget_password.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // In no-UI mode tv_fast_login was never looked up, so no listener is attached here.
        if (!isNoUi) {
            tv_fast_login.setOnClickListener(this);
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View contentView) {
        edName = contentView.findViewById(R.id.edName);
        edPass = contentView.findViewById(R.id.edPass);
        iv_show_password = contentView.findViewById(R.id.iv_show_password);
        btn_submit = contentView.findViewById(R.id.btn_submit);
        tv_register = contentView.findViewById(R.id.tv_register);
        iv_wechat = contentView.findViewById(R.id.iv_wechat);
        iv_weibo = contentView.findViewById(R.id.iv_weibo);
        tv_forget_password = contentView.findViewById(R.id.tv_forget_password);
        if (!isNoUi) {
            tv_fast_login = contentView.findViewById(R.id.tv_fast_login);
        }
        tv_login_type = contentView.findViewById(R.id.tv_last_login_type);
        cb_user_agreement = contentView.findViewById(R.id.cb_user_agreement);

        // The selected state of iv_show_password tracks the visibility toggle in showPsw; it
        // starts selected.
        btn_submit.setText("登录");
        iv_show_password.setSelected(true);
        tv_forget_password.setVisibility(View.VISIBLE);

        // The submit and register controls share two thirds of the screen width, for example 720
        // px on a 1080 px wide screen.
        int width = ScreenUtils.getScreenWidth() * 2 / 3;
        LayoutUtils.setLayoutWidth(btn_submit, width);
        LayoutUtils.setLayoutWidth(tv_register, width);

        /*
         * 设置用户协议和隐私政策
         */
        cb_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder userAgreement = new SpanUtils()
                .append("《用户使用协议》")
                .setForegroundColor(MyApplication.getContext().getResources().getColor(R.color.blue))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Each link draws in the paint's link color without underline.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Html5Activity.startWithZoom(mContext, GeneralUtils.getString(R.string.message_login_user_agreement), "《用户使用协议》", 250, 6);
                    }
                })
                .create();
        SpannableStringBuilder privatePolicy = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.getContext().getResources().getColor(R.color.blue))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Html5Activity.start(mContext, GeneralUtils.getString(R.string.user_agreement), "《隐私政策》");
                    }
                })
                .create();
        // The final label reads 同意 + user agreement link + 和 + privacy policy link, each link
        // opening its page in Html5Activity.
        userAgreement.insert(0, "同意");
        userAgreement.append("和");
        userAgreement.append(privatePolicy);
        cb_user_agreement.setText(userAgreement);

        getLastLoginType();
    }

    /**
     * 查询上次登录类型
     */
    @SuppressLint("WrongConstant")
    private void getLastLoginType() {
        // Reads the type stored by quickLogin; -1 means nothing was stored yet. For example, a
        // stored 0 with a saved account fills edName, moves the cursor to its end and shows the
        // label; a stored 2 shows the label without filling the field; -1 hides the label.
        int lastLoginType = SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1);
        if (lastLoginType == 0) {
            String lastCount = SPUtils.getInstance("LOGIN_TYPE").getString("LOGIN_NUMBER", "");
            if (!TextUtils.isEmpty(lastCount)) {
                edName.setText(lastCount);
                GeneralUtils.setSelectionToEnd(edName);
            }
        } else if (lastLoginType == -1) {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            tv_login_type.setVisibility(View.INVISIBLE);
            return;
        }
        tv_login_type.setVisibility(View.VISIBLE);
        tv_login_type.setText(GeneralUtils.getLastLoginTypeStr(lastLoginType));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                /*
                 * 忘记密码
                 */
                dismiss();
                // The popup is dismissed before the activity starts, which also runs the dismiss
                // listener's cleanup.
                mContext.startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;

            case R.id.iv_show_password:
                /*
                 * 是否显示密码
                 */
                showPsw();
                break;

            case R.id.tv_register:
                /*
                 * 注册
                 */
                dismiss();
                Intent intent = new Intent(mContext, RegisterActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.iv_wechat:
                /*
                 * 微信
                 */
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) return;
                authorizationLogin(1);
                break;

            case R.id.iv_weibo:
                /*
                 * 微博
                 */
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) return;
                authorizationLogin(2);
                break;

            case R.id.btn_submit:
                /*
                 * 登录
                 */

                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show("点击次数频繁");
                    return;
                }

                if (!GeneralUtils.isCanLogin(cb_user_agreement)) return;
                // The button enters its loading state before validation, so each empty-field
                // branch below must reset it with initSubmitBtn.
                btn_submit.startLoading();
                hideKeyBoard();
                if (!"".equals(edName.getText().toString())) {//账号是否为空
                    if (!"".equals(edPass.getText().toString())) {//密码是否为空
                        // The reply arrives on the handler with what = LOGIN and is stored as
                        // login type 0.
                        LoginUtil.Login(edName.getText().toString(), edPass.getText().toString(), handler, LOGIN);
                    } else {
                        loginPrompt("密码不能为空", "我知道了");
                        edPass.requestFocus();
                        btn_submit.initSubmitBtn();
                    }
                } else {
                    loginPrompt("用户名不能为空", "我知道了");
                    edName.requestFocus();
                    btn_submit.initSubmitBtn();
                }
                break;
            case R.id.tv_fast_login:
                initiateAuth(true);
                break;
            default:
                break;
        }

    }

    /**
     * 是否显示密码
     */
    private void showPsw() {

        // Toggles the password field's input type and the icon's selected state together, then
        // moves the cursor to the end because changing the input type can reset the selection.
        if (iv_show_password.isSelected()) {
            edPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_show_password.setSelected(false);
        } else {
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_show_password.setSelected(true);
        }

        GeneralUtils.setSelectionToEnd(edPass);
    }

    /**
     * 关闭键盘事件
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive()) {
            // Hides the keyboard for the popup's window, using the content view's token.
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }

    /**
     * 登录弹框提示
     */
    private void loginPrompt(String message, String btnName) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(mContext);
        builder.setMessage(message);
        // The prompt offers one button, which only closes the dialog.
        builder.setNegativeButton(btnName, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * 关闭dialog
     */
    private void dismissDialog() {
        // Any exception while dismissing is logged instead of thrown, so reply handling can
        // continue.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e("弹窗关闭异常");
        }
    }

    /**
     * 无界面模式下关闭窗口或释放资源
     */
    private void destroy() {
        // Only no-UI mode closes itself here. If the popup is showing, dismiss() triggers the
        // dismiss listener; otherwise release() frees the handler and dialog directly.
        if (isNoUi) {
            if (isShowing()) {
                dismiss();
            } else {
                release();
            }
        }
    }

    /**
     * After release() the handler is null, so late replies are no longer delivered and onError
     * skips its posted work; the listener reference is also dropped.
     */
    private void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (btn_submit != null) {
            btn_submit.finishLoading();
        }
        platformActionListener = null;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN:
                    //登录
                    quickLogin(msg.obj.toString(), 0);
                    break;

                case QUICK_LOGIN:
                    quickLogin(msg.obj.toString(), msg.arg1);
                    break;
                case PHONE_QUICK_LOGIN:
                    quickLogin(msg.obj.toString(), QUICK_LOGIN);
                    break;
                case 0:
                    dismissDialog();
                    ToastUtil.show(R.string.prompt2);
                    btn_submit.initSubmitBtn();
                    if (mPhoneHelper != null) {
                        mPhoneHelper.hideLoginLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 授权
     *
     * @param type 1 微信， 2 微博
     */
    public void authorizationLogin(final int type) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext);
        }
        dialog.show();

        // The listener is kept in a field so release() can drop it.
        platformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    // The platform's user map is reused as the request body: its status entry is
                    // removed, the current time in milliseconds is added, and the whole map is
                    // wrapped under userInfo.
                    hashMap.remove("status");
                    hashMap.put("currentTime", System.currentTimeMillis());
                    apiResponse.put("userInfo", hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //发送网络请求
                if (2 == type) {//微博
                    HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(), "https://api.service.example/api/app/quickLogin/sinaQuickLogin", handler, 2, 4, 0L);
                } else if (1 == type) {//微信
                    HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(), "https://api.service.example/api/app/quickLogin/wxQuickLogin", handler, 2, 3, 0L);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("LoginPopup", throwable.toString());
                // The UI work is posted through the handler so it runs on the handler's thread,
                // and it is skipped when release() has already cleared the handler.
                if (handler != null) {
                    handler.post(() -> {
                        ToastUtil.showToast("授权失败，请检查你的客户端是否正确安装");
                        dismissDialog();
                        destroy();
                    });
                }

            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showToast("取消授权");
                dismissDialog();
                destroy();
            }
        };

        // The application context is passed to the SDK helper, so the authorization does not hold
        // this popup's context.
        ShareSdkUtil.thirdPartyLogin(mContext.getApplicationContext(), type, platformActionListener);
    }

    public interface OnLoginListener {
        void onLogin();
    }

    /**
     * 授权结果通过token处理
     */
    private void getResultWithToken(String token) {
        // Called from returnToken with a non-empty token only.
        LogUtils.d("需要的token：" + token);
        quickLogin(token);
    }

    /**
     * 快速登录
     */
    @SuppressWarnings("unchecked")
    private void quickLogin(String token, int type) {
        // Button and dialog loading end first, whatever the outcome.
        btn_submit.initSubmitBtn();
        dismissDialog();
        ApiResponse response = new ApiResponse(token);
        // Success needs two codes: the outer ApiResponse code must equal SUCCESS_CODE, and the
        // code inside userInfo must be "00000". A missing userInfo becomes an empty map, which
        // yields an empty code and lands in the failure branch with an empty message.
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {

            HashMap<String, Object> stringObjectMap;
            if (response.getObject("userInfo") == null) {
                stringObjectMap = new HashMap<>();
            } else {
                stringObjectMap = (HashMap<String, Object>) response.getObject("userInfo");
            }
            String code = stringObjectMap.get("code") == null ? "" : stringObjectMap.get("code").toString();
            String message = stringObjectMap.get("message") == null ? "" : stringObjectMap.get("message").toString();

            if ("00000".equals(code)) {
                // 保存用户信息
                boolean isSucceed = LoginUtil.saveUserInfo(mContext, stringObjectMap, true);

                // If the user info cannot be saved, the push user info is cleared and the method
                // returns early, after calling destroy() itself.
                if (!isSucceed) {
                    ToastUtil.show(R.string.text_login_exception);
                    LoginUtil.clearJPushUserInfo(mContext);
                    destroy();
                    return;
                }

                EventBusUtils.sendEvent(new Event<>(1, new LoginEvent(0)));
                // The stored type drives getLastLoginType on the next popup; only password login
                // (type 0) also stores the trimmed account name.
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", type);
                if (type == 0) {
                    SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", edName.getText().toString().trim());
                }
                if (mPhoneHelper != null) {
                    mPhoneHelper.releaseHelper();
                }
                ToastUtil.show("登录成功!");
                // dismiss() runs before the listener is notified, so the popup and its dismiss
                // cleanup are finished when onLogin is called.
                dismiss();
                if (loginListener != null) {
                    loginListener.onLogin();
                }

            } else {
                ToastUtil.show(message);
                if (mPhoneHelper != null) {
                    mPhoneHelper.hideLoginLoading();
                }
            }
        } else if (ApiResponse.PROMPT_CODE.equals(response.getCode())) {
            ToastUtil.show(R.string.prompt);
            if (mPhoneHelper != null) {
                mPhoneHelper.hideLoginLoading();
            }
        } else {
            ToastUtil.show(response.getMessage());
            btn_submit.initSubmitBtn();
            if (mPhoneHelper != null) {
                mPhoneHelper.hideLoginLoading();
            }
        }
        // Each path that does not return early ends with destroy(), which only acts in no-UI mode.
        destroy();
    }

    /**
     * 快速登录
     */
    private void quickLogin(String token) {
        // An empty token is ignored without any request.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The reply comes back as PHONE_QUICK_LOGIN and is stored as login type QUICK_LOGIN (2).
        LoginUtil.quickLogin(token, handler, PHONE_QUICK_LOGIN);
    }

    /**
     * 初始化手机号快捷登录
     */
    private void initAuthSdk() {
        // The helper is bound to the current top activity rather than to mContext, and this popup
        // is registered for its loading and token callbacks.
        mPhoneHelper = PhoneHelper.Companion.newInstance(ActivityUtils.getTopActivity(), 0);
        mPhoneHelper.sdkInit();
        mPhoneHelper.setDialogShowListener(this);
    }

    @Override
    public void showDialog(boolean isShow, String msg) {
        // The helper's message is not used; only the shared loading dialog is shown or closed.
        if (isShow) {
            if (dialog == null) {
                dialog = new LoadingDialog(mContext);
            }
            dialog.show();
        } else {
            dismissDialog();
        }
    }

    /**
     * 快速登录
     */
    private void initiateAuth(boolean isShowDialog) {
        // When the SDK is unavailable or not yet set up, no authorization starts and the
        // fast-login entry is hidden.
        if (mPhoneHelper != null && mPhoneHelper.isCanSdkAvailable()) {
            mPhoneHelper.initiateAuth(5000, isShowDialog);
            getFastLoginView().setVisibility(View.VISIBLE);
        } else {
            getFastLoginView().setVisibility(View.GONE);
        }
    }

    @NonNull
    private View getFastLoginView() {
        // Looked up lazily because initView skips this view in no-UI mode; a view passed to
        // setFastLoginView takes precedence over the lookup.
        if (tv_fast_login == null) {
            tv_fast_login = contentView.findViewById(R.id.tv_fast_login);
        }
        return tv_fast_login;
    }

    @Override
    public void isCanSdkAvailable(boolean isAvailable) {
        getFastLoginView().setVisibility(isAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void returnToken(String token) {
        // An empty token hides the fast-login entry instead of starting a login.
        if (TextUtils.isEmpty(token)) {
            getFastLoginView().setVisibility(View.GONE);
        } else {
            getResultWithToken(token);
        }
    }

    /**
     * A null argument is ignored, so the current view stays in place.
     */
    public void setFastLoginView(TextView tv) {
        if (tv != null) {
            tv_fast_login = tv;
        }
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
