/*
 * Lets a logged-in user submit an email address to the user-info endpoint. The field's watcher
 * enables the send button only while text is present. submit validates the trimmed address and
 * swaps the button label for a spinning icon, and emailHandler passes the reply to
 * handleSendResult. Success opens the confirmation screen and finishes this one; a failure or a
 * network error restores the button and shows a toast.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import api.ApiResponse;

public class ModifyEmailActivity extends BaseWhiteStatusActivity {
    private EditText etEmail;
    /**
     * Holds the trimmed text from the last submit attempt.
     */
    private String email;
    private TextView tvSubmit;
    private FrameLayout btSubmit;
    private ImageView ivLoading;
    private ImageView ivSuccess;

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    @Override
    public void loadData() {
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("绑定邮箱");
        etEmail = (EditText) findViewById(R.id.et_my_email);
        tvSubmit = (TextView) findViewById(R.id.tv_save);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivSuccess = (ImageView) findViewById(R.id.iv_success);
        btSubmit = findViewById(R.id.btn_send_email);
        // The send button stays disabled until the field has text; the watcher below toggles it.
        btSubmit.setEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_email;
    }

    private void setListener() {
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, even spaces only; submit trims and
                // validates before sending anything.
                if (s.toString().length() == 0) {
                    btSubmit.setEnabled(false);
                } else {
                    btSubmit.setEnabled(true);
                }
            }
        });
    }

    private void submit() {
        email = etEmail.getText().toString().trim();
        boolean isEmail = GlobalUtil.isEmail(email);
        // An invalid address stops here with a toast, before any loading state is shown, so the
        // button stays usable.
        if (!isEmail) {
            ToastUtil.show(ModifyEmailActivity.this, "请填写正确的邮箱地址");
            return;
        }
        // showLoading disables the button, so further taps are ignored until showSuccessState or
        // showFailState enables it again.
        showLoading();
        ApiResponse httpBody = new ApiResponse();
        try {
            httpBody.put("token", SettingUtil.getUserToken());
            httpBody.put("email", email);
            httpBody.put("currentTime", System.currentTimeMillis());
            // Request code 1 routes the reply to emailHandler case 1; a network failure arrives as
            // code 0.
            HttpUtil.sendPostEncode(httpBody.build(), "https://api.service.example/api/app/v2/user/saveUserSimpleInfo", emailHandler, 1, this.getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        btSubmit.setEnabled(false);
        tvSubmit.setVisibility(View.GONE);
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_refreshing);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each turn.
        rotate.setInterpolator(lin);
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(rotate);
    }

    private void hideLoadingIcon() {
        if (null != ivLoading) {
            // clearAnimation stops the rotation started in startLoadingAnimation before the icon
            // is hidden.
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.GONE);
        }
    }

    private void showSuccessState() {
        // Success keeps the button label hidden and shows the check icon in its place.
        btSubmit.setEnabled(true);
        hideLoadingIcon();
        ivSuccess.setVisibility(View.VISIBLE);
    }

    private void showFailState() {
        btSubmit.setEnabled(true);
        // Failure restores the label and hides both icons, returning the button to how it looked
        // before submit.
        tvSubmit.setVisibility(View.VISIBLE);
        ivSuccess.setVisibility(View.GONE);
        hideLoadingIcon();
    }

    private void handleSendResult(String msg) {
        ApiResponse response = new ApiResponse(msg);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            showSuccessState();
            ToastUtil.show(ModifyEmailActivity.this, "邮件已经发送到您的邮箱");
            startActivity(ModifyEmailSuccessActivity.createIntent(ModifyEmailActivity.this));
            // Because this activity finishes here, leaving the success screen goes back past this
            // form.
            ModifyEmailActivity.this.finish();

        } else {
            showFailState();
            String message = response.getMessage();
            ToastUtil.show(ModifyEmailActivity.this, message);
        }
    }

    private Handler emailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case 0:
                    showFailState();
                    ToastUtil.show(ModifyEmailActivity.this, R.string.net_connect_error);
                    break;
                case 1:
                    String message = msg.obj.toString();
                    handleSendResult(message);
                    break;
            }
        }
    };
}
