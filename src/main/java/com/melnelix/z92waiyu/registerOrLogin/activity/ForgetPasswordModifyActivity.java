/*
 * Lets the user set a new password with the reset token passed in from an earlier screen. The
 * watcher enables the submit button only while GlobalUtil.isPass accepts the text, the eye icon
 * and the right action both switch the field's input type, and a click posts token, password and
 * time. The reply reaches msgHandler as message 1; success closes the login screens tracked by the
 * application, opens a fresh login screen and finishes this one.
 */
package com.melnelix.z92waiyu.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;

import api.ApiResponse;

public class ForgetPasswordModifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public EditText passwordInput;
    /**
     * Its selected flag records which input type the field has, and togglePasswordVisible reads
     * and flips it.
     */
    public ImageView eyeIcon;
    public String resetToken;
    public SubmitButton submitBtn;

    public Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Resets the button for every message before looking at what.
            submitBtn.initSubmitBtn();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(ForgetPasswordModifyActivity.this, 2131755843);
                    break;
                case 1:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    // Compares against the literal "0000" rather than ApiResponse.SUCCESS_CODE
                    // used by the other screens.
                    if ("0000".equals(response.getCode())) {
                        ToastUtil.show(ForgetPasswordModifyActivity.this, "修改成功，请重新登录");
                        // Closes the login activities the application tracks before opening a new
                        // login screen with true, true and an empty string, and finish() removes
                        // this one as well.
                        MyApplication.getInstance().finishLoginActivities();
                        startActivity(LoginActivity.newIntent(ForgetPasswordModifyActivity.this, true, true, ""));
                        finish();
                    } else {
                        ToastUtil.show(ForgetPasswordModifyActivity.this, response.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return 2131492947;
    }

    @Override
    public void onRightActionClick() {
        togglePasswordVisible();
    }

    /**
     * Writes the token under "token", the key readIntentToken reads back.
     */
    public static Intent createIntent(Context context, String resetToken) {
        Intent intent = new Intent(context, ForgetPasswordModifyActivity.class);
        intent.putExtra("token", resetToken);
        return intent;
    }

    /**
     * Finishes with a resource-id toast when there is no intent or the token is an empty string; a
     * missing extra leaves resetToken null and the screen open.
     */
    public final void readIntentToken() {
        Intent intent = getIntent();
        if (intent != null) {
            resetToken = intent.getStringExtra("token");
            if ("".equals(resetToken)) {
                ToastUtil.show(this, 2131756224);
                finish();
            }
        } else {
            ToastUtil.show(this, 2131756224);
            finish();
        }
    }

    public final void bindViews() {
        TextView title = findViewById(R.id.tv_title);
        title.setText("设置新密码");
        submitBtn = findViewById(R.id.submit_btn);
        passwordInput = findViewById(R.id.edit_password);
        eyeIcon = (ImageView) findViewById(R.id.eye_icon);
        // Starts unselected, so the first toggle takes the else branch.
        eyeIcon.setSelected(false);
    }

    /**
     * Flips between two input types and keeps eyeIcon's selected flag in step: selected means the
     * last call took the else branch.
     */
    public final void togglePasswordVisible() {
        if (eyeIcon.isSelected()) {
            //设置明文
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIcon.setSelected(false);
        } else {
            //设置密文
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIcon.setSelected(true);
        }
    }

    /**
     * Has no password check of its own; it relies on the watcher having disabled the button for
     * text isPass rejects.
     */
    public final void submitNewPassword() {
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", resetToken);
            request.put("password", passwordInput.getText().toString());
            request.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.service.example/api/app/v2/user/setNewPassword", msgHandler, 1, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        submitBtn.startLoading();
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    @Override
    public void initData() {
        readIntentToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                submitNewPassword();
                break;
            case R.id.eye_icon:
                togglePasswordVisible();
                break;
            default:
                break;
        }
    }

    public final void setListener() {
        submitBtn.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every change, so the button follows the current text: deleting
                // one character can disable it again.
                if (!GlobalUtil.isPass(s.toString())) {
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
