/*
 * Shows one co-dubbing record, identified by the "sponsorId" argument, and lets the sponsor or a
 * participant act on it. onCreateView reads the id, builds the views and calls loadJoinInfo. Every
 * server request passes messageHandler and a numeric code, and handleMessage sends each reply to
 * its own branch by that code. renderJoinInfo rebuilds the participant rows, with the sponsor
 * added at index 0, and fills the fields that later requests read, such as joinId, ruleId, videoId
 * and infoId. selectedIndex ties a row's reassign tap to the picker result and to the invite
 * reply. busy ties a successful lock to the unlock sent from onResume.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.ApiRequests;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.NoResourcesActivity;
import com.melnelix.z92waiyu.base.event.RemoveCombineEvent;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.show.model.FansOrFollowEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

public class UserDubCombinDetailFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * The view fields below are bound in initViews and stay null until onCreateView runs, so no
     * method that touches them may run before that.
     */
    private ImageView coverImage;
    private TextView titleText;
    private TextView remarkText;
    private LinearLayout itemContainer;
    private FrameLayout videoLayout;
    private SelectableRoundedImageView avatarImage;
    private ImageView levelIconImage;
    private TextView userNameText;
    private TextView signatureText;
    private TextView deleteButton;
    private TextView dubButton;
    private View profileLayout;
    private TextView submitButton;
    private TextView rejectButton;
    /**
     * Layout inflated in onCreateView; every findViewById in this class searches it.
     */
    private View rootView;
    /**
     * Overlay shown while the first load runs. hideLoading sets it to null, so later code checks
     * for null before using it.
     */
    private PageLoadingView pageLoadingView;
    /**
     * Title of the shown video, stored by renderJoinInfo and passed to the preview player.
     */
    private String videoName;
    /**
     * videoId and ownerUserId come from the record, but videoId is overwritten from the current
     * user's row when that user is a pending participant. joinId and ruleId are set only in that
     * case, and the lock, unlock and reject requests read them from here.
     */
    private String videoId, videoFilePath, sponsorId, joinId, ruleId, ownerUserId;
    /**
     * Decide in onClick whether the preview first fetches subtitles: a subTitleType of "0" or an
     * empty infoId skips the fetch.
     */
    private String infoId, subTitleType;
    /**
     * User picked in FansSelectActivity. The invite reply (code 2) copies its fields into the row
     * and the reply sets it back to null on failure.
     */
    private FansOrFollowEntity inviteUser;
    /**
     * True when the record's userId equals the signed-in user's id. It selects which of the two
     * row-building branches renderJoinInfo uses.
     */
    private boolean isOwner;
    /**
     * Raw rows from the server with the sponsor inserted at index 0. Rows are added to
     * itemContainer in the same order, so an index here is also a child index there.
     */
    private List<Map> entries;
    /**
     * Index of the row whose reassign button was tapped last. It is read when the picker result
     * and the invite reply arrive.
     */
    private int selectedIndex;
    /**
     * Starts true and is cleared only by updateActionState for a rejected status (4). Nothing
     * shown sets it back, so once cleared the delete button stays hidden and its click is ignored.
     */
    private boolean canDelete = true;
    /**
     * Set after a successful lock opens DubActivity. onResume then sends an unlock, and the code 5
     * branch clears the flag after using it to tell that automatic unlock from one the user
     * tapped.
     */
    private boolean busy;
    /**
     * Stays 0 unless updateActionState sees status 1 on the current user's row. The preview's
     * bottom button asks for a product only when it is 1.
     */
    private int dubType = 0;

    /**
     * Must run after initViews, because it uses the bound views. Submit starts disabled until
     * updateActionState enables it for a row that is ready to generate.
     */
    private void bindClickListeners() {
        submitButton.setEnabled(false);
        videoLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
    }

    /**
     * Binds views, overlays the loading view with a reload action, and sizes the buttons and the
     * video area from the screen width.
     */
    private void initViews() {

        coverImage = rootView.findViewById(R.id.iv_cover_dub_detail);
        titleText = rootView.findViewById(R.id.tv_title_dub_detail);
        remarkText = rootView.findViewById(R.id.tv_remark_dub_detail);
        rejectButton = rootView.findViewById(R.id.btn_rejection);
        itemContainer = rootView.findViewById(R.id.ll_container_dub_detail);
        videoLayout = rootView.findViewById(R.id.fl_video_layout_dub_detail);
        profileLayout = rootView.findViewById(R.id.rl_root_profile_dub_detail);
        submitButton = rootView.findViewById(R.id.tv_submit_dub_detail);
        avatarImage = rootView.findViewById(R.id.iv_avatar_profile_dub_detail);
        levelIconImage = rootView.findViewById(R.id.iv_level_icon_profile_dub_detail);
        userNameText = rootView.findViewById(R.id.tv_name_profile_dub_detail);
        signatureText = rootView.findViewById(R.id.tv_signature_profile_dub_detail);
        deleteButton = rootView.findViewById(R.id.tv_delete_dub_detail);
        dubButton = rootView.findViewById(R.id.tv_dubbing_dub_detail);

        pageLoadingView = new PageLoadingView(getActivity());
        pageLoadingView.startLoading();
        FrameLayout rootLayout = rootView.findViewById(R.id.fl_root_dub_detail);
        rootLayout.addView(pageLoadingView);
        // Reload re-sends the join-info request. A reply then reaches renderJoinInfo through code
        // 1.
        pageLoadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadJoinInfo();
            }
        });
        // Each bottom button takes half the screen width; on a 1080 px screen each one is 540 px
        // wide.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutWidth(submitButton, screenWidth / 2);
        LayoutUtils.setLayoutWidth(dubButton, screenWidth / 2);
        LayoutUtils.setLayoutWidth(deleteButton, screenWidth / 2);

        // The video area keeps a ratio of about 0.56 to the width minus 28dp of margin. If 28dp
        // converts to 84 px on a 1080 px screen, the height is (1080 − 84) × 0.56 = 557.76, which
        // the cast cuts to 557.
        LayoutUtils.setLayoutHeight(videoLayout, (int) ((screenWidth - DensityUtil.dip2px(getContext(), 28.0F)) * 0.56));
    }

    /**
     * Asks for an optional introduction and passes whatever text is entered, possibly empty, to
     * generateProduct. The left text is the positive button.
     */
    private void showIntroDialog(String title, String message, String leftText, String rightText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        View customView = View.inflate(getActivity(), R.layout.dialog_work_intro, null);
        final EditText editText = customView.findViewById(R.id.et_remark_dialog_intro);
        editText.setHint("");
        editText.setFocusableInTouchMode(true);
        builder.setExtendView(customView);
        // Caps the introduction at 500 characters before it is sent as the product remark.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        builder.setPositiveButton(leftText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                String content = editText.getText().toString();
                generateProduct(content);
            }
        });
        builder.setNegativeButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Plays the video inside videoLayout. Subtitles are shown only when a list is passed, and the
     * bottom button is hidden when submit is disabled.
     */
    private void showPreviewDialog(String videoPath, String videoName, List<DubEntity> list) {

        final VideoPreviewView previewView = new VideoPreviewView(getActivity(), videoPath, videoName);
        // Reads the submit state at the moment the preview opens, so the preview only offers
        // generation when the main screen does.
        if (!submitButton.isEnabled()) {
            previewView.setBtnViewVisibility(View.GONE);
        }
        previewView.setBottomViewText("生成作品");
        previewView.initPlayView();
        previewView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
            @Override
            public void onClick() {
                // Only a dubType of 1, set by updateActionState, leads on to the introduction
                // dialog; any other value shows a "not finished" toast.
                if (dubType == 1) {
                    showIntroDialog("",
                            "给你的作品来一句个性介绍吧：",
                            "确定",
                            "再考虑一下");
                } else {
                    ToastUtil.show(getActivity(), "当前合配尚未完成~");
                }
            }
        });
        // Each DubEntity becomes a DiySubTitle with the same begin time, end time and text, in
        // list order.
        if (list != null) {
            List<DiySubTitle> newList = new ArrayList<>();
            for (DubEntity e : list) {
                newList.add(new DiySubTitle(e.getBeginTime(), e.getEndTime(), e.getSubTitleContent()));
            }
            previewView.startPreview(videoLayout, newList);
        } else {
            previewView.startPreview(videoLayout);
        }
    }

    /**
     * Reports a finished product. The positive button opens that product's detail screen by dubId.
     */
    private void showCompleteDialog(String title, String message, String leftText, String rightText, String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setLeftOk(true);
        builder.setPositiveButton(leftText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(UserDubVideoDetailActivity.createIntent(getActivity(), dubId));
            }
        });
        builder.setNegativeButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Requests the record for sponsorId and replies through code 1. With no token it returns
     * without sending, so the loading overlay keeps running and no reply arrives.
     */
    private void loadJoinInfo() {

        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken))
            return;
        // Encoding or sending failures are only printed, so the screen stays in its current state.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("sponsorId", sponsorId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/vshowJoin/selectDubJoinInfo",
                    messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the loading overlay once. Because it nulls the field, later calls do nothing and
     * later error branches skip the overlay.
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (pageLoadingView != null) {
            pageLoadingView.stopLoading();
            pageLoadingView.setVisibility(View.GONE);
            FrameLayout rootLayout = rootView.findViewById(R.id.fl_root_dub_detail);
            rootLayout.removeView(pageLoadingView);
            pageLoadingView.stopLoading();
            pageLoadingView = null;
        }
    }

    /**
     * Turns the code 1 reply into the header, the participant rows and the button states. A
     * success fills the screen, a not-logged-in reply opens the login popup, a no-resource reply
     * leaves for NoResourcesActivity, and any other reply shows the overlay's retry state.
     */
    @SuppressLint("WrongConstant")
    private void renderJoinInfo(String result) {

        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // The main layout becomes visible only once data has arrived.
            rootView.findViewById(R.id.rl_main_layout_dub_detail).setVisibility(View.VISIBLE);
            // A missing list becomes an empty list, so the sponsor row added below always has a
            // list to go into.
            entries = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            String coverPath = response.get("coverPath") == null ? "" : response.get("coverPath").toString();
            videoFilePath = response.get("videoFilePath") == null ? "" : response.get("videoFilePath").toString();
            String videoName = response.get("videoName") == null ? "" : response.get("videoName").toString();
            String portrait = response.get("headPicture") == null ? "" : response.get("headPicture").toString();
            ownerUserId = response.get("userId") == null ? "" : response.get("userId").toString();
            String userName = response.get("userName") == null ? "" : response.get("userName").toString();
            String remark = response.get("remark") == null ? "快来人啊!" : response.get("remark").toString();
            // The cast needs dubStatus to arrive as an Integer.
            int ownerStatus = response.get("dubStatus") == null ? 0 : (int) response.get("dubStatus");
            String signature = response.get("signature") == null ? "暂未设置签名" : response.get("signature").toString();
            String sex = response.get("sex") == null ? "0" : response.get("sex").toString();
            String levelIcon = response.get("levelIcon") == null ? "" : response.get("levelIcon").toString();
            subTitleType = response.get("subTitleType") == null ? "0" : response.get("subTitleType").toString();
            infoId = response.get("infoId") == null ? "" : response.get("infoId").toString();
            videoId = response.get("videoId") == null ? "" : response.get("videoId").toString();
            // A missing userId becomes "" here, so the equals call cannot throw.
            isOwner = ownerUserId.equals(SettingUtil.getUserId());

            // Image paths are relative, so each one gets the media host prefixed; a missing path
            // loads just the host.
            GlobalUtil.imageLoad(coverImage, "https://media.app.example" + coverPath);
            GlobalUtil.imageLoad(avatarImage, "https://media.app.example" + portrait);
            GlobalUtil.imageLoad(levelIconImage, "https://media.app.example" + levelIcon);
            userNameText.setText(userName);
            titleText.setText(videoName);
            remarkText.setText(remark);
            this.videoName = videoName;
            if (TextUtils.isEmpty(signature)) {
                signatureText.setVisibility(View.GONE);
            } else {
                signatureText.setText(signature);
                signatureText.setVisibility(View.VISIBLE);
            }
            // A sex of "1" gets the male icon; any other value, including the "0" default, gets
            // the female icon.
            if (sex.equals("1")) {
                GeneralUtils.drawableRight(userNameText, R.drawable.icon_male);
            } else {
                GeneralUtils.drawableRight(userNameText, R.drawable.iocn_female);
            }
            // The sponsor is shown as the first entry of the list
            Map owerInfo = new HashMap();
            owerInfo.put("headPicture", portrait);
            owerInfo.put("userId", ownerUserId);
            owerInfo.put("userName", userName);
            owerInfo.put("ruleName", "");
            owerInfo.put("dubStatus", ownerStatus);
            // Inserting at 0 shifts every server row down by one, which keeps entries aligned with
            // the rows added below.
            entries.add(0, owerInfo);
            // Clears the rows from any earlier load so a reload does not add them twice.
            itemContainer.removeAllViews();
            // Always true after the insert above, so the loop runs at least once for the sponsor
            // row.
            if (!entries.isEmpty()) {
                for (int pos = 0; pos < entries.size(); pos++) {
                    Map map = entries.get(pos);
                    String picture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                    String name = map.get("userName") == null ? "" : map.get("userName").toString();
                    String id = map.get("userId") == null ? "" : map.get("userId").toString();
                    String ruleName = map.get("ruleName") == null ? "" : map.get("ruleName").toString();
                    String ruleSex = map.get("ruleSex") == null ? "0" : map.get("ruleSex").toString();
                    int status = map.get("dubStatus") == null ? 0 : (int) map.get("dubStatus");
                    // If the fragment has left its activity, the method stops here without hiding
                    // the overlay or setting the buttons.
                    if (getActivity() == null)
                        return;
                    View item = View.inflate(getActivity(), R.layout.item_user_dub_detail, null);
                    TextView ruleNameText = item.findViewById(R.id.tv_rule_item_dub_detail);
                    CircleImageView headPictureImage = item.findViewById(R.id.iv_head_item_dub_detail);
                    TextView nameText = item.findViewById(R.id.tv_name_profile_dub_detail);
                    TextView statusText = item.findViewById(R.id.tv_status_item_dub_detail);
                    TextView operateText = item.findViewById(R.id.tv_operate_item_dub_detail);
                    // Sponsor view: the sponsor's own row sets the submit state, and each other
                    // row may offer a reassign action that depends on its status.
                    if (isOwner) {
                        if (id.equals(SettingUtil.getUserInfo(MyApplication.getContext()).getUserid())) {
                            operateText.setVisibility(View.GONE);
                            statusText.setText("(发起者)");
                            statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                            // For the sponsor, only this row feeds updateActionState, so the
                            // sponsor's own status decides the submit and delete states.
                            updateActionState(id, status, ownerStatus);

                        } else {
                            // Status 0, not done yet: the operate button opens the picker with
                            // request code 100, and the result comes back in onActivityResult.
                            if (status == 0) {
                                statusText.setText("(未完成)");
                                // The picker title names the role and its sex; a ruleSex of "1"
                                // reads male and any other value reads female.
                                final String prompt = "把\"" + ruleName + "  (" + ("1".equals(ruleSex) ? "男" : "女") + ")" + "\"指定给";
                                // Copies pos into a final local so the listener keeps this row's
                                // index; the loop variable itself changes.
                                final int tmp = pos;
                                operateText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        selectedIndex = tmp;
                                        Intent intent = new Intent(getActivity(), FansSelectActivity.class);
                                        intent.putExtra("title", prompt);
                                        startActivityForResult(intent, 100);
                                    }
                                });
                                statusText.setTextColor(GeneralUtils.getColors(R.color.text_common));
                            } else if (status == 2) {
                                statusText.setText("(已生成)");
                                operateText.setVisibility(View.GONE);
                                statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                            } else if (status == 3) {
                                statusText.setText("(已锁定)");
                                operateText.setVisibility(View.GONE);
                                statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                            } else if (status == 4) {
                                statusText.setText("(已拒绝)");
                                statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                                final String prompt = "把\"" + ruleName + "  (" + ("1".equals(ruleSex) ? "男" : "女") + ")" + "\"指定给";
                                final int tmp = pos;
                                operateText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        selectedIndex = tmp;
                                        Intent intent = new Intent(getActivity(), FansSelectActivity.class);
                                        intent.putExtra("title", prompt);
                                        startActivityForResult(intent, 100);
                                    }
                                });
                            } else {
                                statusText.setText("(已完成)");
                                operateText.setVisibility(View.GONE);
                                statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                            }
                        }
                        // Rows without a role name, such as the sponsor row, hide the role label.
                        // The label text is still set below.
                        if (TextUtils.isEmpty(ruleName)) {
                            ruleNameText.setVisibility(View.GONE);
                        }
                    } else {
                        if (status == 0 || status == 3) {
                            // Only the signed-in user's own pending row stores the ids used for
                            // lock, unlock and reject.
                            if (id.equals(SettingUtil.getUserInfo(MyApplication.getContext()).getUserid())) {
                                ruleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                                videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
                                joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
                                // Status 3 means the role is locked. The unlock link sends
                                // unlockJoin with the stored joinId.
                                if (status == 3) {
                                    statusText.setText("(已锁定)");
                                    TextView vDeblockText = item.findViewById(R.id.tv_deblock_item_dub_detail);
                                    vDeblockText.setVisibility(View.VISIBLE);
                                    vDeblockText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            unlockJoin(joinId);
                                        }
                                    });
                                } else {
                                    statusText.setText("(未完成)");
                                    // Rejection is offered only while the user's own row is still
                                    // at status 0; onClick routes it to the rejection dialog.
                                    rejectButton.setVisibility(View.VISIBLE);
                                    rejectButton.setOnClickListener(UserDubCombinDetailFragment2.this);
                                }
                                operateText.setText("我要配音");
                                operateText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // When applyRecordAudioPower returns true, lockJoin runs
                                        // at once. Otherwise the callback runs it if permission is
                                        // granted later, or shows the permission dialog if it is
                                        // denied.
                                        if (GeneralUtils.applyRecordAudioPower(getActivity(), getActivity().getResources().getString(R.string.permission_record_audio), new PermissionUtils.SimpleCallback() {
                                            @Override
                                            public void onGranted() {
                                                lockJoin(joinId);
                                            }

                                            @Override
                                            public void onDenied() {
                                                GeneralUtils.showPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.permission_record_audio));
                                            }
                                        })) {
                                            lockJoin(joinId);
                                        }
                                    }
                                });
                                // With status 0 or 3, updateActionState only disables submit,
                                // since those values match none of its enabling cases.
                                updateActionState(id, status, ownerStatus);
                            } else {
                                if (status == 3) {
                                    statusText.setText("(已锁定)");
                                } else {
                                    statusText.setText("(未完成)");
                                }
                                operateText.setVisibility(View.GONE);
                            }
                            statusText.setTextColor(GeneralUtils.getColors(R.color.text_common));
                        } else {
                            if (status == 2) {
                                statusText.setText("(已生成)");
                                operateText.setVisibility(View.GONE);
                            } else if (status == 4) {
                                statusText.setText("(已拒绝)");
                                operateText.setVisibility(View.GONE);
                            } else {
                                statusText.setText("(已完成)");
                                operateText.setVisibility(View.GONE);
                            }
                            updateActionState(id, status, ownerStatus);
                            statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                        }
                        // Index 0 is always the sponsor row, so its label is forced to the sponsor
                        // text whatever its status produced above.
                        if (pos == 0) {
                            statusText.setText("(发起者)");
                            statusText.setTextColor(GeneralUtils.getColors(R.color.color_text_01));
                            ruleNameText.setVisibility(View.GONE);
                        }
                    }
                    // The colon is added even to an empty role name. Rows that should not show it
                    // hide the label.
                    ruleNameText.setText(ruleName + ":");
                    nameText.setText(name);
                    if (ruleSex.equals("1")) {
                        GeneralUtils.drawableLeft(ruleNameText, R.drawable.icon_male);
                    } else {
                        GeneralUtils.drawableLeft(ruleNameText, R.drawable.iocn_female);
                    }
                    GlobalUtil.imageLoad(headPictureImage, "https://media.app.example" + picture);
                    itemContainer.addView(item);
                }
            }
            // The count includes the sponsor row. A sponsor with one partner (size 2) gets the
            // extra dub button, but not with two partners (size 3).
            if (isOwner && entries.size() < 3) {
                dubButton.setVisibility(View.VISIBLE);
                dubButton.setOnClickListener(this);
            }
            // Checked after the loop because updateActionState may clear canDelete while the rows
            // are built.
            if (canDelete) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(this);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            hideLoading();
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(
                response.getCode())) {
            ToastUtil.show(getActivity(), R.string.not_login);
            new LoginPopupWindow(getActivity()).show(submitButton);
            hideLoading();
        } else if (ApiResponse.CODE_NO_RESOURCES.equals(
                response.getCode())) {
            hideLoading();
            NoResourcesActivity.start(getContext());
            getActivity().finish();
        } else {
            if (pageLoadingView != null)
                pageLoadingView.setNetLoadError();
        }
    }

    /**
     * Sets the submit button and the flags from one row, but only when that row belongs to the
     * signed-in user.
     */
    private void updateActionState(String id, int status, int ownerStatus) {

        if (id.equals(SettingUtil.getUserId())) {
            // Status 1 with an owner status other than 0, 3 or 4 enables generation: for example
            // status 1 with owner status 1 enables it, while owner status 0 falls through to the
            // last branch and disables it.
            if (status == 1 && ownerStatus != 0 && ownerStatus != 3 && ownerStatus != 4) {
                // Stores 1, the only value that lets the preview's bottom button generate.
                dubType = status;
                submitButton.setBackgroundResource(R.drawable.corner_btn_background_orange);
                submitButton.setClickable(true);
                submitButton.setEnabled(true);
                submitButton.setText("生成作品");
                submitButton.setOnClickListener(this);
            } else if (status == 2 && ownerStatus != 0 && ownerStatus != 3 && ownerStatus != 4) {
                submitButton.setBackgroundResource(R.drawable.shape_bg_gray);
                submitButton.setText("已生成作品");
                submitButton.setEnabled(false);
            } else if (status == 4) {
                submitButton.setBackgroundResource(R.drawable.shape_bg_gray);
                submitButton.setText("已拒绝合配");
                submitButton.setEnabled(false);
                canDelete = false;
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * Asks the server to lock this join before recording. A success in the code 4 branch opens
     * DubActivity.
     */
    private void lockJoin(String joinId) {

        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken))
            return;
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("joinId", joinId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/vshowJoin/lockJoin",
                    messageHandler, 4, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases a lock on the join. It is sent by the unlock link and by onResume after returning
     * from dubbing, and the reply goes to code 5.
     */
    private void unlockJoin(String joinId) {

        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken))
            return;
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("joinId", joinId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/vshowJoin/deblockJoin",
                    messageHandler, 5, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reassignment for the row at selectedIndex, using that row's joinId and the picked
     * user's id. The reply goes to code 2.
     */
    private void requestInviteUser(String userId) {

        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken))
            return;
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("sponsorId", sponsorId);
            // Needs selectedIndex to still point at the tapped row. A reload between the tap and
            // this call would rebuild entries.
            apiResponse.put("joinId", entries.get(selectedIndex).get("joinId"));
            apiResponse.put("inviteUserId", userId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/vshowJoin/inviteDubJoin",
                    messageHandler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the final product for this record with the entered remark; the reply goes to code
     * 3.
     */
    private void generateProduct(String remark) {
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken))
            return;
        // Disabled first so a second tap cannot send a duplicate request. It is enabled again on
        // an encoding failure here, in handleGenerateResult, or in the code 0 branch.
        submitButton.setEnabled(false);
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("sponsorId", sponsorId);
            apiResponse.put("remark", remark);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            ToastUtil.show("正在请求合成作品...");
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/vshowJoin/generateDubProduct",
                    messageHandler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            submitButton.setEnabled(true);
        }
    }

    /**
     * Every request passes this handler with a code in what, and each case below handles one
     * request's reply. msg.obj carries the response text.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApiResponse response;
            switch (msg.what) {
                case 1: // join info loaded
                    String result = msg.obj.toString();
                    renderJoinInfo(result);
                    break;
                // Changing a partner updates the cached row and its view in place instead of
                // reloading the whole record.
                case 2: // invited user changed
                    result = msg.obj.toString();
                    response = new ApiResponse(result);
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        String joinId = response.get("joinId") == null ? "" : response.get("joinId").toString();
                        // The stored joinId is replaced by the one in the reply, so a later
                        // reassignment of this row sends the new id.
                        Map map = entries.get(selectedIndex);
                        map.put("userId", inviteUser.getUserId());
                        map.put("userName", inviteUser.getUserName());
                        map.put("headPicture", inviteUser.getHeadPicture());
                        map.put("joinId", joinId);
                        // Uses selectedIndex as a child index, which is valid because the rows
                        // were added in entries order.
                        if (itemContainer.getChildCount() != 0) {
                            View view = itemContainer.getChildAt(selectedIndex);
                            CircleImageView iconImage = view.findViewById(R.id.iv_head_item_dub_detail);
                            TextView nameText = view.findViewById(R.id.tv_name_profile_dub_detail);
                            nameText.setText(inviteUser.getUserName());
                            TextView statusText = view.findViewById(R.id.tv_status_item_dub_detail);
                            if (statusText != null) {
                                statusText.setText("(未完成)");
                                statusText.setTextColor(GeneralUtils.getColors(R.color.text_common));
                            }
                            GlobalUtil.imageLoad(iconImage, "https://media.app.example" + inviteUser.getHeadPicture());
                        }
                        ToastUtil.showToastCenter("更换合配用户成功!");
                    } else {
                        ToastUtil.showToastCenter("更换合配用户失败，请稍候重试~");
                        // Clearing the pick keeps a failed invite's user from being used later.
                        inviteUser = null;
                    }
                    break;
                // A lock succeeded, so busy is set before DubActivity opens; onResume then sends
                // the unlock when the user comes back.
                case 4: // join locked, start dubbing
                    result = msg.obj.toString();
                    response = new ApiResponse(result);
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        busy = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("videoId", videoId);
                        bundle.putString("ruleId", ruleId);
                        bundle.putString("joinId", joinId);
                        bundle.putString("sponsorId", sponsorId);
                        // A dubType of 4 is passed for a participant's recording; the sponsor's
                        // extra dub in onClick passes 8.
                        bundle.putInt("dubType", 4);
                        Intent intent = DubActivity.createIntent(getActivity(), bundle);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(response.getMessage());
                    }
                    break;
                // With busy set, this reply came from onResume. A success stays silent, and a
                // failure reloads so the screen shows the server's state. With busy clear, the
                // user tapped unlock: a success reloads and shows a toast, and a failure shows the
                // server message.
                case 5: // join unlocked
                    result = msg.obj.toString();
                    response = new ApiResponse(result);
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        if (!busy) {
                            loadJoinInfo();
                            ToastUtil.show(getActivity(), "已成功解锁~");
                        }
                        busy = false;
                    } else {
                        if (!busy) {
                            ToastUtil.show(response.getMessage());
                        } else {
                            loadJoinInfo();
                        }
                        busy = false;
                    }
                    break;
                case 3: // product generated
                    result = msg.obj.toString();
                    handleGenerateResult(result);
                    break;
                // Code 0 re-enables submit and shows a fixed resource message when an object is
                // attached.
                case 0:
                    submitButton.setEnabled(true);
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), 2131755843);
                    }
                    break;
                // Failures go to NetRequestFailManager with the overlay, which may already be
                // null, and the error detail from arg1.
                case -1: // request failed
                    new NetRequestFailManager(pageLoadingView, msg.arg1);
                    break;
                // The server message is shown in every case. Only a success posts
                // RemoveCombineEvent for this sponsorId and closes the activity.
                case 6: // sponsor record deleted
                    result = msg.obj.toString();
                    response = new ApiResponse(result);
                    ToastUtil.showLongToast(response.getMessage());
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        EventBus.getDefault().post(new RemoveCombineEvent(sponsorId));
                        getActivity().finish();
                    }
                    break;
                // Subtitles for the preview. An empty or missing list falls back to a preview
                // without subtitles.
                case 7: // subtitles loaded
                    result = msg.obj.toString();
                    response = new ApiResponse(result);
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        List dataList = response.getDataList();
                        if (dataList != null && !dataList.isEmpty()) {
                            Gson gson = new Gson();
                            // Round-trips the generic maps through JSON so Gson can build typed
                            // DubEntity objects.
                            List<DubEntity> resultList = gson.fromJson(gson.toJson(dataList), new TypeToken<List<DubEntity>>() {
                            }.getType());
                            showPreviewDialog(videoFilePath, videoName, resultList);
                        } else
                            showPreviewDialog(videoFilePath, videoName, null);
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
                        ToastUtil.showToast(R.string.not_login);
                    } else {
                        ToastUtil.showToast(R.string.request_data_err);
                    }
                    break;
                // After a successful rejection the reject button is hidden and the record is
                // reloaded to show the new status.
                case 8: // join rejected
                    result = msg.obj.toString();
                    response = new ApiResponse(result);
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        ToastUtil.showToast("成功拒绝当前合配邀请!");
                        rejectButton.setVisibility(View.GONE);
                        loadJoinInfo();
                    } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
                        ToastUtil.showToast(R.string.not_login);
                    } else {
                        ToastUtil.showToast(response.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Handles the product reply. A success shows the completion dialog and reloads the record.
     * Submit is enabled again on every path, and the reload then sets its final state through
     * updateActionState.
     */
    private void handleGenerateResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // Needs dubId in a success reply; toString on a missing value would throw.
            String dubId = response.get("dubId").toString();
            showCompleteDialog("", "恭喜您,合成成功!","查看作品","好的", dubId);
            resetList();
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            ToastUtil.show(getActivity(), R.string.not_login);
            new LoginPopupWindow(getActivity()).show(submitButton);
        } else {
            ToastUtil.show("合成失败，请稍候重试~");
        }
        submitButton.setEnabled(true);
    }

    /**
     * Clears the rows now and fetches the record again. renderJoinInfo rebuilds everything from
     * the reply.
     */
    private void resetList() {
        itemContainer.removeAllViews();
        loadJoinInfo();
    }

    /**
     * Result of the picker opened with code 100. The picked user arrives as JSON under "userInfo"
     * and is checked against the user already in the selected row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("userInfo");
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                inviteUser = gson.fromJson(result, FansOrFollowEntity.class);
                Map map = entries.get(selectedIndex);
                // Picking the user who already holds the row sends nothing and only shows a toast.
                if (map.get("userId").toString().equals(inviteUser.getUserId())) {
                    ToastUtil.show(getActivity(), "指定的合配用户并未改变~");
                } else {
                    requestInviteUser(inviteUser.getUserId());
                    ToastUtil.showToastCenter("正在向服务器请求更新合配用户...");
                }
            }
        }
    }

    /**
     * Routes taps from the views given this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_layout_dub_detail:
                // Without a video path there is nothing to preview.
                if (TextUtils.isEmpty(videoFilePath)) {
                    ToastUtil.show("没找到视频资源~");
                    return;
                }
                // A subTitleType of "0", or a missing infoId, plays the video right away;
                // otherwise the subtitles are fetched first and the code 7 branch opens the
                // preview.
                if ("0".equals(subTitleType)) {
                    showPreviewDialog(videoFilePath, videoName, null);
                } else {
                    if (TextUtils.isEmpty(infoId)) {
                        showPreviewDialog(videoFilePath, videoName, null);
                    } else {
                        ApiRequests.loadSubTitles(messageHandler, infoId, 7);
                    }
                }
                break;
            // Reached only when updateActionState has given submit this listener.
            case R.id.tv_submit_dub_detail:
                showIntroDialog("",
                        "给你的作品来一句个性介绍吧：",
                        "确定",
                        "再考虑一下");
                break;
            // Opens a new dubbing session for the sponsor. It is shown only while the record has
            // fewer than three rows.
            case R.id.tv_dubbing_dub_detail:
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("sponsorId", sponsorId);
                bundle.putInt("dubType", 8);
                Intent intent = DubActivity.createIntent(getActivity(), bundle);
                startActivity(intent);
                break;
            // Ignores taps once a rejected status has cleared canDelete, even if the button is
            // still shown.
            case R.id.tv_delete_dub_detail:
                if (!canDelete)
                    return;
                GeneralUtils.showToastDialog(getContext(), "您确定要删除此合配记录吗？",
                        "删除之后将不可恢复，请谨慎操作！", "取消", "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closes the whole record on the server; the reply goes to code 6.
                                ApiRequests.closeDubSponsor(messageHandler, sponsorId, 6);
                            }
                        });
                break;
            case R.id.rl_root_profile_dub_detail:
                if (!TextUtils.isEmpty(ownerUserId))
                    OtherPeopleHomePageActivity.start(getContext(), ownerUserId, SettingUtil.getUserId());
                break;
            // The dialog's checkbox is read when the user confirms, and onRejectConfirmed passes
            // it to rejectJoin.
            case R.id.btn_rejection:
                View inflate = View.inflate(getContext(), R.layout.dialog_reject_check, null);
                CheckBox check = inflate.findViewById(R.id.cb_sure_dialog);
                GeneralUtils.showToastDialog(getContext(), "", "确定拒绝并退出此次合作配音吗？","取消", "确定",
                        inflate, (dialog,which) -> onRejectConfirmed(check, dialog, which));
                break;
        }
    }

    /**
     * A checked box sends 10 days and an unchecked box sends 0.
     */
    private void onRejectConfirmed(CheckBox check, DialogInterface dialog, int which) {
        dialog.dismiss();
        rejectJoin(check.isChecked() ? 10 : 0);
    }

    /**
     * Rejects the join stored by renderJoinInfo, so it needs a prior render of the user's own
     * pending row. The reply goes to code 8.
     */
    private void rejectJoin(int days) {
        String userToken = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(userToken))
            return;
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", userToken);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("joinId", joinId);
            apiResponse.put("days", days);
            ToastUtil.show("正在请求拒绝合配...");
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/vshowJoin/rejectJoin",
                    messageHandler, 8, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("请求拒绝合配失败...");
        }
    }

    /**
     * Returns no view when the arguments or sponsorId are missing, so nothing below runs.
     * Otherwise the view is built, the listeners are bound, and the first load starts.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() == null)
            return null;
        sponsorId = getArguments().getString("sponsorId");
        if (TextUtils.isEmpty(sponsorId))
            return null;
        rootView = inflater.inflate(R.layout.fragment_user_dub_detail, container, false);
        initViews();
        bindClickListeners();
        loadJoinInfo();
        return rootView;
    }

    /**
     * On returning from DubActivity after a successful lock, busy is set, so the lock on joinId is
     * released here; the code 5 branch then clears busy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (busy)
            unlockJoin(joinId);
    }

}
