/*
 * Shows the account's email and a greeting, then on a click asks the server to send a
 * password-reset mail for the token received from the previous screen. createIntent writes the
 * token, email and user name under keys that readIntentExtras reads back, and bindViews builds its
 * text from those fields, so that text shows them only once readIntentExtras has run. A click
 * posts the token and time; the reply comes to msgHandler as message 1, and success returns to the
 * index screen and closes this one.
 */
package com.melnelix.z92waiyu.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;

import api.ApiResponse;

public class ForgetPasswordEmailCheckActivity extends BaseWhiteStatusActivity {

    /**
     * Set from the intent extras; the token is the only one of these values sent to the server.
     */
    public String resetToken;
    public String email;
    public String userName;

    public TextView emailTipView;
    public TextView greetingView;

    public SubmitButton submitBtn;

    public Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 0 and the success path change the button state here. An error reply resets the
            // button and shows the server message.
            switch (msg.what) {
                case 0:
                    submitBtn.initSubmitBtn();
                    ToastUtil.show(ForgetPasswordEmailCheckActivity.this, 2131755843);
                    break;
                case 1:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        // On success the button is finished rather than reset, since the screen is
                        // about to close.
                        submitBtn.finishLoading();
                        ToastUtil.show(ForgetPasswordEmailCheckActivity.this, "邮件已发送到您的邮箱");
                        // Opens the index screen with an empty string and false, then finish()
                        // removes this screen from the back stack.
                        startActivity(IndexActivity.newIntent(ForgetPasswordEmailCheckActivity.this, "", false));
                        finish();
                    } else {
                        submitBtn.initSubmitBtn();
                        ToastUtil.show(ForgetPasswordEmailCheckActivity.this, response.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return 2131492946;
    }

    @Override
    public void onRightActionClick() {

    }

    /**
     * The extra keys here must stay the same as those in readIntentExtras, or the fields arrive as
     * null.
     */
    public static Intent createIntent(Context context, String resetToken, String email,String userName) {
        Intent intent = new Intent(context, ForgetPasswordEmailCheckActivity.class);
        intent.putExtra("token", resetToken);
        intent.putExtra("email", email);
        intent.putExtra("userName", userName);
        return intent;
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        resetToken = intent.getStringExtra("token");
        email = intent.getStringExtra("email");
        userName = intent.getStringExtra("userName");
        // Only an empty string ends the screen; a missing extra gives null, which fails both
        // equals checks and lets the screen stay open.
        if ("".equals(resetToken) || "".equals(email)) {
            ToastUtil.show(this, 2131756224);
            finish();
        }
    }

    public final void bindViews() {
        emailTipView = findViewById(com.melnelix.z92waiyu.R.id.tv_email_tip);
        emailTipView.setText("您正在通过邮箱" + email + "找回密码，查看信息无误后点击获取邮件");
        greetingView = findViewById(com.melnelix.z92waiyu.R.id.tv_greeting_name);
        String greeting = "尊敬的"+ userName;
        // Highlights the user name inside the greeting with a color from the imported R class,
        // while view ids come from the app's own R.
        greetingView.setText(TextUtil.matcherSearchTitle(getResources().getColor(R.color.mainBlue),greeting,userName));
        submitBtn = findViewById(com.melnelix.z92waiyu.R.id.submit_btn);
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    public final void setListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(ForgetPasswordEmailCheckActivity.this, "点击次数频繁");
                    return;
                }
                try {
                    ApiResponse request = new ApiResponse();
                    request.put("token", resetToken);
                    request.put("currentTime", System.currentTimeMillis());
                    // Message 1 matches the case in msgHandler that reads the reply.
                    HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.service.example/api/app/v2/user/emailSendOnForgetPwd", msgHandler, 1, getCreateTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                submitBtn.startLoading();
            }
        });

    }

}
