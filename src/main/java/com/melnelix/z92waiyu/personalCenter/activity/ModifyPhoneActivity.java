/*
 * Binds a phone number to the user's account in two network steps: request an SMS code, then
 * submit the phone, code and password. A send click checks the phone, starts a 60-second
 * background countdown that relabels and later re-enables the send button, and posts the code
 * request. A bind click checks all three fields, swaps the submit button for a spinner and posts
 * the bind request. Both replies arrive on messageHandler under what codes 1 and 2. A successful
 * bind starts a token login whose reply, code 3, saves the returned user info, shows the success
 * image and closes the screen.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.HashMap;

import api.ApiResponse;

public class ModifyPhoneActivity extends BaseWhiteStatusActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView sendCodeButton;
    private TextView bindButton;
    /**
     * Spinner inside the submit area, started by startBindLoading and cleared by stopSendLoading;
     * the send-code step does not use it.
     */
    private ImageView sendLoading;
    /**
     * Bound to the success image; it is shown by restoreBindState and hidden by restoreSendButton.
     */
    private ImageView bindLoading;
    private FrameLayout submitLayout;

    /**
     * Written by the countdown thread and reset to 0 from the UI thread on a failed reply, which
     * is why it is volatile.
     */
    private volatile int countdownSeconds;
    private Thread countdownThread;

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage( android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    handleSendCodeResult(msg.obj.toString());
                    break;
                case 2:
                    handleBindResult(msg.obj.toString());
                    break;
                case 3:
                    handleLoginResult(msg.obj.toString());
                    // Runs whether or not the login succeeded, so the screen always closes once a
                    // bind has succeeded.
                    restoreBindState();
                    finish();
                    break;
            }
        }
    };

    public static Intent newIntent(Context context) {
        Intent starter = new Intent(context, ModifyPhoneActivity.class);
        return starter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_phone;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    @Override
    public void initData() {

    }

    private void initViews() {
        phoneInput = findViewById(R.id.etPhone);
        codeInput = findViewById(R.id.etCode);
        passwordInput = findViewById(R.id.etPass);
        sendCodeButton = findViewById(R.id.btnSendCode);
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText("绑定手机号");
        bindButton = findViewById(R.id.tvSubmit);
        sendLoading = findViewById(R.id.imgSubmitLoading);
        bindLoading = findViewById(R.id.imgSuccess);
        submitLayout = findViewById(R.id.frmSubmit);
    }

    /**
     * Stays false while a countdown runs; startCountdown ignores clicks until the loop sets it
     * true again.
     */
    private volatile boolean canSendCode = true;

    private void setListener() {
        sendCodeButton.setOnClickListener(view -> {
            String phoneNumber = phoneInput.getText().toString().trim();
            // 检查手机号是否正确
            if (!GlobalUtil.isPhone(phoneNumber)) {
                ToastUtil.show(ModifyPhoneActivity.this, "请输入正确的手机号码");
                return;
            }
            startCountdown();
        });
        bindButton.setOnClickListener(view -> submitBindPhone());
    }

    /**
     * 开启60秒倒计时。<br>
     */
    private void startCountdown() {
        codeInput.setFocusable(true);
        // The button is disabled before canSendCode is checked, so it also stays disabled on a
        // click during a running countdown.
        sendCodeButton.setEnabled(false);

        try {
            if (canSendCode) {
                canSendCode = false;
                // 启动线程倒计时
                countdownThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Example: the count starts at 60; after the first one-second sleep it
                            // is 59 and the label shows 59; after the sixtieth sleep it reaches 0,
                            // the plain label returns and the button is enabled.
                            countdownSeconds = 60;
                            while (!canSendCode) {
                                sleep(1000);
                                countdownSeconds--;
                                // Uses <= so a failed reply that sets the count to 0 still ends
                                // the loop on the next tick, when the decrement gives -1.
                                if (countdownSeconds <= 0) {
                                    canSendCode = true;
                                    // View changes go through the handler because this code runs
                                    // on the countdown thread.
                                    messageHandler.post(() -> {
                                        sendCodeButton.setText("获取短信");
                                        sendCodeButton.setEnabled(canSendCode);
                                    });
                                } else {
                                    messageHandler.post(() -> sendCodeButton.setText("获取短信(" + countdownSeconds + ")"));
                                }
                            }

                        } catch (Exception e) {
                            // An interrupt from onDestroy makes sleep throw InterruptedException,
                            // which lands here and ends the thread.
                            e.printStackTrace();
                        }
                    }
                };
                countdownThread.start();
                // 发送验证码给指定号码
                sendSmsCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复提交按钮原来的状态。
     */
    private void restoreSendButton() {
        // Restores the submit area after a failed bind: it re-enables the area, shows the bind
        // text, hides the success image and stops the spinner. The send-code button is left to the
        // countdown.
        submitLayout.setEnabled(true);
        bindButton.setVisibility(View.VISIBLE);
        bindLoading.setVisibility(View.GONE);

        stopSendLoading();
    }

    /**
     * 显示绑定成功后的按钮状态。
     */
    private void restoreBindState() {
        submitLayout.setEnabled(true);
        stopSendLoading();
        bindLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 停止等待动画。
     */
    private void stopSendLoading() {
        if (sendLoading != null) {
            sendLoading.clearAnimation();
            sendLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 处理发送验证码的结果。
     */
    private void handleSendCodeResult(String response) {
        ApiResponse result = new ApiResponse(response);
        // On success only a toast is shown, and the countdown keeps running, so no new code can be
        // requested before it ends.
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            ToastUtil.show(ModifyPhoneActivity.this, "验证码已发送到您的手机");
        } else {
            if (ApiResponse.CODE_WARNING.equals(result.getCode())) {
                ToastUtil.show(this, R.string.recod_error);
            } else {
                ToastUtil.show(ModifyPhoneActivity.this, result.getMessage());
                // Any other failure zeroes the count, so the countdown thread re-enables the send
                // button within about a second.
                countdownSeconds = 0;
                restoreSendButton();
            }
        }
    }

    /**
     * 处理绑定手机号的结果。<br>
     */
    private void handleBindResult(String response) {
        ApiResponse result = new ApiResponse(response);
        // On success the token is refreshed by LoginUtil.tokenLogin, given this handler and code
        // 3, the code that case 3 handles; the spinner keeps running until then.
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            // 刷新token
            LoginUtil.tokenLogin(ModifyPhoneActivity.this, messageHandler, 3);
        } else {
            if (ApiResponse.CODE_WARNING.equals(result.getCode())) {
                ToastUtil.show(this, R.string.recod_error);
                // For the warning code, a login popup anchored to the send-code button is shown
                // and the submit area is restored.
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                loginPopupWindow.show(sendCodeButton);
                restoreSendButton();
            } else {
                ToastUtil.showToast(result.getMessage());
                countdownSeconds = 0;
                restoreSendButton();
            }
        }
    }

    /**
     * 发送验证码给指定的手机号。<br>
     */
    private void sendSmsCode() {
        // 检查手机号是否有效
        String phone = phoneInput.getText().toString().trim();
        if (!GlobalUtil.isPhone(phone)) {
            ToastUtil.show(ModifyPhoneActivity.this, "请输入正确的手机号码");
            return;
        }
        try {
            // 请求参数
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            req.put("phone", phone);
            req.put("currentTime", System.currentTimeMillis());

            // The reply reaches messageHandler as what 1 and goes to handleSendCodeResult.
            HttpUtil.sendPostEncode(req.toJsonString(), "https://api.service.example/api/app/v2/user/savePhoneSmsSend", messageHandler, 1, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交绑定手机号。<br>
     */
    private void submitBindPhone() {
        // Checks run in the order phone, code, password, and stop at the first failure with a
        // toast. Example: with a valid phone and the code "123", length 3 fails the check and
        // nothing is sent.
        String vcode = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // 检查手机号是否有效
        if (!GlobalUtil.isPhone(phone)) {
            ToastUtil.show(ModifyPhoneActivity.this, "请输入正确的手机号码");
            return;
        }
        // 检查验证码和密码
        if (vcode.length() != 4) {
            ToastUtil.show(ModifyPhoneActivity.this, "请输入4位验证码");
            return;
        }
        if (!GlobalUtil.isPass(password)) {
            ToastUtil.showToast("请输入6到16位密码！");
            passwordInput.requestFocus();
            return;
        }
        // 显示保存状态
        showBindingState();
        try {
            // 请求参数
            ApiResponse req = new ApiResponse();
            // The reply reaches messageHandler as what 2 and goes to handleBindResult.
            req.put("token", SettingUtil.getUserToken());
            req.put("phone", phone);
            req.put("vcode", vcode);
            req.put("password", password);
            req.put("currentTime", GlobalUtil.getCurrentTime());

            // 请求后端接口
            HttpUtil.sendPostEncode(req.toJsonString(), "https://api.service.example/api/app/v2/user/bindPhone", messageHandler, 2, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启动画。
     */
    private void startBindLoading() {
        // The linear interpolator makes the spinner turn at a constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
        sendLoading.setVisibility(View.VISIBLE);
        sendLoading.startAnimation(operatingAnim);
    }

    /**
     * 显示正在绑定手机号码的状态。
     */
    private void showBindingState() {
        // The disabled area and hidden bind text let the spinner take its place and block a second
        // submit while the request runs.
        submitLayout.setEnabled(false);
        bindButton.setVisibility(View.GONE);
        startBindLoading();
    }

    /**
     * 处理重新登录的结果。
     */
    private void handleLoginResult(String response) {
        ApiResponse result = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            // User info is saved only when the reply has no tokeRefresh entry; a missing userInfo
            // entry is passed on as an empty map.
            if (result.get("tokeRefresh") == null) {
                // 保存用户信息;
                boolean isSaveSuccess = LoginUtil.saveUserInfo(ModifyPhoneActivity.this,
                        result.get("userInfo") == null ? new HashMap<>() : (HashMap) result.get("userInfo"), false);
                // A false return from saveUserInfo shows the login error toast.
                if (!isSaveSuccess) {
                    ToastUtil.show(ModifyPhoneActivity.this, R.string.login_error);
                }
            }

        } else {
            ToastUtil.show(ModifyPhoneActivity.this, R.string.login_error);
        }
    }

    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            // The interrupt wakes the countdown from sleep so that it stops posting label updates.
            countdownThread.interrupt();
        }
        super.onDestroy();
    }

}
