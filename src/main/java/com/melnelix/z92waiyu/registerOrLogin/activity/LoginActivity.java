/*
 * Drives a phone-and-password login screen, with one-key login through PhoneHelper and two
 * third-party sign-in icons that open a LoginPopupWindow. Password and one-key requests go out
 * through LoginUtil with the shared handler, and their results come back as handler messages whose
 * code picks the login type that handleLoginResult records. A successful result saves the user,
 * remembers the login type (and the phone number for password logins) in the "LOGIN_TYPE"
 * preferences, and then calls navigateAfterLogin. Intent extras parsed in parseIntent decide where
 * success and back navigation lead, and onDestroy releases the helper and the agreement spans.
 */
package com.melnelix.z92waiyu.registerOrLogin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.transition.Slide;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.registerOrLogin.config.PhoneCallBack;
import com.melnelix.z92waiyu.registerOrLogin.config.PhoneHelper;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.HashMap;

import api.ApiResponse;

import scheduler.Scheduler;
import util.KeyboardUtils;

public class LoginActivity extends BaseWhiteStatusActivity implements View.OnClickListener, PhoneCallBack {

    public EditText phoneInput;
    public EditText passwordInput;
    public CheckBox agreementCheckBox;
    public TextView registerText;
    public ImageView backButton;
    public TextView forgetPasswordText;
    public ImageView passwordToggle;
    public TextView oneKeyLoginHint;
    public SubmitButton submitButton;
    /**
     * Filled by restoreLastLoginInfo from the type saved after the previous successful login; kept
     * invisible when nothing was saved.
     */
    public TextView lastLoginTypeText;//上次登录方式
    public ImageView wechatLoginIcon;
    public ImageView weiboLoginIcon;
    /**
     * Built in initViews and cleared in onDestroy, because its click spans are anonymous classes
     * that hold a reference to this activity.
     */
    public SpannableStringBuilder agreementText;

