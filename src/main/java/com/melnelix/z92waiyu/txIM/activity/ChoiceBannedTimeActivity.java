/*
 * Lets the user choose how long to ban one group member and posts that ban to the server. start
 * passes the group and user IDs as extras, and readIntentExtras reads them back. The option list
 * comes from a string array, and a tapped row sets selectedIndex, which also indexes banDurations.
 * The submit button asks for confirmation first, and only the confirm button shows the loading
 * dialog and sends the request. The reply comes back through resultHandler, which closes the
 * dialog; on success it closes the group screens and this one.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import app.adapter.OptionAdapter;
import api.ApiResponse;

/**
 * 设置禁言时间
 */

public class ChoiceBannedTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private String userId;
    private String groupId;
    private TextView banButton;
    private ListView listView;
    private OptionAdapter timeAdapter;
    /**
     * Defaults to 0, so if the user never taps a row the first option is sent: 1 * 60 = 60
     * minutes.
     */
    private int selectedIndex = 0;

    private LoadingMoreDialog loadingDialog;
    /**
     * Entries are hours, since sendBanRequest multiplies them by 60. Their order must match the
     * group_ban_time string array, because the list position is used directly as the index here.
     */
    private final int[] banDurations = {1, 3, 12, 24, 72, 168}; //时间选项

    /**
     * The what codes are 0 for a failed request and 1 for success. On success msg.obj holds the
     * response body. Code 1 is the value that sendBanRequest passes to HttpUtil.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancelDialog();
            switch (msg.what) {
                case 0: //请求失败
                    ToastUtil.show("禁言请求失败，请重试!");
                    cancelDialog();
                    break;
                case 1: //请求成功
                    requestResult(msg.obj.toString());
                    break;
            }
        }
    };

    public static void start(Context context, String groupId, String userId) {

        Intent intent = new Intent(context, ChoiceBannedTimeActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_banned_time;
    }

    @Override
    public void loadData() {
        // initTimeList sets the adapter on listView, so it needs initView to have found the list
        // already.
        initTimeList();
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.choice_banned_time_list);
        banButton = findViewById(R.id.choice_banned_time_submit);
        TextView titleText = findViewById(R.id.top_tv);

        titleText.setText("设置禁言");
        banButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is only told about a different row, so tapping the highlighted row
                // again changes nothing.
                if (position != selectedIndex) {
                    timeAdapter.setSelectedIndex(position);
                }
                selectedIndex = position;
            }
        });


    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        groupId = intent.getStringExtra("groupId");
    }

    private void initTimeList() {
        String[] times = getResources().getStringArray(R.array.group_ban_time);
        timeAdapter = new OptionAdapter(this, times);
        listView.setAdapter(timeAdapter);
    }
    @Override
    public void onClick(View v) {

        if (v == banButton) {
            // The ban is sent only from the dialog's confirm callback. Tapping the button alone
            // never sends it.
            showTipsDialog("提示","确认禁言吗？","取消","确定");
        }

    }

private void showTipsDialog(String title, String body, String cancelButtonText, String okButtonText){
    GeneralUtils.showToastDialog(this,title,body,cancelButtonText,okButtonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendBanRequest();
        }
    });
}

    private void sendBanRequest() {
        sendProgressDialog();
        try {
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("groupId",groupId);
            apiResponse.put("userId",userId);
            // The list position becomes minutes. For example, position 5 gives 168 * 60 = 10080
            // minutes (seven days).
            apiResponse.put("minute",banDurations[selectedIndex]*60);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.getEncodedBody(),"https://api.app.example/api/app/group/gagGroupUser",resultHandler,1,getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
            cancelDialog();
        }
    }




    private void requestResult(String result) {
        LogUtil.e("禁言结果:" + result);
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            ToastUtil.show(this, "禁言成功!");
            // On success the other group screens are closed, then this screen's own back handling
            // closes it too. Other codes leave the user here, so they can pick again.
            MyApplication.getInstance().finishGroupActivities();
            super.onBackPressed();
        } else if (ApiResponse.CODE_EXPIRED.equals(apiResponse.getCode())) {
            ToastUtil.show(this, "登录已过期!");
        } else {
            ToastUtil.show(this, apiResponse.getMessage());
        }
    }

    private void sendProgressDialog() {
        // The dialog is built once and reused. The isShowing check below keeps a second tap from
        // showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(ChoiceBannedTimeActivity.this, R.style.loading_dialog);
            loadingDialog.setTitle("请求禁言...");
            loadingDialog.setDarkTheme(true);
            loadingDialog.setCancelable(true);
        }

        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    private void cancelDialog() {
        // The null check lets this run before any request has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
