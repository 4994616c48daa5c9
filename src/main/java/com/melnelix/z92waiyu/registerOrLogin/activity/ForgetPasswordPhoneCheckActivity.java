/*
 * Drives the SMS step of password recovery for a phone number: the user requests a code, enters
 * it, and the code is posted with the token from the starting intent. `getStartIntent` packs the
 * phone, token, email and user name, and `loadIntentExtras` reads them back under the same keys.
 * Both network calls report back through one `Handler`, told apart by message codes 1 (code check)
 * and 2 (code send). That handler also runs the resend countdown, which shares the `countdown` and
 * `canResend` fields with the response cases.
 */
package com.melnelix.z92waiyu.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;

import java.util.Locale;

import api.ApiResponse;

public class ForgetPasswordPhoneCheckActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public SubmitButton submitButton;
    public EditText codeInput;
    public TextView sendCodeButton;
    public LinearLayout switchLayout;

    public TextView tipView;

    public String phone;

    public String token;

    public String email;

    public String userName;

    public TextView greetingText;

    /**
     * The extra keys here must match the ones `loadIntentExtras` reads, or the fields arrive null.
     */
    public static Intent getStartIntent(Context context, String phone, String token, String email, String userName) {

        Intent intent = new Intent(context, ForgetPasswordPhoneCheckActivity.class);

        intent.putExtra("phone", phone);
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        intent.putExtra("userName", userName);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return 2131492948;
    }

    @Override
    public void initStatusBar() {
    }


    /**
     * Created on the thread that builds the activity, so responses and countdown ticks run there
     * and may touch views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, 2131755843);
                    // Case 0 resets the submit button and zeroes the countdown, so the next tick
                    // re-enables the send button.
                    submitButton.initSubmitBtn();
                    // 重发等于0
                    countdown = 0;
                    break;
                case 1:
                    submitButton.initSubmitBtn();

                    ApiResponse response = new ApiResponse(msg.obj.toString());

                    LogUtil.i("msg.obj.toString()=" + msg.obj.toString());

                    // Only the exact code "0000" moves on to the modify screen, passing the same
                    // token; any other code keeps this screen open.
                    if ("0000".equals(response.getCode())) {

                        startActivity(ForgetPasswordModifyActivity.createIntent(ForgetPasswordPhoneCheckActivity.this, token));
                        finish();

                    } else {
                        // 重发等于0
                        countdown = 0;
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, response.getMessage());
                    }
                    break;
                case 2:
                    ApiResponse codeResponse = new ApiResponse(msg.obj.toString());
                    // Case 2 answers the send request and compares against
                    // `ApiResponse.SUCCESS_CODE` rather than the literal used in case 1.
                    if (ApiResponse.SUCCESS_CODE.equals(codeResponse.getCode())) {

                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, "验证码已发送到手机");

                    } else {
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, codeResponse.getMessage());
                        // 重发等于0
                        countdown = 0;
                    }
                    break;
            }
        }
    };



    public final void submitCode() {

        // Rapid repeat taps are rejected before any validation or request.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }


        // The trimmed code must be exactly 4 characters, although the watcher enables the button
        // for any non-empty text.
        if (codeInput.getText().toString().trim().length() != 4) {
            ToastUtil.show(this, "请输入正确的验证码");
            return;
        }

        try {

            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", token);
            apiResponse.put("vcode", codeInput.getText().toString().trim());
            apiResponse.put("currentTime", System.currentTimeMillis());

            String jsonStr = apiResponse.serialize();

            // The reply arrives as `what` 1 on the handler.
            HttpUtil.sendPostEncode(jsonStr, "https://api.service.example/api/app/v2/user/forgetPwdByPhone", handler, 1, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loading starts even if building the request threw; only a handler reply calls
        // `initSubmitBtn` again.
        submitButton.startLoading();

    }


    public final void sendSmsCode() {

        // The button is disabled before the `canResend` check, so a tap while a countdown runs
        // changes nothing visible.
        sendCodeButton.setEnabled(false);

        try {

            if (canResend) {

                canResend = false;

                // Starting at 60, the label shows 60 down to 1 over 60 ticks, one second apart.
                // The run after that finds 0 and restores the button.
                countdown = 60;
                // Counts down once per second until the code can be requested again
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown > 0) {
                            sendCodeButton.setText(String.format(Locale.CHINESE, "%d秒后重发", countdown));

                            countdown--;
                            handler.postDelayed(this, 1000);
                        } else {

                            canResend = true;

                            sendCodeButton.setText("获取验证码");
                            sendCodeButton.setEnabled(canResend);
                        }
                    }
                });


                ApiResponse apiResponse = new ApiResponse();
                apiResponse.put("token", token);
                apiResponse.put("currentTime", System.currentTimeMillis());

                String str = apiResponse.serialize();

                // The reply arrives as `what` 2 on the handler.
                HttpUtil.sendPostEncode(str, "https://api.service.example/api/app/v2/user/smsSendOnForgetPwd", handler, 2, getRequestTag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes false while a countdown runs and true again when it reaches 0.
     */
    public boolean canResend = true;

    /**
     * Seconds left before another code can be requested; response handling sets it to 0 to end the
     * wait early.
     */
    public int countdown = 60;

    public final void loadIntentExtras() {

        Intent intent = getIntent();

        phone = intent.getStringExtra("phone");

        token = intent.getStringExtra("token");

        email = intent.getStringExtra("email");

        userName = intent.getStringExtra("userName");


    }

    public final void bindViews() {
        TextView titleTextView = findViewById(R.id.tv_topTitle);
        titleTextView.setText("忘记密码");

        submitButton = findViewById(R.id.btn_forget_password_submit);

        tipView = findViewById(R.id.tv_SMSContent);

        greetingText = findViewById(R.id.tv_nikeName);

        // Built from `userName`, so the extras must be loaded before the views are bound.
        String greetingTextContent="尊敬的"+userName;

        // The full greeting and the bare name are passed together with the `mainBlue` color.
        greetingText.setText(TextUtil.matcherSearchTitle(this.getResources().getColor(R.color.mainBlue), greetingTextContent, userName));

        sendCodeButton = findViewById(R.id.tv_sendSMS);

        codeInput = findViewById(R.id.et_forget_password_phone_code);

        switchLayout = findViewById(R.id.ll_forgetPhone);

        // The tip text embeds the phone number read from the intent.
        tipView.setText("您正在通过手机号码" + phone + "找回密码，查看信息无误后点击获取验证码");
    }

    @Override
    public void initData() {
        loadIntentExtras();

        // An empty phone or token shows an error toast and closes the screen, since neither
        // request can be made without them.
        if ("".equals(phone) || "".equals(token)) {
            ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, "未知错误");
            finish();
        }
    }

    @Override
    public void initView() {

        bindViews();

        setListener();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to email verification, handing over the token, email and user name, and
            // closes this screen so back does not return here.
            case R.id.ll_forgetPhone:
                startActivity(ForgetPasswordEmailCheckActivity.createIntent(this, token,email,userName));
                finish();
                break;
            case R.id.btn_forget_password_submit:
                submitCode();
                break;
            case R.id.tv_sendSMS:
                sendSmsCode();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing every pending callback stops the countdown runnable and drops late network
            // replies after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
    }


    public final void setListener() {

        submitButton.setOnClickListener(this);
        switchLayout.setOnClickListener(this);

        sendCodeButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 有输入时才可提交
                if (codeInput.getText().toString().length() > 0) {
                    submitButton.setSubmitBtnEnable(true);
                } else {

                    submitButton.setSubmitBtnEnable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

}