    /**
     * Created in initData and released after a successful handler login or in onDestroy; every use
     * is null-checked because clicks or results can arrive before or after that window.
     */
    public PhoneHelper phoneHelper;
    public boolean isExit;//返回时是否跳转到首页
    /**
     * Only the exact value "COMPARISON_ACTIVITY" changes behaviour in navigateAfterLogin; null or
     * any other value falls through to the needFinish rule.
     */
    public String jumpToActivity; //"COMPARISON_ACTIVITY"
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any failure restores the submit button and the one-key loading state, so the
                // user can try again.
                case 0: // 登录失败
                    ToastUtil.show(LoginActivity.this, R.string.network_error);
                    submitButton.initSubmitBtn();
                    if (phoneHelper != null) {
                        phoneHelper.hideLoginLoading();
                    }
                    break;
                case 1: // 普通登录
                    handleLoginResult(msg.obj.toString(), 0);
                    break;
                case 2: // 其他登录方式
                    handleLoginResult(msg.obj.toString(), msg.arg1);
                    break;
                case 5: // 一键登录
                    handleLoginResult(msg.obj.toString(), 2);
                    break;
            }
        }
    };
    /**
     * When true, a successful login just closes this page instead of opening the index page.
     */
    public boolean needFinish = false;

    /**
     * Builds the launch intent. Its extra keys must stay identical to the ones read in
     * parseIntent, or the flags silently fall back to false and null.
     */
    public static Intent newIntent(Context context, boolean isExit, boolean needFinishActivity, String jumpToActivity) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isExit", isExit);
        intent.putExtra("needFinish", needFinishActivity);
        intent.putExtra("JUMP_TO_ACTIVITY", jumpToActivity);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_login;
    }

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void initData() {
        // The intent is parsed before the helper exists, so the navigation flags are ready before
        // any token or result can arrive.
        parseIntent();
        phoneHelper = PhoneHelper.Companion.newInstance(this, 0);
        phoneHelper.sdkInit();
        phoneHelper.setDialogShowListener(this);
    }
    @Override
    public void initWindow(){
        super.initWindow();
        if (getIntent().hasExtra("slide")){
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Slide());
        }

    }
    @Override
    public void bindRetryListener() {
        super.bindRetryListener();
        // Listeners are bound here rather than in initViews, so clicks are only wired once this
        // base-class hook runs.
        setClickListeners();
    }
    @Override
    public void loadData() {
        // The toggle was marked selected in initViews, so this first call takes the selected
        // branch, sets the password input type and leaves the toggle unselected.
        togglePasswordVisibility();
        // One-key auth starts 500 ms later without a dialog. A tap on the hint later calls
        // startPhoneAuth(true) instead.
        Scheduler.postDelayed(this::startPhoneAuthDelayed, 500L);
    }

    private void startPhoneAuthDelayed() {
        startPhoneAuth(false);
    }

    public final void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        isExit = intent.getBooleanExtra("isExit", false);
        needFinish = intent.getBooleanExtra("needFinish", false);
        jumpToActivity = intent.getStringExtra("JUMP_TO_ACTIVITY");
    }

    /**
     * When the helper is missing or its SDK cannot be used, the one-key hint is hidden so the user
     * cannot tap it. Otherwise auth is started with the 5000 argument and the hint is shown.
     */
    public final void startPhoneAuth(boolean startdialog) {
        if (phoneHelper != null && phoneHelper.isCanSdkAvailable()) {
            phoneHelper.initiateAuth(5000, startdialog);
            oneKeyLoginHint.setVisibility(View.VISIBLE);
        } else {
            oneKeyLoginHint.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch is checked, so a tap outside the focused view can hide the
        // keyboard. The event is always passed on afterwards, so normal touch handling still
        // happens.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (GeneralUtils.isShouldHideKeyboard(view, ev)) {
                KeyboardUtils.hideSoftInput(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both null checks are needed: the service may be unavailable, and with no focused view
        // there is no window token to pass.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void returnToken(String token) {
        // An empty token means one-key login cannot continue, so the hint is hidden and no request
        // is sent.
        if (TextUtils.isEmpty(token)) {
            oneKeyLoginHint.setVisibility(View.GONE);
        } else {
            onTokenReceived(token);
        }
    }

    public final void onTokenReceived(String token) {
        quickLogin(token);
    }

    public final void quickLogin(String token) {

        // Repeats the empty check so callers other than returnToken cannot send an empty token.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Result code 5 makes the reply land in the handler case that records login type 2.
        LoginUtil.quickLogin(token,handler,5);
    }

    public final void handleLoginResult(String result, int loginType) {
        // The button and loading overlay are reset before parsing, so the UI is restored whatever
        // the outcome.
        submitButton.initSubmitBtn();
        if (phoneHelper != null) {
            phoneHelper.hideLoginLoading();
        }

        ApiResponse apiResponse = new ApiResponse(result);

        String status = apiResponse.getStatus();
        if (ApiResponse.SUCCESS.equals(status)) {
            // A missing userInfo becomes an empty map, so code and message both read as "" and the
            // server message toast shows an empty text instead of failing.
            HashMap<String, Object> data = apiResponse.getData("userInfo") == null
                    ? new HashMap<>()
                    : (HashMap<String, Object>) apiResponse.getData("userInfo");

            String code = data.get("code") == null ? "" : data.get("code").toString();
            String info = data.get("message") == null ? "" : data.get("message").toString();

            // Example: status SUCCESS with userInfo code "00000" and loginType 0 saves the user,
            // stores LOGIN_TYPE 0 and the trimmed phone input (" abc " becomes "abc"), then
            // navigates. Any other code only shows the userInfo message.
            if ("00000".equals(code)) {  // 登录成功
                // When saving the user info fails, nothing is stored in the login type
                // preferences. Instead, the push user info is cleared.
                if (LoginUtil.saveUserInfo(this, data, true)) {
                    EventBusUtils.sendEvent(new Event<>(1, new LoginEvent(0)));
                    SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", loginType);

                    // Only password logins keep the phone number, because restoreLastLoginInfo
                    // prefills the field only for type 0.
                    if (loginType == 0) {
                        SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", phoneInput.getText().toString().trim());
                    }

                    if (phoneHelper != null) {
                        phoneHelper.releaseHelper();
                    }

                    // 登录成功后的跳转逻辑
                    navigateAfterLogin();
                } else {
                    ToastUtil.show(LoginActivity.this, R.string.user_info_error);
                    LoginUtil.clearJPushUserInfo(LoginActivity.this);
                }
            } else {
                ToastUtil.show(LoginActivity.this, info);
            }
        } else if (ApiResponse.TOKEN_ERROR.equals(status)) {
            ToastUtil.show(LoginActivity.this, R.string.token_error);
        } else {
            ToastUtil.show(LoginActivity.this, apiResponse.getMessage());
            submitButton.initSubmitBtn();
        }
    }

    public final void initViews() {
        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_password);
        agreementCheckBox = findViewById(R.id.cb_agree);
        registerText = findViewById(R.id.tv_register);
        submitButton = findViewById(R.id.bt_submit);
        submitButton.setText("登录");
        backButton = findViewById(R.id.iv_back);
        passwordToggle = findViewById(R.id.iv_pwd_visibility);
        forgetPasswordText = findViewById(R.id.tv_forget_pwd);
        lastLoginTypeText = findViewById(R.id.tv_last_login_type);
        oneKeyLoginHint = findViewById(R.id.tvLoginHit);
        wechatLoginIcon = findViewById(R.id.ivLogin1);
        weiboLoginIcon = findViewById(R.id.ivLogin2);
        passwordToggle.setSelected(true);

        // 设置布局宽度
        int width = ScreenUtils.getScreenWidth() * 2 / 3;
        LayoutUtils.setLayoutWidth(submitButton, width);
        LayoutUtils.setLayoutWidth(registerText, width);
        // Without a link movement method, the click spans set on the checkbox text would not
        // respond to taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // 创建用户协议文本
        agreementText = new SpanUtils()
                .append("《用户使用协议》")
                .setForegroundColor(MyApplication.getContext().getResources().getColor(2131099707))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The link color from the paint replaces the default span look and the
                        // underline is removed, so the span appears as colored text only.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View view) {
                        Html5Activity.startWithZoom(LoginActivity.this,
                                GeneralUtils.getString(R.string.user_protocol),
                                "《用户使用协议》", 250, 6);
                    }
                })
                .create();

        // 创建隐私政策文本
        SpannableStringBuilder privacyPolicy = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.getContext().getResources().getColor(2131099707))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View view) {
                        Html5Activity.start(LoginActivity.this,
                                GeneralUtils.getString(R.string.privacy_policy),
                                "《隐私政策》");
                    }
                })
                .create();

        // Assembles the final label in order: the prefix at index 0, the agreement link, the
        // connector, then the privacy link.
        agreementText.insert(0, "阅读并同意");
        agreementText.append("和");
        agreementText.append(privacyPolicy);
        agreementCheckBox.setText(agreementText);
        restoreLastLoginInfo();
    }

    public final void setClickListeners() {
        submitButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        oneKeyLoginHint.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        weiboLoginIcon.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    public final void restoreLastLoginInfo() {
        // -1 is the default meaning no login has been saved yet. Any other value, including types
        // other than 0, shows the label from getLastLoginTypeStr.
        int lastLoginType = SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1);

        if (lastLoginType == 0) {
            String lastLoginNumber = SPUtils.getInstance("LOGIN_TYPE").getString("LOGIN_NUMBER", "");
            if (!TextUtils.isEmpty(lastLoginNumber)) {
                phoneInput.setText(lastLoginNumber);
                GeneralUtils.setSelectionToEnd(phoneInput);
            }
        } else if (lastLoginType == -1) {
            lastLoginTypeText.setVisibility(View.INVISIBLE);
            return;
        }

        lastLoginTypeText.setVisibility(View.VISIBLE);
        lastLoginTypeText.setText(GeneralUtils.getLastLoginTypeStr(lastLoginType));
    }

    public final void togglePasswordVisibility() {
        // Each call flips both the input type and the toggle's selected state, so the two stay
        // paired. The cursor is moved to the end afterwards because changing the input type can
        // move it.
        if (passwordToggle.isSelected()) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setSelected(false);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            passwordToggle.setSelected(true);
        }
        // 设置光标位置
        GeneralUtils.setSelectionToEnd(passwordInput);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginHit:
                // 一键登录
                startPhoneAuth(true);
                break;

            case R.id.bt_submit:
                // 普通登录
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(this, "点击次数频繁");
                    return;
                }

                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }

                submitButton.startLoading();
                // Each validation failure resets the button that startLoading just changed and
                // moves focus to the empty field. The phone field is checked first.
                if (phoneInput.getText().toString().isEmpty()) {
                    showErrorDialog("用户名不能为空", "我知道了");
                    phoneInput.requestFocus();
                    submitButton.initSubmitBtn();
                } else if (passwordInput.getText().toString().isEmpty()) {
                    showErrorDialog("密码不能为空", "我知道了");
                    passwordInput.requestFocus();
                    submitButton.initSubmitBtn();
                } else {
                    hideKeyboard();
                    // Result code 1 makes the reply land in the handler case that records login
                    // type 0.
                    LoginUtil.Login(phoneInput.getText().toString(),
                            passwordInput.getText().toString(),
                            handler, 1);
                }
                break;

            case R.id.tv_register:
                // 注册
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The register page is told it was entered from here only when back should lead to
                // the index page. This page finishes in every case.
                if (isExit) {
                    intent.putExtra("FromEnter", "LoginActivity");
                }
                startActivity(intent);
                finish();
                break;

            case R.id.iv_back:
                // 返回
                exitPage();
                break;

            case R.id.tv_forget_pwd:
                // 忘记密码
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;

            case R.id.ivLogin1:
                // Third-party login also requires the agreement checkbox. Success is reported
                // through the popup listener rather than the handler.
                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }
                LoginPopupWindow wechatLoginWindow = new LoginPopupWindow(this, false, true);
                wechatLoginWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        navigateAfterLogin();
                    }
                });
                wechatLoginWindow.authorizationLogin(1);
                break;

            case R.id.ivLogin2:
                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }
                LoginPopupWindow weiboLoginWindow = new LoginPopupWindow(this, false, true);
                weiboLoginWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        navigateAfterLogin();
                    }
                });
                weiboLoginWindow.authorizationLogin(2);
                break;

            case R.id.iv_pwd_visibility:
                // 显示/隐藏密码
                togglePasswordVisibility();
                break;

            case R.id.iv_clear:
                // 清除输入
                phoneInput.setText("");
                break;
        }
    }

    /**
     * Calls super.onBackPressed rather than onBackPressed, because this class overrides
     * onBackPressed to call exitPage and the call would otherwise loop back here.
     */
    public final void exitPage() {
        if (isExit) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a dialog with a single button that only dismisses it; it is used for empty phone or
     * password input.
     */
    public final void showErrorDialog(String message, String buttonText) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Destinations in priority order: the comparison page when requested, then the index page
     * unless needFinish is set, then simply closing, with a transition when "slide" was passed.
     */
    public final void navigateAfterLogin() {
        if ("COMPARISON_ACTIVITY".equals(jumpToActivity)) {
            // 跳转到ComparisonActivity
            startActivity(ComparisonActivity.newIntent(this));
            finish();
        } else{
            if (!needFinish) {
                // 默认跳转到IndexActivity
                startActivity(IndexActivity.newIntent(this, "", true));
                finish();
            } else {
                // 关闭当前页面，返回上一页
                if (getIntent().hasExtra("slide")){
                    finishAfterTransition();
                }else {
                    finish();
                }
            }
        }
    }

    @Override
    public void showDialog(boolean isShow, String error) {
        showDialog(isShow,error,true,false);
    }

    @Override
    public void isCanSdkAvailable(boolean isCanSdkAvailable) {
        // The helper reports SDK availability through this callback; the hint is shown only when
        // one-key login can be used.
        oneKeyLoginHint.setVisibility(isCanSdkAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the checkbox text and the spans drops the anonymous click spans that reference
        // this activity.
        if (agreementText != null) {
            agreementCheckBox.setText(null);
            agreementText.clearSpans();
            agreementText.clear();
            agreementText = null;
        }
        if (phoneHelper != null) {
            // The loading is hidden before release, so no one-key loading is left showing after
            // the activity is destroyed.
            phoneHelper.hideLoginLoading();
            phoneHelper.releaseHelper();
        }
    }
}
