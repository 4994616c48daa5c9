/*
 * Shows a chat group's profile screen and runs the actions a user can take on it, switching its
 * controls by the caller's membership state as returned by the server. loadData posts the
 * group-info request; HttpUtil hands each response to resultHandler with the message id the
 * request passed, and the handler routes it to the matching parser, which updates views, shows a
 * toast or closes the screen. handleGroupInfoResult fills the shared fields (userState, groupName,
 * ownerId, avatar path, type, description, labels), and the click handlers, dialogs, sharing and
 * edit menu read them later, so most actions need a completed load. The message-receive switch
 * talks to the IM SDK directly instead of the HTTP API. A RefreshGroupInfoEvent re-runs the same
 * info request to rebuild the screen.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.joooonho.SelectableRoundedImageView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.RefreshGroupInfoEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.dialog.SendMessageDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

import util.ArrayUtil;

/**
 * 群信息界面
 */
@DubPageTrack
public class GroupInfoActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Intent extra key under which newIntent stores the group id and readGroupIdFromIntent reads
     * it back.
     */
    public static final String GROUP_ID = "groupId";

    /**
     * Receives the HTTP results: each request passes its own message id from the constants below,
     * so what selects the parser and obj carries the response body, which is read through
     * toString. Created without a Looper argument, it binds to the thread that constructs the
     * activity, which is the main thread, so the parsers can update views directly.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A DATA_ERROR message shows the generic request-error toast and closes any
                // loading dialog.
                case DATA_ERROR:
                    ToastUtil.show(GroupInfoActivity.this, R.string.requesterror);
                    dismissLoading();
                    break;
                case GROUP_INFO:
                    // Only the first info response closes the dialog and clears the flag, so later
                    // refreshes neither show nor close it.
                    if (showLoading) {
                        showLoading = false;
                        dismissLoading();
                    }
                    handleGroupInfoResult(msg.obj.toString());
                    break;
                case QUIT_Group:
                    handleQuitResult(msg.obj.toString());
                    break;
                case DISMISS_Group:
                    handleDismissResult(msg.obj.toString());
                    break;
                case ADD_Group:
                    handleAddRequestResult(msg.obj.toString());
                    break;
                case MEMBER_LIST:
                    handleGroupUserListResult(msg.obj.toString());
                    break;
                case GET_REFEIVE:
                    handleReceiveStateResult(msg.obj.toString());
                    break;
                case UPDATE_NICK_NAME:
                    handleNicknameResult(msg.obj.toString());
                    break;
                // The dialog is closed before parsing because a successful upgrade leaves this
                // screen.
                case UPGRADE:
                    dismissLoading();
                    handleUpgradeResult(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * True until the first group-info response arrives; requestGroupInfo shows the loading dialog
     * only while it is set, so event-driven refreshes run without one.
     */
    private boolean showLoading = true;

    /**
     * Builds the launch intent carrying the group id under GROUP_ID.
     */
    public static android.content.Intent newIntent(android.content.Context context, String groupId) {
        android.content.Intent intent = new android.content.Intent(context, GroupInfoActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application context; without it startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
    /**
     * Raw label maps from the last info load, shown as chips and passed unchanged to the edit
     * screen.
     */
    private List labelList;
    private String groupId;

    private LoadingMoreDialog loadingDialog;
    /**
     * Membership state string from the server, "-1" when the field is absent; it picks the visible
     * controls, the primary button's action and the card-row behavior.
     */
    private String userState;

    /**
     * Greeting typed into the invite dialog; kept in a field because requestAddGroup reads it from
     * here rather than taking a parameter.
     */
    private String remark;
    private TextView groupNameView,
            groupNumberView,
            ownerNameView,
            groupDescView,
            memberCountView,
            memberCountTitleView,
            primaryButton,
            secondaryButton,
            adminEntryView,
            upgradeView,
            nicknameView;
    private TextView actionHintView;
    private TextView groupTypeView;
    private SelectableRoundedImageView groupImageView, ownerHeadImageView;
    private android.widget.LinearLayout nicknameLayout,
            memberListLayout,
            ownerActionLayout,
            ownerLayout,
            labelLayout,
            managerLayout,
            memberSectionLayout,
            receiveLayout;
    private android.widget.RelativeLayout cardLayout;
    /**
     * The one view setCardAccessory currently has in cardLayout, kept so the next call can remove
     * it.
     */
    private View cardAccessoryView;

    /**
     * Fields from here down are filled by handleGroupInfoResult and stay null until the first
     * successful load; navigation, sharing and the edit screen read them.
     */
    private String ownerId;
    private String groupName;
    private String receiveState;
    private String groupNickname;
    private String groupAvatarPath;
    private String groupType;
    private String groupDesc;

    /**
     * Nickname sent in the last update request; handleNicknameResult displays this value on
     * success instead of reading one from the response.
     */
    private String newNickname;
    private android.widget.Switch receiveSwitch;


    private SendMessageDialog.Builder inviteBuilder;
    private SendMessageDialog inviteDialog;

    private SendMessageDialog.Builder nicknameBuilder;
    private SendMessageDialog nicknameDialog;

    /**
     * Confirm action of the level-requirement dialog from onJoinGroupClicked: closes the dialog
     * and opens the level explanation screen.
     */
    private void onUpgradeInfoConfirmed(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
        HowToUpLevelActivity.launch(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_detail_info;
    }

    /**
     * The dialog is created lazily by showLoading, so this can run before any dialog exists.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        readGroupIdFromIntent();
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    @Override
    public void loadData() {
        requestGroupInfo();
    }

    /**
     * Posts the info request for groupId asking for up to 10 members in userList; the response
     * comes back through resultHandler as GROUP_INFO.
     */
    private void requestGroupInfo() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("groupId", groupId);
            request.put("groupUserListCount", 10);
            request.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // Shown only on the first load; see showLoading's flag above.
            if (showLoading) {
                showLoading();
            }
            HttpUtil.sendPostEncodeAndResultDecode(request.toJsonString(), "https://api.example/api/app/group/groupInfo", resultHandler, GROUP_INFO, getRequestTag());
        } catch (Exception e) {
            // An exception while building or sending closes the dialog so it doesn't stay open
            // with no response coming.
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * Reads this group's receive option from the IM SDK and mirrors it on the switch. Skipped for
     * state "-1", which also covers a missing state field, so the receive row stays as laid out
     * for non-members.
     */
    private void requestReceiveState() {
        if ("-1".equals(userState)) {
            return;
        }
        ArrayList groupIdList = (ArrayList) ArrayUtil.newArrayList(groupId);
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> result) {
                // Only one id is requested, so one result is expected; if several came back, the
                // last one would set the switch.
                for (V2TIMGroupInfoResult groupResult : result) {
                    V2TIMGroupInfo groupInfo = groupResult.getGroupInfo();
                    int receiveOption = groupInfo.getRecvOpt();
                    // Options 1 and 2 check the switch and any other value clears it; onClick
                    // relies on this mapping when it chooses which option to send.
                    setReceiveChecked(receiveOption == 1 || receiveOption == 2);
                }
                // This is the only place the receive row is made visible, so an SDK error leaves
                // it as laid out.
                receiveLayout.setVisibility(android.view.View.VISIBLE);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * With no intent the screen toasts and closes; an intent without the extra leaves groupId null
     * and later requests send it as such.
     */
    private void readGroupIdFromIntent() {
        android.content.Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.show(this, R.string.datatimeout);
            finish();
            return;
        }
        groupId = intent.getStringExtra(GROUP_ID);
    }

    /**
     * Needs both the id and the name, and groupName is only set by a successful info load, so
     * tapping before that shows a toast and closes the screen.
     */
    private void openConversation() {
        if (groupId == null || "".equals(groupId) || groupName == null || "".equals(groupName)) {
            ToastUtil.show(GroupInfoActivity.this, R.string.datatimeout);
            finish();
        } else {
            GroupConversationActivity.start(this, groupId, groupName);
        }
    }

    /**
     * Posts the dismiss request; the result is parsed by handleDismissResult under DISMISS_Group.
     * Failures while building are only printed, with no toast.
     */
    private void requestDismissGroup() {
        try {
            ApiResponse eRequest = new ApiResponse();
            eRequest.put("currentTime", GlobalUtil.getCurrentTime());
            eRequest.put("groupId", groupId);
            eRequest.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            HttpUtil.sendPostEncode(eRequest.toJsonString(), "https://api.example/api/app/group/dismissGroup", resultHandler, DISMISS_Group, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the quit request; handleQuitResult parses the result under QUIT_Group.
     */
    private void requestQuitGroup() {
        try {
            ApiResponse eRequest = new ApiResponse();
            eRequest.put("currentTime", GlobalUtil.getCurrentTime());
            eRequest.put("groupId", groupId);
            eRequest.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            HttpUtil.sendPostEncode(eRequest.toJsonString(), "https://api.example/api/app/group/quitGroup", resultHandler, QUIT_Group, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the join request with the greeting in remark, which showInviteDialog sets just before
     * calling this.
     */
    private void requestAddGroup() {
        try {
            ApiResponse eRequest = new ApiResponse();
            eRequest.put("currentTime", GlobalUtil.getCurrentTime());
            eRequest.put("groupId", groupId);
            eRequest.put("remark", remark);
            eRequest.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            HttpUtil.sendPostEncode(eRequest.toJsonString(), "https://api.example/api/app/group/requestAddGroup", resultHandler, ADD_Group, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new in-group nickname; handleNicknameResult shows newNickname when the server
     * accepts it.
     */
    private void requestUpdateNickname(String nickname) {
        try {
            ApiResponse eRequest = new ApiResponse();
            eRequest.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            eRequest.put("groupId", groupId);
            eRequest.put("groupUserName", nickname);
            eRequest.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(eRequest.toJsonString(), "https://api.example/api/app/group/updateGroupUser", resultHandler, UPDATE_NICK_NAME, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to raise the member limit, showing the loading dialog until the UPGRADE case
     * or the catch block closes it. Called from the upgrade confirm dialog.
     */
    public void requestUpgradeLimit() {
        try {
            ApiResponse eRequest = new ApiResponse();
            eRequest.put("currentTime", GlobalUtil.getCurrentTime());
            eRequest.put("groupId", groupId);
            eRequest.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // Only an existing dialog is retitled; when none exists yet, showLoading creates one
            // with its own loading title.
            if (loadingDialog != null) {
                loadingDialog.setTitle("请求升级中...");
            }
            showLoading();
            HttpUtil.sendPostEncode(eRequest.toJsonString(), "https://api.example/api/app/group/groupUserCountLimitUpgrade", resultHandler, UPGRADE, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * Message ids that tie each request to its parser in resultHandler, so they must stay
     * distinct; for example a quit response arrives with what 2 and goes to handleQuitResult.
     */
    private static final int DATA_ERROR = 0;
    private static final int GROUP_INFO = 1;
    private static final int QUIT_Group = 2;
    private static final int DISMISS_Group = 3;
    private static final int ADD_Group = 4;
    private static final int GET_REFEIVE = 5;
    private static final int UPDATE_NICK_NAME = 6;
    private static final int MEMBER_LIST = 7;
    private static final int UPGRADE = 8;

    /**
     * On success closes the app's conversation screens and then this one, so no screen stays open
     * on the dismissed group. An expired token shows a fixed string resource; any other code shows
     * the server's message.
     */
    private void handleDismissResult(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        String currentState = response.getCode();
        if (ApiResponse.SUCCESS.equals(currentState)) {
            ToastUtils.showShort("解散成功");
            MyApplication.getInstance().finishConversationActivities();
            finish();
        } else if (ApiResponse.TOKEN_EXPIRED.equals(currentState)) {
            ToastUtil.show(this, R.string.erro128);
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    @android.annotation.SuppressLint("WrongConstant")
    private void handleGroupInfoResult(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        String currentState = response.getCode();
        if (ApiResponse.SUCCESS.equals(currentState)) {

            Map dataMap = (Map) response.getValue("groupInfo");
            userState = dataMap.get("groupUserState") == null ? "-1" : dataMap.get("groupUserState").toString();
            groupName = (dataMap.get("group_name") == null ? "" : dataMap.get("group_name").toString());
            receiveState = (dataMap.get("receiveState") == null ? "" : dataMap.get("receiveState").toString());
            groupNickname = (dataMap.get("groupUserName") == null ? "" : dataMap.get("groupUserName").toString());
            String groupNumber = (dataMap.get("group_num") == null ? "" : dataMap.get("group_num").toString());
            groupAvatarPath = (dataMap.get("group_path") == null ? "" : dataMap.get("group_path").toString());
            groupType = (dataMap.get("type_name") == null ? "" : dataMap.get("type_name").toString());
            // Example: group_user_count 8 and user_count_limit 200 show "8/200" in the count view
            // and "(8)" in the section title; with both absent the screen shows "1/0" and "(1)".
            String groupSize = dataMap.get("group_user_count") == null ? "1" : dataMap.get("group_user_count").toString();
            groupDesc = (dataMap.get("group_desc") == null ? "" : dataMap.get("group_desc").toString());


            Map groupOwner = (Map) (dataMap.get("groupOwner") == null ? new HashMap() : dataMap.get("groupOwner"));
            String ownerIcon = groupOwner.get("headPicture") == null ? "" : groupOwner.get("headPicture").toString();
            ownerId = groupOwner.get("userId") == null ? "" : groupOwner.get("userId").toString();
            String ownerName = groupOwner.get("userName") == null ? "" : groupOwner.get("userName").toString();
            // The limit is cast straight to int, so it has to arrive as an Integer.
            int maxMemberSize = dataMap.get("user_count_limit") == null ? 0 : (int) dataMap.get("user_count_limit");
            labelList = (List) (dataMap.get("labelMap") == null ? new ArrayList() : dataMap.get("labelMap"));
            // Cleared first so a refresh replaces the label chips instead of adding a second set.
            labelLayout.removeAllViews();
            for (int i = 0; i < labelList.size(); i++) {
                Map labelItem = (Map) labelList.get(i);
                String label = labelItem.get("lable_name") == null ? "" : labelItem.get("lable_name").toString();
                View labelView = View.inflate(this, R.layout.item_label_layout, null);
                TextView labelTextView = (TextView) labelView.findViewById(R.id.labelTextView);
                labelTextView.setText(label);
                labelLayout.addView(labelView);
            }


            // State "0" gets the dismiss label, the owner action row, an image accessory on the
            // card row, the nickname row, the upgrade and admin entries; with this state a card
            // tap opens the share-and-edit menu.
            if ("0".equals(userState)) {
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText("解散该群");
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setBackground(getResources().getDrawable(R.drawable.button_btn_rounded_violet));
                ownerActionLayout.setVisibility(View.VISIBLE);
                ImageView rightDrawable = new ImageView(this);
                rightDrawable.setImageResource(2131558622);
                setCardAccessory(rightDrawable);
                cardLayout.setOnClickListener(this);
                nicknameView.setText(groupNickname);
                nicknameLayout.setVisibility(View.VISIBLE);
                actionHintView.setVisibility(View.VISIBLE);
                upgradeView.setVisibility(View.VISIBLE);
                adminEntryView.setVisibility(View.VISIBLE);
                findViewById(R.id.adminEntryArrowImageView).setVisibility(android.view.View.VISIBLE);
            } else if ("1".equals(userState) || "2".equals(userState)) {
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText("退出该群");
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setBackground(getResources().getDrawable(R.drawable.button_btn_rounded_violet));
                ownerActionLayout.setVisibility(View.VISIBLE);
                actionHintView.setVisibility(android.view.View.INVISIBLE);
                findViewById(R.id.adminEntryArrowImageView).setVisibility(android.view.View.INVISIBLE);
                addNameCardView();
                nicknameView.setText(groupNickname);
                nicknameLayout.setVisibility(View.VISIBLE);
                if ("2".equals(userState)) {
                    adminEntryView.setVisibility(View.VISIBLE);
                }
            } else if ("-1".equals(userState)) {
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setText("申请加入");
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setBackground(getResources().getDrawable(R.drawable.button_btn_rounded_blue));
                ownerActionLayout.setVisibility(android.view.View.GONE);
                addNameCardView();
                nicknameLayout.setVisibility(android.view.View.GONE);
                memberSectionLayout.setVisibility(android.view.View.GONE);
                actionHintView.setVisibility(android.view.View.INVISIBLE);
                findViewById(R.id.adminEntryArrowImageView).setVisibility(android.view.View.INVISIBLE);
            } else {
                memberSectionLayout.setVisibility(android.view.View.GONE);
            }

            // Member avatars are built only for the three member states, each URL being the media
            // host followed by the relative headPicture path.
            if ("0".equals(userState) || "1".equals(userState) || "2".equals(userState)) {
                List userList = (List) (dataMap.get("userList") == null ? new ArrayList() : dataMap.get("userList"));
                memberListLayout.removeAllViews();
                for (int i = 0; i < userList.size(); i++) {
                    Map member = (Map) userList.get(i);
                    String memberAvatar = member.get("headPicture") == null ? "" : member.get("headPicture").toString();
                    final String memberId = member.get("user_id") == null ? "" : member.get("user_id").toString();
                    android.view.View memberView = View.inflate(this, R.layout.member_list_item, null);
                    CircleImageView avatarView = memberView.findViewById(R.id.avatarCircleImageView);
                    GlobalUtil.imageLoadRoundPic(avatarView, "https://media.example" + memberAvatar);
                    // Each item captures its own user_id, so a tap opens that member's home page,
                    // or the login popup when logged out.
                    memberView.setOnClickListener(view -> {
                        openMemberHomePage(memberId, view);
                    });
                    memberListLayout.addView(memberView);
                }
            }
            if ("0".equals(userState) || "1".equals(userState) || "2".equals(userState)) {
                memberSectionLayout.setVisibility(View.VISIBLE);
            }

            // managerList holds avatar paths; a null list is passed on and showManagers ignores
            // it.
            List<String> managerImageList = (List) dataMap.get("managerList");
            showManagers(managerImageList);

            groupNameView.setText(groupName);
            groupNumberView.setText("群号：" + groupNumber);
            groupTypeView.setText(groupType);
            memberCountView.setText(groupSize + "/" + maxMemberSize);
            memberCountTitleView.setText("(" + groupSize + ")");
            ownerNameView.setText(ownerName);
            GlobalUtil.imageLoad(ownerHeadImageView, "https://media.example" + ownerIcon);
            GlobalUtil.imageLoad(groupImageView, "https://media.example" + groupAvatarPath);
            groupDescView.setText(groupDesc);
            // Queried after userState is set, since requestReceiveState reads it to decide whether
            // to ask the SDK.
            requestReceiveState();
        } else {
            ToastUtil.show(this, response.getMessage());
            finish();
        }
    }

    /**
     * Needs the logged-in user's id to build the profile intent; with none, a login popup is
     * anchored on the tapped view instead.
     */
    private void openMemberHomePage(final String userId, android.view.View anchor) {
        String myUserId = SettingUtil.getUserInfo(getApplicationContext()).getUserid();
        if (myUserId == null || "".equals(myUserId)) {
            new LoginPopupWindow(GroupInfoActivity.this).show(anchor);
            return;
        }
        startActivity(OtherPeopleHomePageActivity.buildIntent(this, userId, myUserId));
    }

    /**
     * Parses a member list response; it walks the entries and stops at the first one missing a
     * group id, user id or name, and it changes no field or view.
     */
    private void handleGroupUserListResult(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        String currentState = response.getCode();
        if (ApiResponse.SUCCESS.equals(currentState)) {
            List userList = response.getList();
            if (userList == null || userList.size() == 0) {
                return;
            }
            for (int i = 0; i < userList.size(); i++) {
                Map member = (Map) userList.get(i);
                String groupId = member.get("group_id") == null ? "" : member.get("group_id").toString();
                String userId = member.get("user_id") == null ? "" : member.get("user_id").toString();
                String userName = member.get("group_user_name") == null ? "" : member.get("group_user_name").toString();
                if ("".equals(groupId) || "".equals(userId) || "".equals(userName)) {
                    return;
                }
            }
        }
    }

    /**
     * Replaces the manager row with one 29 dp circular avatar per path, 1 px left and 5 px right
     * margin; a null list leaves the existing row untouched.
     */
    private void showManagers(List<String> imageList) {
        if (imageList != null) {
            managerLayout.removeAllViews();
            int dip_25 = DensityUtil.dip2px(GroupInfoActivity.this, 29);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip_25, dip_25);
            params.setMargins(1, 0, 5, 0);
            for (int i = 0, size = imageList.size(); i < size; i++) {
                ImageView imageView = new CircleImageView(this);
                imageView.setLayoutParams(params);
                GlobalUtil.imageLoad(imageView, "https://media.example" + imageList.get(i));
                managerLayout.addView(imageView);
            }
        }
    }

    /**
     * Stores receiveState from the response; an expired token and any other failure each show
     * their own string resource.
     */
    private void handleReceiveStateResult(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        String currentState = response.getCode();
        if (ApiResponse.SUCCESS.equals(currentState)) {
            receiveState = (response.getValue("receiveState") == null ? "" : response.getValue("receiveState").toString());
        } else if (ApiResponse.TOKEN_EXPIRED.equals(currentState)) {
            ToastUtil.show(this, R.string.erro128);
        } else {
            ToastUtil.show(this, R.string.datatimeout);
        }
    }

    /**
     * On success closes the conversation screens and this one; otherwise shows the server's
     * message and stays.
     */
    private void handleQuitResult(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        String currentState = response.getCode();
        if (ApiResponse.SUCCESS.equals(currentState)) {
            ToastUtil.show(this, "退出成功");
            MyApplication.getInstance().finishConversationActivities();
            finish();
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * A successful join request only means the request was sent for approval, so the screen closes
     * without changing membership views.
     */
    private void handleAddRequestResult(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        String currentState = response.getCode();
        if (ApiResponse.SUCCESS.equals(currentState)) {
            ToastUtil.show(this, "申请成功,等待群主审核");
            finish();
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * Called from SDK callbacks as well as the UI; receiveSwitch is bound in bindViews.
     */
    private void setReceiveChecked(boolean checked) {
        this.receiveSwitch.setChecked(checked);
    }

    /**
     * leftButton becomes primaryButton and rightButton secondaryButton; onClick switches on these
     * layout ids, not on the field names.
     */
    private void bindViews() {
        ((TextView) findViewById(R.id.toolbarTitleTextView)).setText("群组资料");
        cardLayout = findViewById(R.id.cardLayout);
        groupImageView = findViewById(R.id.groupImageView);
        groupNameView = findViewById(R.id.groupNameTextView);
        groupNumberView = findViewById(R.id.numberTextView);
        groupTypeView = findViewById(R.id.groupTypeTextView);
        ownerNameView = findViewById(R.id.ownerNameTextView);
        ownerHeadImageView = findViewById(R.id.ownerAvatarImageView);
        groupDescView = findViewById(R.id.descriptionTextView);
        memberCountView = findViewById(R.id.memberCountTextView);
        memberCountTitleView = findViewById(R.id.memberCountTitleTextView);
        primaryButton = findViewById(R.id.leftButton);
        nicknameView = findViewById(R.id.nicknameTextView);
        secondaryButton = findViewById(R.id.rightButton);
        adminEntryView = findViewById(R.id.adminEntryTextView);
        upgradeView = findViewById(R.id.upgradeTextView);
        nicknameLayout = findViewById(R.id.nicknameLayout);
        memberListLayout = findViewById(R.id.memberListLayout);
        ownerActionLayout = findViewById(R.id.ownerActionLayout);
        ownerLayout = findViewById(R.id.ownerLayout);
        labelLayout = findViewById(R.id.labelLayout);
        managerLayout = findViewById(R.id.managerLayout);
        memberSectionLayout = findViewById(R.id.memberSectionLayout);
        receiveLayout = findViewById(R.id.receiveLayout);
        receiveSwitch = findViewById(R.id.receiveSwitch);
        actionHintView = findViewById(R.id.qrActionHintTextView);
    }


    /**
     * Card-row tap: with no token it shows the login popup, state "0" opens the share-and-edit
     * menu, and every other state opens the share panel directly.
     */
    private void onShareOrEditClicked(View view) {
        String token = SettingUtil.getUserInfo(this).getUserToken();
        if (token == null || "".equals(token)) {
            ToastUtil.show(this, R.string.erro77);
            new LoginPopupWindow(GroupInfoActivity.this).show(actionHintView);
        } else {
            //群主
            if ("0".equals(userState)) {
                showMoreMenu(view);
            } else {
                showShareDialog();
            }
        }
    }

    /**
     * Opens the share panel with the five listed platforms hidden and two in-app entries added:
     * one opens the friend picker, the other the share-list screen. Both build the group message
     * from the current fields at tap time, so they reflect the last load.
     */
    private void showShareDialog() {
        cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
        oks.addHiddenPlatform(Wechat.NAME);
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(WechatMoments.NAME);
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.hyicon), "92好友", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String groupMessage = TIMSendMessageUtils.getShareGroupMessage(groupId, groupName, groupType, groupAvatarPath);
                // 启动到好友选择
                FansSelectActivity.startShare(GroupInfoActivity.this, "选择分享", true, groupMessage, false, "");
            }
        });

        // 92群组
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.group), "92群组", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String groupMessage = TIMSendMessageUtils.getShareGroupMessage(groupId, groupName, groupType, groupAvatarPath);
                // 启动到分享列表选择
                startActivity(ShareChooseListActivity.createShareIntent(GroupInfoActivity.this, true, groupMessage));
            }
        });


        oks.show(this);
    }

    /**
     * Creates the dialog once, cancelable by back, and shows it only if it isn't already showing,
     * so repeated calls don't stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog(this, R.style.DialogTransparent);
            loadingDialog.setTitle("加载群信息...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * cardLayout isn't registered here; it gets its listener only when handleGroupInfoResult adds
     * an accessory, so the card row ignores taps before a load.
     */
    private void setListener() {
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        ownerActionLayout.setOnClickListener(this);
        ownerLayout.setOnClickListener(this);
        memberListLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        memberSectionLayout.setOnClickListener(this);
        adminEntryView.setOnClickListener(this);
        upgradeView.setOnClickListener(this);
    }

    /**
     * Three outcomes: no token shows the login popup, a create-or-add flag of 0 opens the greeting
     * dialog, and any other value shows a server-provided explanation with a link to the level
     * screen.
     */
    private void onJoinGroupClicked() {
        UserInfo userInfo = SettingUtil.getUserInfo(GroupInfoActivity.this);
        String token = userInfo.getUserToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, R.string.erro77);
            new LoginPopupWindow(GroupInfoActivity.this).show(actionHintView);
            return;
        }

        if (userInfo.getGroupCreateOrAdd() == 0) {
            showInviteDialog();
            return;
        }

        GeneralUtils.showToastDialog(this, "温馨提示", userInfo.getGroupCreateOrAddTitle(), "取消", "查看等级说明", (dialogInterface, i) -> {
            onUpgradeInfoConfirmed(dialogInterface, i);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receiveLayout:
                final boolean receive = receiveSwitch.isChecked();
                // A checked switch sends V2TIM_RECEIVE_MESSAGE and an unchecked one
                // V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE, matching the mapping in requestReceiveState.
                V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(groupId, (receive ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        // The switch flips only after the SDK reports success, so a failed call
                        // leaves it showing the old option and only logs.
                        setReceiveChecked(!receive);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        LogUtils.d("failure, code:" + code + ", desc:" + desc);
                    }
                });
                break;
            case R.id.ownerLayout:
                String userId = SettingUtil.getUserInfo(getApplicationContext()).getUserid();
                // ownerId is null until the first load, so a tap before then opens the profile
                // with no owner id.
                startActivity(OtherPeopleHomePageActivity.buildIntent(this, ownerId, userId));
                break;
            case R.id.cardLayout:
                onShareOrEditClicked(v);
                break;
            case R.id.nicknameLayout:
                showNicknameDialog();
                break;
            case R.id.ownerActionLayout:
                startActivity(GroupMemberListActivity.createStartIntent(this, groupId, "0"));
                break;
            case R.id.rightButton:
                openConversation();
                break;
            case R.id.leftButton:
                confirmQuitOrDismiss();
                break;
            // Only state "0" opens the administrator setup screen; other states ignore the tap.
            case R.id.memberSectionLayout:
                if ("0".equals(userState)) {
                    startActivity(GroupSetAdministerActivity.getStartIntent(this, groupId));
                }
                break;
            case R.id.adminEntryTextView:
                startActivity(GroupMemberListActivity.createStartIntent(this, groupId, "1"));
                break;
            case R.id.upgradeTextView:
                showUpgradeConfirmDialog("确定升级扩展最大成员数？", "确定");
                break;
        }
    }

    /**
     * The primary button's action follows userState: dismiss for "0", quit for "1" or "2", join
     * for "-1"; any other state does nothing.
     */
    private void confirmQuitOrDismiss() {
        if ("0".equals(userState)) {
            showConfirmDialog("是否解散群？", "解散", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    requestDismissGroup();
                }
            });
        } else if ("1".equals(userState) || "2".equals(userState)) {
            showConfirmDialog("是否退出群？", "退出", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    requestQuitGroup();
                }
            });
        } else if ("-1".equals(userState)) {
            onJoinGroupClicked();
        }
    }

    /**
     * Confirm dialog in front of the upgrade request; only the positive button sends it.
     */
    private void showUpgradeConfirmDialog(String message, String buttonText) {
        com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog.Builder builder = new com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                requestUpgradeLimit();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shared two-button confirm; the caller's listener has to dismiss the dialog itself, as both
     * callers in confirmQuitOrDismiss do.
     */
    private void showConfirmDialog(String message, String buttonText, android.content.DialogInterface.OnClickListener listener) {
        com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog.Builder builder = new com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, listener);
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The builder is kept in a field so the click listener can read the typed greeting;
     * inviteDialog is assigned before any click can happen, so the listener can dismiss it. The
     * result arrives later as ADD_Group.
     */
    public void showInviteDialog() {
        inviteBuilder = new com.melnelix.z92waiyu.view.dialog.SendMessageDialog.Builder(this).setHint("跟群主打个招呼呗~").setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                remark = inviteBuilder.getText();
                requestAddGroup();
                inviteDialog.dismiss();
            }
        });
        inviteDialog = inviteBuilder.Create();
        inviteDialog.show();
    }

    private void showNicknameDialog() {
        // Prefilled with groupNickname, which only a reload updates, so reopening after a
        // successful change shows the old name until the next load.
        nicknameBuilder = new com.melnelix.z92waiyu.view.dialog.SendMessageDialog.Builder(this, groupNickname).setHint("").setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                newNickname = nicknameBuilder.getText();
                requestUpdateNickname(newNickname);
                nicknameDialog.dismiss();
            }
        });
        nicknameDialog = nicknameBuilder.Create();
        nicknameDialog.show();
    }

    /**
     * Owner menu with two entries: share the group card, or open the edit screen with the group
     * fields and the label list from the last load.
     */
    private void showMoreMenu(View view) {
        View contentView = View.inflate(this, R.layout.replypopwindow_ay_local_comment_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout shareLayout = contentView.findViewById(R.id.shareLayout);
        LinearLayout editLayout = contentView.findViewById(R.id.query_bus_share_delete_shareTextView);
        ImageView shareImageView = contentView.findViewById(R.id.shareImageView);
        ImageView editImageView = contentView.findViewById(R.id.iv_delete);
        shareImageView.setImageResource(2131558743);
        editImageView.setImageResource(2131558620);
        TextView shareTextView = contentView.findViewById(R.id.textView_shareTextView);
        TextView editTextView = contentView.findViewById(R.id.query_bus_shareTextView);
        shareTextView.setText("分享群名片");
        editTextView.setText("修改群组资料");
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showShareDialog();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(GroupInfoEditActivity.createIntent(GroupInfoActivity.this, groupName, groupAvatarPath, groupDesc, labelList, groupType, groupId));
            }
        });
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Dims the window while the menu is open; the dismiss listener restores full opacity
        // however the popup closes.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(GroupInfoActivity.this, 1f);
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(2131558841));
        popupWindow.showAsDropDown(view);
    }

    /**
     * Card-row accessory for non-owner states: the name-card text with a 16 dp icon on its right.
     */
    private void addNameCardView() {
        TextView cardTextView = new android.widget.TextView(this);
        cardTextView.setText("群名片");
        cardTextView.setTextColor(getResources().getColor(R.color.up_down_bg_color));
        cardTextView.setTextSize(16);
        int size_px_16 = DensityUtil.dip2px(this, 16);
        android.graphics.drawable.Drawable rightDrawable = AppCompatResources.getDrawable(this, 2131558743);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon won't appear at the intended size.
        if (rightDrawable != null)
            rightDrawable.setBounds(0, 0, size_px_16, size_px_16);
        cardTextView.setCompoundDrawables(null, null, rightDrawable, null);
        cardTextView.setCompoundDrawablePadding(3);
        setCardAccessory(cardTextView);
        cardLayout.setOnClickListener(this);
    }

    /**
     * Replaces the view added to the card row by the previous load, if any, with the given one.
     */
    private void setCardAccessory(View view) {
        if (cardAccessoryView != null) {
            cardLayout.removeView(cardAccessoryView);
        }
        // Stored so the next load removes this view instead of piling up accessories.
        cardAccessoryView = view;
        cardLayout.addView(view);
    }

    /**
     * On success shows the nickname that was sent; on failure shows the server's message and the
     * old name stays.
     */
    private void handleNicknameResult(String message) {
        ApiResponse response = new ApiResponse(message);
        String resultCode = response.getCode();
        if (ApiResponse.SUCCESS.equals(resultCode)) {
            nicknameView.setText(newNickname);
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * On success closes the app's group screens and goes back through the base class's
     * onBackPressed; an expired token and other failures only toast.
     */
    private void handleUpgradeResult(String result) {
        LogUtil.e("升级结果:" + result);
        ApiResponse response = new ApiResponse(result);
        String code = response.getCode();
        if (ApiResponse.SUCCESS.equals(code)) {
            ToastUtil.show(this, "升级成功!");
            MyApplication.getInstance().finishGroupActivities();
            super.onBackPressed();
        } else if (ApiResponse.TOKEN_EXPIRED.equals(code)) {
            ToastUtil.show(this, "登录已过期!");
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * Closes the dialog so it doesn't outlive the activity's window, and leaves the default
     * EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, which the view updates need; after the first load showLoading
     * is false, so the refresh runs without a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGroupInfoEvent(RefreshGroupInfoEvent event) {
        requestGroupInfo();
    }
}
