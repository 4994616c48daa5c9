/*
 * Shows a notice for a group join request and lets the current user agree or refuse. The notice is
 * either an invitation (joinState "1") or a user's application to join (joinState "2"). The notice
 * bean arrives as the "data" extra. setUpViews fills the header from the bean, and loadData asks
 * the server for the request's current status. That status reply (handler code 3) decides whether
 * the agree/reject buttons or a final status label appear. Agreeing and refusing post to the same
 * endpoint with controlState "0" or "1"; their handler codes (1 and 2) pick which result method
 * updates the views. After agreeing, an enter-group link opens the group conversation.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.message.TIMAddGroupMessageBean;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import api.ApiResponse;

/**
 * 同意入群权限
 */
@SuppressLint("WrongConstant")
public class GroupAgreeJoinActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private SelectableRoundedImageView applicantAvatar;
    private LinearLayout applicantLayout;
    private CircleImageView groupAvatar;
    private TextView groupNameView;
    private TextView groupDescView;
    private RelativeLayout groupInfoLayout;
    private TextView remarkView;
    private TextView extraView;
    private TextView statusView;
    private LinearLayout actionLayout;
    private TextView rejectButton;
    private TextView agreeButton;
    private TextView enterGroupView;
    private TextView contentView;
    /**
     * Set from the intent by readIntentExtras. setUpViews and all three requests read it, so they
     * need it to be non-null.
     */
    private TIMAddGroupMessageBean groupMessage; //附加消息
    /**
     * Holds the server's control_state as a string: "0" for agreed, "1" for refused, and "" when
     * the server has no value.
     */
    private String controlState;

    /**
     * The codes are 0 for a network failure, 1 for the agree reply, 2 for the refuse reply and 3
     * for the status reply. Codes 1 to 3 must match the values passed to HttpUtil in sendRequest
     * and requestApplyStatus.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    ToastUtils.showShort(R.string.network_error);
                    break;
                case 1 :
                    agreeResult(msg.obj.toString());
                    break;
                case 2 :
                    refuseResult(msg.obj.toString());
                    break;
                case 3 :
                    extraInfoResult(msg.obj.toString());
                    break;
            }
        }
    };

    public static void start(Context context, TIMAddGroupMessageBean bean) {

        // A null context or bean returns without opening the screen, so this entry point never
        // hands over a null notice.
        if (context == null || bean == null) return;
        Intent intent = new Intent(context, GroupAgreeJoinActivity.class);
        // The cast picks the Parcelable putExtra overload, and getParcelableExtra reads it back. A
        // bean that is not Parcelable would throw ClassCastException here.
        intent.putExtra("data", (Parcelable) bean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_apply_notice;
    }

    @Override
    public void loadData() {
        requestApplyStatus();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupMessage = intent.getParcelableExtra("data");
    }

    @Override
    public void initView() {
        setUpViews();
        setListener();
    }

    private void setUpViews() {
        TextView titleText = findViewById(R.id.top_tv);
        applicantLayout = findViewById(R.id.group_notice_avatar_layout);
        actionLayout = findViewById(R.id.group_notice_entrance_action);
        groupAvatar = findViewById(R.id.group_notice_head);
        groupNameView = findViewById(R.id.text8);
        remarkView = findViewById(R.id.text6);
        statusView = findViewById(R.id.group_already_join);
        rejectButton = findViewById(R.id.group_notice_reject);
        enterGroupView = findViewById(R.id.group_enter);
        agreeButton = findViewById(R.id.group_notice_agree);
        groupDescView = findViewById(R.id.text7);
        extraView = findViewById(R.id.text1);
        applicantAvatar = findViewById(R.id.group_notice_avatar);
        contentView = findViewById(R.id.text5);
        groupInfoLayout = findViewById(R.id.group_info_layout);

        //申请人头像
        GlobalUtil.imageLoadNoLoadingPic(applicantAvatar, "https://media.app.example" + groupMessage.getFromHeadPicture(), true);
        contentView.setText(groupMessage.getContent());

        // An invitation shows the group's picture, name and description. An application shows the
        // applicant's remark instead.
        if ("1".equals(groupMessage.getJoinState())) {
            //附加内容 邀请入群
            titleText.setText("群组邀请通知");
            groupInfoLayout.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.GONE);
            //加载头像,设置群头像和群名称
            GlobalUtil.imageLoad(groupAvatar, "https://media.app.example" + groupMessage.getGroupPicture());
            groupDescView.setText(groupMessage.getGroupDesc());
            groupNameView.setText(groupMessage.getGroupName());

        } else if ("2".equals(groupMessage.getJoinState())) {
            //附加内容 申请加群
            titleText.setText("用户申请入群通知");
            groupInfoLayout.setVisibility(View.GONE);
            remarkView.setVisibility(View.VISIBLE);
            //加载备注
            remarkView.setText("附加消息：" + groupMessage.getRemark());
        } else { //未知
            // For any other joinState only the title is hidden. The content text and avatar are
            // still shown.
            titleText.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        applicantLayout.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        enterGroupView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_notice_avatar_layout :
                //小头像点击，跳转到申请人头像界面
                Intent intent = OtherPeopleHomePageActivity.buildIntent(this,groupMessage.getFromUserId(),SettingUtil.getUserId());
                startActivity(intent);
                break;
            case R.id.group_notice_agree :
                // Nothing here blocks repeat taps, so each tap sends a new request until a success
                // reply hides actionLayout.
                sendRequest("0");
                break;
            case R.id.group_notice_reject :
                sendRequest("1");
                break;
            case R.id.group_enter :
                //进入群聊界面
                MyApplication.getInstance().finishConversationActivities();
                this.finish();
                // A null group name is passed on as "", because GroupConversationActivity only
                // skips setting its title when the title is empty.
                GroupConversationActivity.start(this,
                        groupMessage.getGroupId(),
                        groupMessage.getGroupName() == null ? "" : groupMessage.getGroupName());
                break;
        }
    }


    /**
     * @param type 0 同意 1 拒绝
     */
    private void sendRequest(String type) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("groupId", groupMessage.getGroupId());
            apiResponse.put("controlState", type);
            apiResponse.put("sendUserId", groupMessage.getFromUserId());
            apiResponse.put("joinState", groupMessage.getJoinState());
            // Only "0" and "1" send a request. Both go to the same URL, and only the handler code
            // differs, so the reply reaches agreeResult or refuseResult.
            if ("0".equals(type)) { //同意
                HttpUtil.sendPostEncode(apiResponse.getEncodedBody(), "https://api.app.example/api/app/group/addGroupUser", resultHandler, 1, getCreateTime());
            } else if ("1".equals(type)) { //拒绝
                HttpUtil.sendPostEncode(apiResponse.getEncodedBody(), "https://api.app.example/api/app/group/addGroupUser", resultHandler, 2, getCreateTime());
            }
        } catch (Exception e) {
            // The failure is only printed. No message reaches the handler, so the buttons stay as
            // they were.
            e.printStackTrace();
        }
    }

    //申请状态请求
    private void requestApplyStatus() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("groupId", groupMessage.getGroupId());
            apiResponse.put("joinState", groupMessage.getJoinState());
            apiResponse.put("sendUserId", groupMessage.getFromUserId());
            // This call uses a different HttpUtil method from the agree/refuse posts. Its reply
            // arrives as code 3, which goes to extraInfoResult.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.getEncodedBody(), "https://api.app.example/api/app/group/userRequestInfo", resultHandler, 3, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the buttons are replaced by the "agreed" label, and the enter-group link appears.
     * On failure only a toast shows, and the buttons stay so the user can try again.
     */
    private void agreeResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            //更改状态
            statusView.setText("已同意");
            statusView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            enterGroupView.setVisibility(View.VISIBLE);
        } else {
            //失败
            ToastUtil.showToast(apiResponse.getMessage());
        }
    }

    /**
     * Same as agreeResult, except that the enter-group link stays hidden after a refusal.
     */
    private void refuseResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            //更改状态
            statusView.setText("已拒绝");
            statusView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            enterGroupView.setVisibility(View.GONE);
        } else {
            //失败
            ToastUtil.showToast(apiResponse.getMessage());

        }
    }

    @SuppressLint("WrongConstant")
    private void extraInfoResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            //同意操作，拒绝操作
            Map<String, Object> userApply = apiResponse.getData("userApply") == null ? new HashMap<String, Object>() : (Map<String, Object>) apiResponse.getData("userApply");
            controlState = (userApply.get("control_state") == null ? "" : userApply.get("control_state").toString()); //0同意1拒绝null不存在、未操作
            if ("0".equals(controlState)) {
                //已同意
                statusView.setText("已同意");
                statusView.setVisibility(View.VISIBLE);
                enterGroupView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
            } else if ("1".equals(controlState)) {
                //已拒绝
                statusView.setText("已拒绝");
                statusView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                enterGroupView.setVisibility(View.GONE);
            } else { //显示选择
                statusView.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                enterGroupView.setVisibility(View.GONE);
            }
        } else { //请求错误
            // Without a valid status the screen can't tell which controls to show, so it shows the
            // server message and closes.
            ToastUtils.showShort(apiResponse.getMessage());
            finish();
        }
    }
}
