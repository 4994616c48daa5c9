/*
 * Shows one comment invitation, identified by the logId extra, by loading its details and placing
 * a fragment in fl_home_parent chosen from commentStatus and from whether the current user created
 * it. loadData requests the details, and messageHandler removes the loading overlay before handing
 * the reply to onDetailLoaded. currentState records the mode shown: 1 enables the header link to
 * the dub details, and 2 makes back ask before leaving the comment form. A login-required reply
 * shows the login popup; any other non-OK reply shows a toast and closes the screen.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.fragment.DubCommentAfterFragment;
import com.melnelix.z92waiyu.show.fragment.DubWorksCommentFragment;
import com.melnelix.z92waiyu.show.fragment.InvitationToCommentNotifyFragment;
import com.melnelix.z92waiyu.utils.FragmentUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import api.ApiResponse;

public class InvitationToCommentNotifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public String logId;
    /**
     * Filled from the detail reply, not from the intent; the header link opens the dub details
     * with it.
     */
    public String dubId;
    public PageLoadingView loadingView;

    // 1: dub details link shown, 2: writing a comment (back asks for confirmation)
    public int currentState = -1;

    /**
     * Assigned in initView and used by hideLoadingView and as the anchor for the login popup.
     */
    public FrameLayout container;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invitation_to_comment_notify;
    }

    @Override
    public void loadData() {

        requestDetail();

    }

    @Override
    public void initData() {

        logId = getIntent().getStringExtra("logId");

    }

    @Override
    public void initView() {

        container = findViewById(R.id.fl_home_parent);

        TextView mTitle = findViewById(R.id.tv_manuscript_management_title);
        mTitle.setText("邀请评分通知");

        loadingView = new PageLoadingView(this);
        loadingView.startLoading();

        FrameLayout container = findViewById(R.id.fl_home_parent);
        container.addView(loadingView);

        // Retrying from the overlay's error state sends the same detail request again.
        loadingView.setOnReLoadClickListener(this::requestDetail);

    }

    public static void start(Context context, String logId) {
        if (context == null) return;

        Intent intent = new Intent(context, InvitationToCommentNotifyActivity.class);
        intent.putExtra("logId", logId);

        context.startActivity(intent);
    }

    /**
     * Posts the detail request for logId; the reply reaches messageHandler as code 1. Exceptions
     * while building or sending are only printed, and the overlay stays.
     */
    public final void requestDetail() {

        try {
            ApiResponse requestJson = new ApiResponse();
            requestJson.put("token", SettingUtil.getUserToken());
            requestJson.put("currentTime", GlobalUtil.getCurrentTime());
            requestJson.put("logId", logId);

            HttpUtil.sendPostEncodeAndResultDecode(requestJson.build(), "https://api.dubbing.example/api/app/vshow/v2/selectDubInviteCommentInfo", messageHandler, 1, true, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // In comment mode back opens the exit confirmation instead of closing at once.
        if (currentState == 2) confirmExit();
        else super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_change_tip_btn_container) {
            // Works only in state 1, the only state in which onDetailLoaded adds the header link;
            // isFastClick filters out repeated taps.
            if (!GlobalUtil.isFastClick() && currentState == 1) {
                UserDubVideoDetailActivity.start(this, dubId);
            }
        }
    }

    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case -1:

                    new NetRequestFailManager(loadingView, msg.arg1);

                    break;

                case 0:
                    ToastUtil.showToast(R.string.string_net_exception);
                    break;

                case 1:

                    // The overlay is removed before parsing, so it is gone whatever code the reply
                    // carries.
                    hideLoadingView();

                    onDetailLoaded(msg.obj.toString());

                    break;
            }
        }
    };

    /**
     * Fields are read with "" as the default so that the equals and switch calls get a non-null
     * string. "0" shows DubCommentAfterFragment and adds the header link; "2" shows
     * InvitationToCommentNotifyFragment to the creator and the comment form to anyone else; "1",
     * "3", "4" and "9" show InvitationToCommentNotifyFragment; any other status leaves the
     * container empty. Example: status "2" with createId equal to the stored user id shows the
     * notify fragment and leaves currentState at -1. Each fragment gets the full reply json.
     */
    public final void onDetailLoaded(String json) {

        ApiResponse resp = new ApiResponse(json);

        if (ApiResponse.RESULT_OK.equals(resp.getCode())) {

            String commentStatus = (String) resp.getValue("commentStatus", "");
            String createId = (String) resp.getValue("createId", "");
            dubId = (String) resp.getValue("dubId", "");

            boolean isAuthor = createId.equals(SettingUtil.getUserId());

            switch (commentStatus) {

                case "0":

                    // Replaces whatever the header container held with a text label and makes it
                    // clickable; onClick then opens the dub details.
                    RelativeLayout mContainer = findViewById(R.id.rl_change_tip_btn_container);
                    mContainer.removeAllViews();

                    TextView mTv = new TextView(this);
                    mTv.setText("作品详情");
                    mTv.setTextSize(16);
                    mTv.setTextColor(getResources().getColor(R.color.color_808080));
                    mContainer.addView(mTv);
                    mContainer.setOnClickListener(this);

                    currentState = 1;
                    FragmentUtils.replace(getSupportFragmentManager(), DubCommentAfterFragment.newInstance(logId, json), R.id.fl_home_parent);

                    break;

                case "2":

                    if (isAuthor) {
                        FragmentUtils.replace(getSupportFragmentManager(), InvitationToCommentNotifyFragment.newInstance(logId, json), R.id.fl_home_parent);
                    } else {
                        showCommentFragment(json);
                    }
                    break;

                case "1":
                case "3":
                case "4":
                case "9":

                    FragmentUtils.replace(getSupportFragmentManager(), InvitationToCommentNotifyFragment.newInstance(logId, json), R.id.fl_home_parent);

                    break;

            }
        } else if (ApiResponse.RESULT_LOGIN_REQUIRED.equals(resp.getCode())) {

            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(container);

        } else {

            // Any code other than OK or login required ends the screen after the toast.
            ToastUtil.showLongToast("邀请详情不存在或无权访问");

            finish();
        }

    }

    /**
     * currentState is set to 2 before the fragment swap, so from here on back asks for
     * confirmation.
     */
    public void showCommentFragment(String json) {

        currentState = 2;

        FragmentUtils.replace(getSupportFragmentManager(),
                DubWorksCommentFragment.newInstance(logId, json),
                R.id.fl_home_parent);

    }

    /**
     * One listener only closes the dialog; the other closes it and finishes the activity, which
     * drops what was entered in the comment fragment.
     */
    public final void confirmExit() {

        GeneralUtils.showToastDialog(this, "", "退出点评不会保存已操作的内容，确定要退出点评吗？",
                "退出点评", "继续点评",
                InvitationToCommentNotifyActivity::dismissDialog,
                this::finishActivity);

    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void finishActivity(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Stops, hides and detaches the overlay, then nulls the field so that repeated calls do
     * nothing.
     */
    public final void hideLoadingView() {
        if (loadingView!=null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            container.removeView(loadingView);
            loadingView = null;
        }
    }

}
