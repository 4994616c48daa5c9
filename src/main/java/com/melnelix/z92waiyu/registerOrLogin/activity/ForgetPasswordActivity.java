/*
 * Asks the server which recovery route an account name has and opens the matching next screen. The
 * watcher enables the submit button once the field is non-empty; a click passes a fast-click guard
 * and an empty check, then posts the name and current time with reply decoding. The reply arrives
 * on msgHandler as message 1, which resets the button and, on success, clears stored login data
 * and routes to phone or email verification.
 */
package com.melnelix.z92waiyu.registerOrLogin.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;

import api.ApiResponse;

public class ForgetPasswordActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    public EditText userNameEdit;
    public SubmitButton submitBtn;

    /**
     * Every message first returns the button from its loading state, so each path ends with it
     * clickable again; case 0 only shows a toast from a resource id.
     */
    public Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            submitBtn.initSubmitBtn();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(ForgetPasswordActivity.this, 2131755843);
                    break;
                case 1: {
                    LogUtil.i("msg received, what=" + msg.what);
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        //清理登录信息
                        SettingUtil.clearUserInfo(ForgetPasswordActivity.this);
                        // Each field falls back to an empty string when absent, so the checks
                        // below compare against "" and never see null.
                        String mobile = response.get("phone") == null ? "" : response.get("phone").toString();
                        String token = response.get("token") == null ? "" : response.get("token").toString();
                        String email = response.get("email") == null ? "" : response.get("email").toString();
                        String userName = response.get("userName") == null ? "" : response.get("userName").toString();
                        if (!"".equals(mobile)) {
                            startActivity(ForgetPasswordPhoneCheckActivity.getStartIntent(ForgetPasswordActivity.this, mobile, token,email,userName));
                        } else if (!"".equals(email)) {
                            startActivity(ForgetPasswordEmailCheckActivity.createIntent(ForgetPasswordActivity.this, token, email,userName));
                        } else {
                            ToastUtil.show(ForgetPasswordActivity.this, "此账号为第三方社交账号直接授权登录，无需找回密码。");
                        }
                    } else {
                        ToastUtil.show(ForgetPasswordActivity.this, response. getMessage());
                    }

                    break;
                }
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return 2131492945;
    }

    @Override
    public void onRightActionClick() {

    }

    public final void bindViews(){
        TextView title = findViewById(R.id.tv_title);
        title.setText("忘记密码");
        submitBtn = findViewById(R.id.submit_btn);
        userNameEdit = findViewById(R.id.edit_account);
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_btn:
                submitUserCheck();
                break;
            default:
                break;
        }
    }


    /**
     * Stops without a request when clicks come too fast or the field is empty; the click path
     * checks emptiness on its own, apart from the watcher that drives the button state.
     */
    public final void submitUserCheck(){
        if (GlobalUtil.isFastClick()){
            ToastUtil.show(this,"点击次数频繁");
            return;
        }
        if (userNameEdit.getText().toString().length() == 0){
            ToastUtil.show(this, "请输入正确的用户凭证");
            return;
        }
        try {
            ApiResponse request = new ApiResponse();
            request.put("userName", userNameEdit.getText().toString());
            request.put("currentTime", System.currentTimeMillis());
            // The what value 1 here is the case msgHandler reads the reply from, and
            // getCreateTime() is passed along with it.
            HttpUtil.sendPostEncodeAndResultDecode(request.toEncodedString(), "https://api.service.example/api/app/v2/user/checkUserOnForgetPwd", msgHandler, 1,getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the button enters its loading state whether or not sending threw;
        // it stays there until msgHandler gets a message.
        submitBtn.startLoading();
    }

    public final void setListener(){
        submitBtn.setOnClickListener(this);

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only enables or disables the button by length; the text content itself is not
                // checked here.
                if (s.length() > 0) {
                    submitBtn.setSubmitBtnEnable(true);
                } else {
                    submitBtn.setSubmitBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
