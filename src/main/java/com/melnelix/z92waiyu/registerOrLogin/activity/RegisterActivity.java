/*
 * Registration screen that collects a phone number, password, picture captcha and SMS code, and
 * registers the account. Taps go through onClick, which checks the input and then calls
 * sendSmsCode or registerAccount. Both send an encoded POST whose reply comes back to handler with
 * its own message number. A successful registration starts a login with the same phone and
 * password, and onLoginResponse finishes that login. A background countdown thread shares
 * canSendCode and countdown with the UI thread and pushes label updates through handler.post.
 */
package com.melnelix.z92waiyu.registerOrLogin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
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
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;
import com.melnelix.z92waiyu.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Random;

import api.ApiResponse;

import util.KeyboardUtils;

/**
 * Every clickable view on the screen has this activity as its click listener, and onClick tells
 * them apart by view id.
 */
public class RegisterActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText codeInput;
    public ImageView captchaImage;
    public ImageView passwordToggle;
    public SubmitButton submitButton;
    public TextView codeButton;
    public TextView loginLink;
    public ImageView backButton;
    public CheckBox agreementCheck;
    public EditText captchaInput;
    public LoadingDialog loadingDialog;
    /**
     * Holds the "FromEnter" extra that newIntent sets. exitPage compares it with "LoginActivity"
     * to choose where to go after leaving.
     */
    public String fromEnter;
    /**
     * Created on the thread that builds the activity, the main thread, so posted runnables and
     * network replies run where views can be touched. The msg.what numbers must match the ones
     * given to HttpUtil and LoginUtil below: 1 is the register reply, 2 the SMS reply and 3 the
     * login reply.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Puts the SMS button back to its usable blue state and resets the submit button's
                // loading state.
                case 0:
                    canSendCode = true;
                    codeButton.setEnabled(true);
                    codeButton.setTextColor(Color.parseColor("#0984f8"));
                    countdown = 0;
                    codeButton.setText("获取验证码");
                    submitButton.initSubmitBtn();
                    ToastUtil.show(RegisterActivity.this, 2131755843);
                    break;
                case 1:
                    //注册结果
                    //{"code":"0000"}
                    ApiResponse responseRegister = new ApiResponse(msg.obj.toString());
                    // A successful registration logs straight in with the same phone and password,
                    // and that reply comes back here as message 3.
                    if ("0000".equals(responseRegister.getCode())) {
                        LoginUtil.Login(phoneInput.getText().toString(), passwordInput.getText().toString(), handler, 3);
                    } else {
                        // The submit button entered its loading state in onClick, so every failure
                        // path has to reset it or it stays stuck.
                        submitButton.initSubmitBtn();
                        String message = responseRegister.getMessage();
                        ToastUtil.show(RegisterActivity.this, message);
                    }
                    break;
                case 2:
                    //获取验证码
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    // A successful SMS send needs no action, because the countdown is already
                    // running.
                    if (!"0000".equals(response.getCode())) {
                        //结束发送短信线程
                        ToastUtil.show(RegisterActivity.this, response.getMessage());
                        canSendCode = true;
                        // Setting countdown to 0 stops the running countdown thread after its
                        // current sleep. It decrements to -1, sees a value at or below zero, posts
                        // the reset label and leaves its loop.
                        countdown = 0;
                        codeButton.setEnabled(canSendCode);
                        //刷新验证码
                        loadCaptcha();
                    }
                    break;
                case 3:
                    //登录
                    submitButton.initSubmitBtn();
                    // Type 0 marks this as a phone-number login, so onLoginResponse also saves the
                    // phone number.
                    onLoginResponse(msg.obj.toString(), 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read and written by both the UI thread and the countdown thread. While false, sendSmsCode
     * keeps the button disabled and starts no new request.
     */
    public boolean canSendCode = true;
    public int countdown = 60;
    /**
     * Volatile so a running countdown thread sees a newer thread stored here and stops.
     */
    private volatile Thread countdownThread;


    public static Intent newIntent(Context context, String fromEnter) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("FromEnter", fromEnter);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a new touch (ACTION_DOWN) can close the keyboard, and the event is always passed on
        // so views still get it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (GeneralUtils.isShouldHideKeyboard(v, event)) {
                KeyboardUtils.hideSoftInput(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getLayoutId() {
        return 2131493756;
    }

    @Override
    public void initListener() {
        togglePasswordVisibility();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }


    @Override
    public void initView() {
        findViews();
        loadCaptcha();
        bindClickListeners();
    }

    public final void findViews() {
        phoneInput = findViewById(R.id.phone_et);
        passwordInput = findViewById(R.id.pass_et);
        codeInput = findViewById(R.id.code_et);
        submitButton = findViewById(R.id.login_btn);
        submitButton.setText("立即注册");
        codeButton = findViewById(R.id.send_code_tv);
        loginLink = findViewById(R.id.tv_login);
        backButton = findViewById(R.id.back_btn);

        captchaInput = findViewById(R.id.image_code_et);
        captchaImage = findViewById(R.id.image_code_iv);
        agreementCheck = findViewById(R.id.agree_cb);
        passwordToggle = findViewById(R.id.pass_invisible_iv);
        // Starts unselected, so the first togglePasswordVisibility call after this masks the
        // password and marks the icon selected.
        passwordToggle.setSelected(false);

        // Submit button and login link get two thirds of the screen width, for example 720 px on a
        // 1080 px screen.
        int width = ScreenUtils.getScreenWidth() * 2 / 3;
        LayoutUtils.setLayoutWidth(submitButton, width);
        LayoutUtils.setLayoutWidth(loginLink, width);
        // LinkMovementMethod lets the clickable spans in the checkbox text receive taps.
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder builderYHXY = new SpanUtils().append("《用户使用协议》")
                .setForegroundColor(MyApplication.getContext().getResources().getColor(2131099707))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Html5Activity.startWithZoom(RegisterActivity.this, GeneralUtils.getString(2131756229), "《用户使用协议》", 250,6);
                    }
                }).create();
        SpannableStringBuilder builderYSZC = new SpanUtils().append("《隐私政策》")
                .setForegroundColor(MyApplication.getContext().getResources().getColor(2131099707))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Html5Activity.start(RegisterActivity.this, GeneralUtils.getString(2131755890), "《隐私政策》");
                    }
                }).create();

        // Builds the text "阅读并同意《用户使用协议》和《隐私政策》", with each title opening its own web page when
        // tapped.
        builderYHXY.insert(0, "阅读并同意");
        builderYHXY.append("和");
        builderYHXY.append(builderYSZC);
        agreementCheck.setText(builderYHXY);
    }

    public final void bindClickListeners() {
        submitButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        backButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
    }





    public final void togglePasswordVisibility() {
        // Selected means TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD is set. Unselected sets
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
        if (passwordToggle.isSelected()) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggle.setSelected(false);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setSelected(true);
        }
    }

    /**
     * 1.刷新验证码
     */
    public final void loadCaptcha() {

        // A random number from 0 to 49999 is added to the request on each call, so every refresh
        // asks for a fresh image.
        GlobalUtil.imageLoad(captchaImage, "https://api.app.example/validate/appValidationCode?json=" + new Random().nextInt(50000));
    }

    /**
     * 2.获取验证码
     */
    public final void sendSmsCode() {
        // Disabled before the check, so a tap while canSendCode is false still leaves the button
        // disabled.
        codeButton.setEnabled(false);
        try {
            //判断是否能发送短信
            if (canSendCode) {
                // Cleared at once so a second tap cannot start another countdown or request before
                // this one ends.
                canSendCode = false;
                codeButton.setTextColor(Color.parseColor("#cfcfcf"));
                countdownThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Runs for 60 ticks of one second each, and the label shows 59 down to
                            // 1 before the button turns blue again.
                            countdown = 60;
                            while (countdown > 0) {
                                Thread.sleep(1000);
                                // If another countdown thread has taken countdownThread, this one
                                // quits without touching the shared state.
                                if (countdownThread != this) {
                                    return;
                                }
                                countdown--;

                                if (countdown <= 0) {
                                    canSendCode = true;

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            codeButton.setText("获取验证码");

                                            codeButton.setTextColor(Color.parseColor("#0984f8"));
                                            codeButton.setEnabled(canSendCode);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads countdown when the runnable runs, not when it
                                            // was posted.
                                            codeButton.setText(countdown + "秒后重发");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The countdown starts before the request is sent, and a failed reply in handler
                // case 2 cuts it short.
                countdownThread.start();

                ApiResponse request = new ApiResponse();
                request.put("phone", phoneInput.getText().toString());
                request.put("ValidatCode", captchaInput.getText().toString());
                request.put("currentTime", GlobalUtil.getCurrentTime());
                // The reply goes to handler as message 2.
                HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.app.example/api/app/v2/user/registerSMSSend", handler, 2, getCreateTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        // Leaves fromEnter null if there is no intent, and exitPage then only finishes.
        if (intent != null) {
            fromEnter = intent.getStringExtra("FromEnter");
        }
    }

    /**
     * 3.注册
     */
    public final void registerAccount() {
        ApiResponse request = new ApiResponse();
        try {
            request.put("phone", phoneInput.getText().toString());
            request.put("vcode", codeInput.getText().toString());
            request.put("password", passwordInput.getText().toString());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply goes to handler as message 1. An exception while building or sending is
            // only printed, which would leave the submit button loading.
            HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.app.example/api/app/v2/user/register", handler, 1, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 4.登录结果
     */
    public final void onLoginResponse(String jsonStr, final int type) {
        // Dismisses the dialog only if one was ever assigned, because dismissLoading checks for
        // null.
        dismissLoading();
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            HashMap rawUserInfo = (HashMap) response.get("userInfo");
            // A success reply with no userInfo is still passed on to saveUserInfo, as an empty
            // map.
            if (rawUserInfo == null) {
                rawUserInfo = new HashMap<>();
            }
            if (LoginUtil.saveUserInfo(this, rawUserInfo, true)) {
                // Other screens get a login event before this screen moves to IndexActivity and
                // closes.
                EventBusUtils.sendEvent(new Event<>(1, new LoginEvent(0)));
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", type);
                if (type == 0) {
                    // Only type 0 logins store the trimmed phone number next to the login type.
                    SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", phoneInput.getText().toString().trim());
                }
                startActivity(IndexActivity.newIntent(this, "", true));
                finish();
            } else {
                // If saving the user info fails, the login counts as failed and the push user info
                // is cleared.
                ToastUtil.show(this, 2131755510);
                LoginUtil.clearJPushUserInfo(this);
            }
        } else if (ApiResponse.CODE_FAILED.equals(response.getCode())) {
            //自定义错误消息
            ToastUtil.show(this, 2131755872);
        } else {
            //异常错误消息
            ToastUtil.show(this, 2131755510);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮监听
            case R.id.back_btn:
                exitPage();
                break;
            //注册按钮监听
            case R.id.login_btn:
                // Checks happen in order: click rate, agreement checkbox, phone, password, then
                // SMS code. Only the first failing one is reported, and it takes focus.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(this, "点击次数频繁");
                    return;
                }
                if (!GeneralUtils.isCanLogin(agreementCheck))
                    return;

                String phone = phoneInput.getText().toString();
                String pass = passwordInput.getText().toString();
                String code = codeInput.getText().toString();

                //输入数据验证
                if (!GlobalUtil.isPhone(phone)) {
                    ToastUtil.show(this, "请输入正确的手机号码！");
                    phoneInput.requestFocus();
                } else if (!GlobalUtil.isPass(pass)) {
                    ToastUtil.show(this, "请输入6到16位密码！");
                    passwordInput.requestFocus();
                } else if (code.length() <= 0) {
                    ToastUtil.show(this, "请输入验证码！");
                    codeInput.requestFocus();
                } else {
                    //注册
                    submitButton.startLoading();
                    registerAccount();
                }
                break;
            //跳转登录界面
            case R.id.tv_login:
                startActivity(new Intent(this, LoginActivity.class));
                // Finishes this screen instead of keeping it under the login screen.
                finish();
                break;
            //发送验证码
            case R.id.send_code_tv:
                if (GlobalUtil.isPhone(phoneInput.getText().toString())) {
                    // The picture captcha must be exactly four characters before an SMS is
                    // requested.
                    if (captchaInput.getText().toString().length() == 4) {
                        sendSmsCode();
                    } else {
                        ToastUtil.show(this, "请输入图形验证码");
                        captchaInput.requestFocus();
                    }
                } else {
                    ToastUtil.show(this, "请输入正确的手机号码");
                    phoneInput.requestFocus();
                }
                break;
            //刷新验证码
            case R.id.image_code_iv:
                loadCaptcha();
                break;
            //明文密文显示
            case R.id.pass_invisible_iv:
                togglePasswordVisibility();
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the on-screen back button.
        exitPage();
    }

    public final void dismissLoading() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null)
            dialog.dismiss();
    }

    public final void exitPage() {
        // If the user came from the login screen, closing opens IndexActivity. Otherwise it just
        // finishes.
        if ("LoginActivity".equals(fromEnter)) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Zeroing countdown lets a running countdown thread end after its next tick instead of
        // running on for the full minute.
        countdown = 0;
    }

}
