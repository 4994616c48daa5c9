/*
 * Lets a logged-in user request account cancellation, or shows that a request is already under
 * review. The intent's type picks the mode: 5, which is also the default, shows the form, and any
 * other value shows the pending notice with the submission time. Submitting checks for rapid
 * clicks and a required password, asks for confirmation in a dialog and posts the request. A
 * success reply logs the user out and returns to the index screen after two seconds.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import api.ApiResponse;

import helper.ToastBuilder;
import scheduler.Scheduler;

public class UserCancelAccountActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    public EditText passwordInput;
    public TextView confirmButton;
    public LinearLayout formLayout;
    public LinearLayout pendingLayout;
    public TextView pendingInfoText;
    /**
     * Set in initView; it decides both whether the password field is shown and whether a hashed
     * password is sent.
     */
    public boolean hasPassword = false;
    public String logId;

    /**
     * A null context is ignored.
     */
    public static void startActivity(Context context, int type, String logId, long createTime){
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserCancelAccountActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("logId", logId);
        intent.putExtra("createTime", createTime);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_cancel_account;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The base listeners are set up first, then the confirm button is wired.
        super.initListener();
        setListener();
    }
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onCancelResult(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.request_failed);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Without hasPassword, only the token and the current time are sent.
     */
    public final void requestCancelAccount(String password){

        try {
            ApiResponse request=new ApiResponse();
            request.put("token",SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            if(hasPassword){
                request.put("password", MD5Util.MD5(password));
            }
            // The reply arrives on the handler as what 1.
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.app.example/api/app/v2/user/cancelUser", handler, 1, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public final void onCancelResult(final String response){
        ApiResponse apiResponse =new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            ToastBuilder.from(formLayout).setText("账号注销成功！").show();
            // The user is logged out right away, and the move to the index screen waits 2000 ms.
            LoginUtil.out();
            Scheduler.runDelayed(this::finishToIndex,2000L);
        } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            // An invalid token opens the login popup anchored on the confirm button.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(confirmButton);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }
    public final void showCancelDialog(){
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }
        String password = passwordInput.getText().toString().trim();
        // An empty password is allowed when no password check applies.
        if (hasPassword && TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        GeneralUtils.showToastDialog(this, "温馨提示", "即将提交注销申请，申请一旦提交成功将无法撤销，是否继续?", "取消", "确定",
                (dialog, which) -> onCancelConfirmed(password, dialog, which));
    }
    private void onCancelConfirmed(String password, DialogInterface dialog, int which) {
            dialog.dismiss();
            requestCancelAccount(password);
    }
    @Override
    public void initView() {
        passwordInput = findViewById(R.id.user_cancel_edit);
        confirmButton = findViewById(R.id.get_sms_code);
        formLayout = findViewById(R.id.ll_form);
        pendingLayout = findViewById(R.id.ll_pending_cancel);
        pendingInfoText = findViewById(R.id.tv_pending_cancel_info);

        // A missing type falls back to 5, the form mode.
        int cancelType = getIntent().getIntExtra("type", 5);
        if (cancelType == 5) {
            formLayout.setVisibility(View.VISIBLE);
            pendingLayout.setVisibility(View.GONE);
            //pwdIden为0时需要输入密码验证
            hasPassword = SettingUtil.getUserInfo(this).getPwdIden().equals(0+"");

            if (hasPassword) {
                passwordInput.setVisibility(View.VISIBLE);
                findViewById(R.id.user_cancel_hint).setVisibility(View.VISIBLE);
            }

        } else {
            formLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.VISIBLE);
            // A missing createTime falls back to the current time.
            long cancelTime = getIntent().getLongExtra("createTime", GlobalUtil.getCurrentTime());
            logId = getIntent().getStringExtra("logId");
            String timeStr = DateUtil.longToString(cancelTime, "yyyy年MM月dd日 HH:mm:ss");
            pendingInfoText.setText(String.format("您已于%s提交注销帐号申请，目前正在审核中。", timeStr));
        }

    }
    public final void setListener() {
        confirmButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        int id=view.getId();
        // The confirm button is the only view that registers this listener.
        if (id == R.id.get_sms_code) {
            showCancelDialog();
        }
    }

    private void finishToIndex() {
        IndexActivity.launch(UserCancelAccountActivity.this);
        finish();
    }
}
