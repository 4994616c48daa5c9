/*
 * Changes the login password from a form with the old password, a new one and its repeat. Text
 * watchers keep the save button enabled only while the old field is filled and both new entries
 * pass GlobalUtil.isPass with 6 to 16 characters. On tap, submitPasswordChange repeats those
 * checks, adds an equality check, shows a loading dialog and posts to the password endpoint. On
 * success the handler clears the stored session, posts a login event, opens the login screen and
 * finishes; otherwise it shows the server message. Eye icons beside the old and new fields toggle
 * their input type.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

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
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingDialog;

import api.ApiResponse;

public class ModifyPasswordActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private EditText etOld, etNew, etNewAgain;
    private TextView setPassword;
    /**
     * A new LoadingDialog is created on each submit; the handler dismisses it in both reply
     * branches.
     */
    private LoadingDialog loadingDialog;
    private ImageView newImageView;
    private ImageView oldImageView;

    /**
     * Create ModifyPasswordActivity
     *
     * @return ModifyPasswordActivityIntent。
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyPasswordActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void onCreateAfter() {
        super.onCreateAfter();
        setListener();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initViews();
        // Both eye icons start selected in initViews, so these calls take the selected branch and
        // leave both icons unselected.
        togglePasswordVisibility(newImageView, etNew);
        togglePasswordVisibility(oldImageView, etOld);
    }

    @Override
    public void loadData() {
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("修改登录密码");

        etOld = (EditText) findViewById(R.id.et_modify_password_old);
        etNew = (EditText) findViewById(R.id.et_modify_password_new);
        etNewAgain = (EditText) findViewById(R.id.et_modify_password_new_again);

        setPassword = (TextView) findViewById(R.id.tv_save);

        newImageView = (ImageView) findViewById(R.id.iv_new);
        oldImageView = (ImageView) findViewById(R.id.iv_old);

        newImageView.setSelected(true);
        oldImageView.setSelected(true);
    }

    /**
     * The icon's selected state records which branch ran last and chooses the next one. Selected
     * sets the variation-only input type and clears the selection; unselected sets text class plus
     * password variation and selects the icon.
     */
    private void togglePasswordVisibility(ImageView btnEye, EditText etPassword){
        //设置密码显示与不显示
        if (btnEye.isSelected()) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            btnEye.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            btnEye.setSelected(true);
        }
    }

    private void setListener() {
        // The button ends up disabled after these calls; only RefreshSavePasswordButton enables
        // it, once the fields qualify.
        setPassword.setEnabled(true);
        setPassword.setOnClickListener(this);
        newImageView.setOnClickListener(this);
        oldImageView.setOnClickListener(this);
        setPassword.setEnabled(false);
        // All three fields use the same watcher logic and recheck the button on every change.
        etOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RefreshSavePasswordButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RefreshSavePasswordButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etNewAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RefreshSavePasswordButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                submitPasswordChange();
                break;
            case R.id.iv_new:
                togglePasswordVisibility(newImageView, etNew);
                break;
            case R.id.iv_old:
                togglePasswordVisibility(oldImageView, etOld);
                break;
            default:
                break;
        }
    }

    private void RefreshSavePasswordButton() {
        String newPassword = etNew.getText().toString();
        String oldPassword = etOld.getText().toString();
        String newPasswordAgain = etNewAgain.getText().toString();
        // The two new entries are not compared here. For example, old "a", new "abc123" and repeat
        // "abc124" enable the button, and submitPasswordChange then rejects the mismatch.
        if (!"".equals(oldPassword) && GlobalUtil.isPass(newPassword) && newPassword.length() >= 6 && newPassword.length() <= 16 && GlobalUtil.isPass(newPasswordAgain) && newPasswordAgain.length() >= 6 && newPasswordAgain.length() <= 16) {
            setPassword.setEnabled(true);
        } else {
            setPassword.setEnabled(false);
        }
    }

    private void submitPasswordChange() {
        // Rapid repeat taps are rejected before any validation or request.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }
        String oldPassword = etOld.getText().toString();
        String newPassword = etNew.getText().toString();
        String newPasswordAgain = etNewAgain.getText().toString();

        // Checks run in this order and stop at the first failure; the repeat field needs no rule
        // check of its own because it must equal the new one.
        if ("".equals(oldPassword)) {
            ToastUtil.showToast("旧密码不能为空");
            return;
        }
        if (!GlobalUtil.isPass(newPassword) || newPassword.length() < 6 || newPassword.length() > 16) {
            ToastUtil.showToast("新密码必须是6-16位英文字母、数字或字符");
            return;
        }
        if (!newPassword.equals(newPasswordAgain)) {
            ToastUtil.showToast("两次输入的密码不一致!");
            etNewAgain.requestFocus();
            return;
        }
        loadingDialog = new LoadingDialog(ModifyPasswordActivity.this);
        loadingDialog.show();
        try {
            ApiResponse httpBody = new ApiResponse();
            httpBody.put("oldPassword", oldPassword);
            httpBody.put("newPassword", newPassword);
            httpBody.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            httpBody.put("currentTime", System.currentTimeMillis());
            // Request code 1 routes the reply to handler case 1; code 0 signals a network failure.
            HttpUtil.sendPostEncode(httpBody.build(), "https://api.service.example/api/app/v2/user/changeUserPwd", handler, 1, this.getRequestTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        // Handler() binds to the Looper of the main thread, where the activity is created, so this
        // callback can update the UI.
        @Override
        public void handleMessage(Message msg) {
            String data = "";
            if (msg != null) {
                data = msg.obj.toString();
            }
            switch (msg.what) {
                case 1:
                    ApiResponse result = new ApiResponse(data);
                    // On code "0000" the stored user info and the push and IM login state are
                    // cleared, an event is posted through EventBusUtils, the login screen opens
                    // and this activity finishes.
                    if ("0000".equals(result.getCode())) {
                        ToastUtil.show(ModifyPasswordActivity.this, "密码修改成功，请重新登录");
                        SettingUtil.clearUserInfo(ModifyPasswordActivity.this);
                        LoginUtil.clearJPushUserInfo(ModifyPasswordActivity.this);
                        LoginUtil.txImOut();
                        EventBusUtils.sendEvent(new Event<>(1, new LoginEvent(1)));
                        startActivity(LoginActivity.newIntent(ModifyPasswordActivity.this, true, false, ""));
                        finish();
                    } else {
                        ToastUtil.show(ModifyPasswordActivity.this, result.getMessage());
                    }
                    // The dialog is dismissed after either outcome, even when the activity is
                    // already finishing.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 0:
                    // A network failure leaves the fields as they are, so the user can tap save
                    // again.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(ModifyPasswordActivity.this, R.string.net_connect_error);
                    break;
                default:
            }
        }
    };
}
