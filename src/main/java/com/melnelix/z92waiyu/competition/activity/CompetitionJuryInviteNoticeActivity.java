/*
 * Shows one jury invitation, identified by juryId, and lets the invited user accept it. On first
 * load, loadInviteInfo posts the id with message code 1, and handleInviteInfo fills in the avatar,
 * invitation text, message and button state. Tapping the button posts to the accept endpoint with
 * code 2, and handleAcceptResult disables the button on success. Both replies pass through one
 * handler, where code 0 stands for a failed request and only shows a generic toast. juryId is read
 * from the intent in initData, and both requests send whatever value it holds.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import api.ApiResponse;

public class CompetitionJuryInviteNoticeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private SelectableRoundedImageView avatarView;
    private TextView inviteTextView;
    private TextView remarkView;
    private TextView acceptButton;

    private String juryId;
    /**
     * Routes replies by code only. This screen shows no loading dialog and keeps no paging state,
     * so there is nothing to roll back.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleInviteInfo(msg.obj.toString());
                    break;
                case 2:
                    handleAcceptResult(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.exception_message);
                    break;
            }
        }
    };

    /**
     * The id travels as the extra "juryId", which loadJuryId reads back. A null context starts
     * nothing.
     */
    public static void launch(Context context, String juryId) {
        if (context == null) return;

        Intent intent = new Intent(context, CompetitionJuryInviteNoticeActivity.class);
        intent.putExtra("juryId", juryId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_jury_invite_notice;
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.avatar_view);
        inviteTextView = findViewById(R.id.invite_text_view);
        remarkView = findViewById(R.id.remark_view);
        acceptButton = findViewById(R.id.accept_button);

        TextView titleView = findViewById(R.id.title_view);
        titleView.setText("大赛邀请通知");
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    @Override
    public void onFirstLoad() {
        loadInviteInfo();
    }

    @Override
    public void initData() {
        loadJuryId();
    }

    private void loadJuryId() {
        // juryId is null if the extra was not set, and it is then sent as null.
        juryId = getIntent().getStringExtra("juryId");
    }

    private void setListener() {
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_button:
                acceptInvite();
                break;
        }
    }

    /**
     * When building or sending the request throws, the stack trace is printed and the screen keeps
     * its layout defaults.
     */
    private void loadInviteInfo() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("juryId", juryId);

            String url = "https://api.service.example/api/app/competition/dub/selectJuryInvite";
            HttpUtil.sendPostEncode(apiResponse.toJson(), url, handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same juryId to the status-update endpoint; the reply arrives under code 2.
     */
    private void acceptInvite() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("juryId", juryId);
            String url = "https://api.service.example/api/app/competition/dub/updateJuryStatus";
            HttpUtil.sendPostEncode(apiResponse.toJson(), url, handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleInviteInfo(String msg) {
        ApiResponse apiResponse = new ApiResponse(msg);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            // Each field falls back to an empty string when absent, so the texts below never show
            // "null".
            String remark = (String) apiResponse.get("remark", "");
            String status = (String) apiResponse.get("status", "");
            String userName = (String) apiResponse.get("userName", "");
            String avatar = (String) apiResponse.get("headPicture", "");
            String competitionName = (String) apiResponse.get("competitionName", "");
            // The relative picture path is appended to the media host; an empty headPicture yields
            // just the host.
            GlobalUtil.imageLoad(avatarView, "https://media.service.example" + avatar);
            inviteTextView.setText(userName + "邀请您成为“" + competitionName + "”的评委。");
            remarkView.setText("附加消息：" + remark);

            // Status "0" is shown as already joined and disables the button. Any other value,
            // including the empty default, leaves the button enabled and labelled to accept.
            if ("0".equals(status)){
                acceptButton.setText("已加入");
                acceptButton.setEnabled(false);
            }else {
                acceptButton.setText("同意");
            }
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(acceptButton);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * On success the button is relabelled and disabled so the acceptance cannot be sent again. On
     * failure it stays enabled, so the user can retry.
     */
    private void handleAcceptResult(String msg) {
        ApiResponse apiResponse = new ApiResponse(msg);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showToast("恭喜你成为大赛评委！");
            acceptButton.setText("已同意");
            acceptButton.setEnabled(false);
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(acceptButton);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }
}
