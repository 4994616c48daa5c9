/*
 * Lets the user change their username. The field is prefilled from the stored user info, and a
 * text watcher enables submit only for lengths 3 to 16. A click re-checks the trimmed name, swaps
 * the button for a spinner and posts the new name, with the reply arriving on messageHandler. On
 * success the stored user info is updated, the name is passed to LoginUtil.modifySelfProfile, an
 * update event is posted and the screen closes; failure or what 0 restores the button.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import api.ApiResponse;

/**
 * 修改用户名。
 */
public class ModifyUserNameActivity extends BaseWhiteStatusActivity {

    // 用户名
    private EditText nameInput;
    // 提交的文本按钮
    private TextView submitText;
    // 等待提示
    private ImageView loadingView;
    // 完成的图标
    private ImageView successIcon;
    // 提交的按钮布局
    private FrameLayout submitLayout;

    // 消息处理器
    private Handler messageHandler =new Handler(){
        @Override
        public void handleMessage( android.os.Message msg) {
            // what 1 holds the save reply, passed on as text; other codes are ignored.
            switch (msg.what) {
                case 0:
                    // what 0 restores the submit button and shows the no-network message.
                    resetSaveFailureState();
                    ToastUtil.show(ModifyUserNameActivity.this, R.string.no_network);
                    break;
                case 1:
                    handleModifyResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    // 要保存的用户名
    private String pendingUserName;



    public static Intent newIntent(Context context) {
        Intent starter = new Intent(context, ModifyUserNameActivity.class);
        return starter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_user_name;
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
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText("修改用户名");
        nameInput =findViewById(R.id.etUserName);
        submitText = findViewById(R.id.tvSubmit);
        loadingView = findViewById(R.id.imgSubmitLoading);
        successIcon = findViewById(R.id.imgSuccess);
        submitLayout = findViewById(R.id.frmSubmit);

        // Submit starts disabled; the watcher is attached in setListener after the setText below,
        // so the prefilled name does not enable it until the user edits the field.
        submitLayout.setEnabled(false);
        String name = SettingUtil.getUserInfo(ModifyUserNameActivity.this).getUsername();
        nameInput.setText(name);
        // 把光标移到最后面
        GeneralUtils.setSelectionToEnd(nameInput);
        submitText.setEnabled(false);
    }

    private void setListener() {
        // The watcher checks untrimmed length, but submitUserName trims first and checks again: "
        // ab " passes the watcher with length 4, then trims to "ab", length 2, and is rejected
        // with a toast.
        submitText.setOnClickListener(view -> submitUserName());
        // 限制提交按钮，只有用户名长度为3~16个字符才可以点
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int textLen = s.toString().length();
                // Example: 2 characters keep submit disabled, 3 to 16 enable it, and 17 disable it
                // again.
                if (textLen >= 3 && textLen <= 16) {
                    submitLayout.setEnabled(true);
                    submitText.setEnabled(true);
                } else {
                    submitLayout.setEnabled(false);
                    submitText.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * 开启等待动画。
     */
    private void startSaveLoading() {
        // The linear interpolator makes the spinner turn at a constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(operatingAnim);
    }

    /**
     * 停止动画。
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示保存状态的按钮样式。
     */
    private void showSavingState() {
        // Hiding and disabling the submit text lets the spinner show in its place and blocks a
        // second request while one is pending.
        submitLayout.setEnabled(false);
        submitText.setEnabled(false);
        submitText.setVisibility(View.GONE);
        startSaveLoading();
    }


    /**
     * 重置保存失败的按钮样式。
     */
    private void resetSaveFailureState() {
        // Brings the submit text back, hides the success icon and stops the spinner so that the
        // user can retry.
        submitLayout.setEnabled(true);
        submitText.setEnabled(true);
        submitText.setVisibility(View.VISIBLE);
        successIcon.setVisibility(View.GONE);

        hideLoading();
    }

    /**
     * 重置保存成功的按钮样式。
     */
    private void resetSaveSuccessState() {
        // The submit text stays hidden from showSavingState, and the success icon takes its place.
        submitLayout.setEnabled(true);
        submitText.setEnabled(true);
        hideLoading();
        successIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 处理修改用户名的响应结果。
     */
    private void handleModifyResult(String response) {
        ApiResponse res = new ApiResponse(response);

        if (ApiResponse.CODE_SUCCESS.equals(res.getCode())) {
            resetSaveSuccessState();
            // 更新本地保存的用户信息
            UserInfo userInfo = SettingUtil.getUserInfo(ModifyUserNameActivity.this);
            // The saved name is pendingUserName, the trimmed value that was sent, not what the
            // field holds now.
            userInfo.setUsername(pendingUserName);
            SettingUtil.saveUserInfo(userInfo, ModifyUserNameActivity.this);

            ToastUtil.show(ModifyUserNameActivity.this, "修改成功!");
            // 修改本人显示昵称
            LoginUtil.modifySelfProfile(pendingUserName, null, null);
            // 修改后可能会影响其他页面的显示，发送信号刷新显示数据
            SettingUtil.postUpdateInfoEvent(0, true);
            finish();
        } else {
            // Stored user info is left unchanged, and the server's message is shown.
            resetSaveFailureState();
            ToastUtil.showToast(res.getMessage());
        }
    }

    /**
     * 提交新用户名。
     */
    private void submitUserName() {
        // Kept in a field so handleModifyResult can apply the same name once the reply arrives.
        pendingUserName = nameInput.getText().toString().trim();

        // 字数限制3~16个字符
        if (pendingUserName.length() < 3 || pendingUserName.length() > 16) {
            ToastUtil.show(this, "请输入长度为3~16个字符之间的用户名");
            return;
        }

        // 显示保存的状态
        showSavingState();

        ApiResponse params = new ApiResponse();
        try {
            // The request holds the stored token, the new name and the current time; the reply
            // returns as what 1.
            params.put("token", SettingUtil.getUserToken());
            params.put("userName", pendingUserName);
            params.put("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(params.toJsonString(), "https://api.service.example/api/app/v2/user/saveUserSimpleInfo", messageHandler, 1, getTaskCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
