/*
 * Runs a two-step phone rebinding screen. In step one, the user retypes the currently bound number
 * and the server validates it. In step two, the user requests an SMS code for a new number and
 * submits both, after which a token login refreshes the stored user info and the screen closes.
 * Every HTTP reply comes back through one main-thread Handler keyed by a what code: 0 failure, 1
 * validate, 2 send code, 3 save phone, 4 token login. A background countdown thread and the reply
 * callbacks share `countdown` and `codeSendable` to decide when the send-code button can be used
 * again.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

//换绑手机
public class UnboundPhoneActivity extends BaseWhiteStatusActivity {

    public EditText phoneInput;                 //原手机号码
    public TextView nextButton;                 //下一步按钮
    public ImageView firstLoadingIcon;          //第1步加载动画
    public ImageView firstDoneIcon;             //第1步完成图标
    public FrameLayout firstStepButton;         //第1步按钮
    public LinearLayout firstStepLayout;        //第1步布局

    public EditText newPhoneInput;              //新手机号码
    public EditText codeInput;                  //验证码
    public TextView sendCodeButton;             //发送验证码
    public TextView secondNextButton;           //完成按钮
    public ImageView secondLoadingIcon;         //第2步加载动画
    public ImageView secondDoneIcon;            //第2步完成图标
    public FrameLayout secondStepButton;        //第2步按钮
    public LinearLayout secondStepLayout;       //第2步布局

    /**
     * Set only by validateOldPhone from the trimmed step-one input; step two reads the new number
     * straight from newPhoneInput instead of storing it.
     */
    public String phoneNumber;                  //原手机号码
    /**
     * Written by the countdown thread and by the reply callbacks on the main thread, so decrements
     * and resets both hold the activity's monitor, and volatile lets posted label updates see the
     * latest value.
     */
    public volatile int countdown;                           //发送验证码倒计时
    /**
     * False while a countdown runs; startCountdown clears it and the thread sets it back at zero,
     * which also ends the thread's loop.
     */
    public volatile boolean codeSendable = true;             //验证码是否可以发送
    /**
     * Kept so onDestroy can interrupt the sleeping thread.
     */
    private Thread countdownThread;                          //倒计时线程

    //创建打开本页面的Intent
    public static Intent createIntent(Context context){
        return new Intent(context, UnboundPhoneActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unbound_phone;
    }


    @Override
    public void initParams() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // Views must be bound before setListener runs, since the listeners are attached to these
        // fields.
        bindViews();
        setListener();
    }

    //异步处理
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //验证原手机号码
                case 1:
                    onPhoneValidated(msg.obj.toString());
                    break;

                //请求失败
                case 0:
                    // The failure message does not say which request failed, so both step buttons
                    // are restored.
                    resetStepButton(true);
                    resetStepButton(false);
                    ToastUtil.show(UnboundPhoneActivity.this,R.string.request_failed);
                    break;

                //发送验证码
                case 2:
                    onSendCodeResult(msg.obj.toString());
                    break;

                //保存手机号码
                case 3:
                    onUserPhoneSaved(msg.obj.toString());
                    break;

                //token登录响应，保存用户信息
                case 4:
                    onUserInfoSaved(msg.obj.toString());
                    // Step two is marked done and the screen closes even when saving user info
                    // failed; that case only shows a toast.
                    showStepDone(false);
                    finish();
                    break;
            }

        }
    };

    /**
     * 验证原手机号码
     */
    public final void validateOldPhone(){
        phoneNumber = phoneInput.getText().toString().trim();
        if (!GlobalUtil.isPhone(phoneNumber)) {
            ToastUtil.show(UnboundPhoneActivity.this, "请填写正确的手机号码");
            return;
        }
        // The step-one button stays disabled with a spinner until onPhoneValidated or the failure
        // case restores it.
        setLoadingState(true);
        ApiResponse apiResponse =new ApiResponse();
        try {
            apiResponse.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            apiResponse.put("phone", phoneNumber);
            apiResponse.put("currentTime", System.currentTimeMillis());
            // The reply arrives on the handler as what 1.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app.example/api/app/v2/user/validUserPhone", handler, 1,getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public final void onPhoneValidated(final String response){
        ApiResponse apiResponse =new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())){
            // On success the spinner becomes the done icon and the layout switches from step one
            // to step two.
            showStepDone(true);
            firstStepLayout.setVisibility(View.GONE);
            secondStepLayout.setVisibility(View.VISIBLE);
            newPhoneInput.requestFocus();
        }else {
            // On rejection, step one is restored so the user can edit the number and try again.
            resetStepButton(true);
            ToastUtil.show(UnboundPhoneActivity.this,apiResponse.getMessage());
        }
    }




    //发送短信验证码
    public final void sendSmsCode() {
        String mobile = newPhoneInput.getText().toString().trim();
        if (!GlobalUtil.isPhone(mobile)) {
            ToastUtil.show(UnboundPhoneActivity.this, "请输入正确的手机号码");
            return;
        }
        try {
            ApiResponse apiResponse =new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("phone", mobile);
            apiResponse.put("currentTime", System.currentTimeMillis());
            // The reply arrives as what 2; no loading state is set here because the countdown
            // label already shows progress.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app.example/api/app/v2/user/savePhoneSmsSend", handler, 2, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取短信验证码响应
    public final void onSendCodeResult(String response) {
        ApiResponse apiResponse =new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            ToastUtil.show(UnboundPhoneActivity.this,"验证码已发送到您的手机");
        }else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            // A token failure leaves the countdown running and the button disabled until it ends.
            ToastUtil.show(UnboundPhoneActivity.this,R.string.need_to_log_again);
        }else {
            ToastUtil.show(UnboundPhoneActivity.this,apiResponse.getMessage());
            // Zeroing the countdown makes the thread's next tick reach -1, take the <=0 branch and
            // re-enable the button within about a second, instead of waiting the full 60 seconds.
            synchronized (this) {
                countdown = 0;
            }
            resetStepButton(false);
        }
    }

    /**
     * 提交新手机号码
     */
    public final void submitNewPhone(){
        String smsCode = codeInput.getText().toString().trim();
        String mobile = newPhoneInput.getText().toString().trim();
        if (!GlobalUtil.isPhone(mobile)) {
            ToastUtil.show(UnboundPhoneActivity.this, "请输入正确的手机号码");
            return;
        }
        // Only the trimmed length is checked: "123" and "12345" are rejected, and characters are
        // not checked to be digits.
        if (smsCode.length() != 4) {
            ToastUtil.show(UnboundPhoneActivity.this, "请输入4位验证码");
            return;
        }
        setLoadingState(false);
        try {
            ApiResponse apiResponse =new ApiResponse();
            apiResponse.put("token",  SettingUtil.getUserToken());
            apiResponse.put("phone",  mobile);
            apiResponse.put("vcode",  smsCode);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply arrives as what 3.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app.example/api/app/v2/user/saveUserPhone", handler, 3, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onUserPhoneSaved(final String response) {
        ApiResponse apiResponse =new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // A saved phone triggers a token login that refreshes the stored user info; its reply
            // comes back as what 4.
            LoginUtil.tokenLogin(UnboundPhoneActivity.this, handler, 4);
        }else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            ToastUtil.show(UnboundPhoneActivity.this,R.string.need_to_log_again);
            // The login popup is anchored on the send-code button.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UnboundPhoneActivity.this);
            loginPopupWindow.show(sendCodeButton);
            resetStepButton(false);

        } else {
            ToastUtil.showToast(apiResponse.getMessage());
            // Same reset as in onSendCodeResult, so a rejected code frees the send button for a
            // new request.
            synchronized (this) {
                countdown = 0;
            }
            resetStepButton(false);
        }
    }

    /**
     * 保存用户信息.
     *
     * @param response 响应
     */
    public final void onUserInfoSaved(final String response) {
        ApiResponse apiResponse =new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // User info is saved only when the reply has no "tokeRefresh" entry; a missing
            // "userInfo" is saved as an empty map.
            if (apiResponse.get("tokeRefresh") == null) {
                HashMap<String, Object> map = (HashMap<String, Object>) apiResponse.get("userInfo");
                if (map == null) {
                    map = new HashMap<>();
                }
                if (!LoginUtil.saveUserInfo(UnboundPhoneActivity.this, map, false)) {
                    ToastUtil.show(UnboundPhoneActivity.this,R.string.save_failed);
                }
            }
        } else {
            ToastUtil.show(UnboundPhoneActivity.this,R.string.save_failed);
        }
    }


    //获取短信倒计时
    public final void startCountdown() {
        codeInput.setFocusable(true);
        // The button is disabled even if a countdown is already running; only the thread
        // re-enables it.
        sendCodeButton.setEnabled(false);
        try {
            // While a countdown runs, another tap starts neither a new thread nor a new SMS
            // request.
            if (codeSendable) {
                codeSendable = false;
                countdownThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            countdown = 60;
                            while (!codeSendable) {
                                // The sleep comes first, so the first label update shows 59 after
                                // one second; 60 ticks later countdown is 0, the label is restored
                                // and the loop exits.
                                sleep(1000);
                                // Same lock as the resets in the reply callbacks, so a reset to 0
                                // is not overwritten by a decrement in progress.
                                synchronized (UnboundPhoneActivity.this) {
                                    countdown--;
                                }
                                if (countdown <= 0) {
                                    codeSendable = true;
                                    // Label changes are posted to the main-thread handler because
                                    // views are touched only on that thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendCodeButton.setText("获取短信");
                                            sendCodeButton.setEnabled(codeSendable);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendCodeButton.setText("获取短信(" + countdown + ")");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // An interrupt from onDestroy wakes sleep with an
                            // InterruptedException, which lands here and ends the thread.
                            e.printStackTrace();
                        }
                    }
                };
                // The thread starts before the request is sent, so the countdown shows even when
                // the request then fails.
                countdownThread.start();

                // 发送验证码
                sendSmsCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //按钮加载动画
    public final void showLoadingIcon(boolean firstStep) {
        if (firstStep) {
            Animation waitingAnimation = AnimationUtils.loadAnimation(this, R.anim.waiting_loading);
            // The linear interpolator keeps the loading animation at a constant rate.
            waitingAnimation.setInterpolator(new LinearInterpolator());
            firstLoadingIcon.setVisibility(View.VISIBLE);
            firstLoadingIcon.startAnimation(waitingAnimation);
        } else {
            Animation waitingAnimation = AnimationUtils.loadAnimation(this, R.anim.waiting_loading);
            waitingAnimation.setInterpolator(new LinearInterpolator());
            secondLoadingIcon.setVisibility(View.VISIBLE);
            secondLoadingIcon.startAnimation(waitingAnimation);
        }
    }

    //隐藏动画
    public final void hideLoadingIcon(boolean firstStep) {
        if (firstStep) {
            // The null checks tolerate calls before the icons are bound.
            if (firstLoadingIcon != null) {
                firstLoadingIcon.clearAnimation();
                firstLoadingIcon.setVisibility(View.GONE);
            }
        } else {
            if (secondLoadingIcon != null) {
                secondLoadingIcon.clearAnimation();
                secondLoadingIcon.setVisibility(View.GONE);
            }
        }
    }

    //根据步骤把按钮设为加载状态
    public final void setLoadingState(boolean firstStep) {
        if (firstStep) {
            // The state is undone by showStepDone, which shows the done icon, or by
            // resetStepButton, which restores the label.
            firstStepButton.setEnabled(false);
            nextButton.setVisibility(View.GONE);
            showLoadingIcon(true);
        } else {
            secondStepButton.setEnabled(false);
            secondNextButton.setVisibility(View.GONE);
            showLoadingIcon(false);
        }
    }

    //完成
    public final void showStepDone(boolean firstStep) {
        if (firstStep) {
            // The label stays hidden so only the done icon shows in the button.
            firstStepButton.setEnabled(true);
            firstDoneIcon.setVisibility(View.VISIBLE);
            hideLoadingIcon(true);
        } else {
            secondStepButton.setEnabled(true);
            secondDoneIcon.setVisibility(View.VISIBLE);
            hideLoadingIcon(false);
        }
    }

    //重置
    public final void resetStepButton(boolean firstStep) {
        if (firstStep) {
            firstStepButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
            // The done icon is hidden in case this step had already shown it.
            firstDoneIcon.setVisibility(View.GONE);
            hideLoadingIcon(true);
        } else {
            secondStepButton.setEnabled(true);
            secondNextButton.setVisibility(View.VISIBLE);
            secondDoneIcon.setVisibility(View.GONE);
            hideLoadingIcon(false);
        }
    }


    @Override
    public void onDestroy() {
        if (countdownThread != null) {
            // Interrupting ends the countdown thread so it stops posting updates after the screen
            // is gone.
            countdownThread.interrupt();
        }
        // Drops queued replies and posted label updates so none touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    //初始化控件
    public final void bindViews() {
        phoneInput = (EditText) findViewById(R.id.unbound_phone_number);
        ((TextView) findViewById(R.id.title_bar_title)).setText("换绑手机号");
        nextButton = (TextView) findViewById(R.id.get_sms_code);
        firstLoadingIcon = (ImageView) findViewById(R.id.waiting_loading_icon1);
        firstDoneIcon = (ImageView) findViewById(R.id.done_icon);
        firstStepButton = (FrameLayout) findViewById(R.id.unbound_phone_step_1);
        firstStepLayout = (LinearLayout) findViewById(R.id.unbound_phone_first_step_layout);
        newPhoneInput = (EditText) findViewById(R.id.new_phone_number);
        codeInput = (EditText) findViewById(R.id.unbound_phone_code);
        sendCodeButton = (TextView) findViewById(R.id.send_code_button);
        secondNextButton = (TextView) findViewById(R.id.unbound_phone_button);
        secondLoadingIcon = (ImageView) findViewById(R.id.waiting_loading_icon2);
        secondDoneIcon = (ImageView) findViewById(R.id.done_icon2);
        secondStepButton = (FrameLayout) findViewById(R.id.unbound_phone_step_2);
        secondStepLayout = (LinearLayout) findViewById(R.id.unbound_phone_second_step_layout);
        // With no stored phone there is nothing to verify, so the screen closes; initView still
        // goes on to setListener after this returns.
        String oldPhone = SettingUtil.getUserInfo(getApplicationContext()).getPhone();
        if (TextUtils.isEmpty(oldPhone)) {
            ToastUtil.showToast("操作有误!");
            finish();
        } else {
            ((TextView) findViewById(R.id.unbound_phone_info)).setText("在绑定新手机号之前，需要完整输入现在已经绑定的手机号" + oldPhone + "验证身份");
        }
    }

    //设置监听事件
    public final void setListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateOldPhone();
            }
        });

        secondStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each step button is enabled only while its input is non-empty; spaces alone enable it
        // but then fail the isPhone check.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    firstStepButton.setEnabled(false);
                } else {
                    firstStepButton.setEnabled(true);
                }
            }
        });

        newPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    secondStepButton.setEnabled(false);
                } else {
                    secondStepButton.setEnabled(true);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here so an invalid number starts no countdown; sendSmsCode checks it
                // again before sending.
                if (!GlobalUtil.isPhone(newPhoneInput.getText().toString().trim())) {
                    ToastUtil.show(UnboundPhoneActivity.this, "请输入正确的手机号码");
                    return;
                }
                startCountdown();
            }
        });

        secondNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPhone();
            }
        });
    }


}
