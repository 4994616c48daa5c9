/*
 * Shows one invitation-to-comment notice, built from a JSON string passed in the arguments, and
 * lets the user accept or reject it. On first inflation, setData fills the avatar, cover, title
 * and up to three timestamps. It shows the accept/reject bar only when the invitation's creator is
 * not the current user. Accept and reject set commentStatus, confirm through a dialog, and post it
 * together with logId. The reply reaches onStatusResult through handler, which hides the bar,
 * stamps the local time and, after an accept, enables the enter-comment link that hands the same
 * data to the hosting activity.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import api.ApiResponse;

public class InvitationToCommentNotifyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * what 1 is the code submitStatus passes to HttpUtil. 0 only shows a no-network toast.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.no_net_work);
                    break;
                case 1:
                    onStatusResult(msg.obj.toString());
                    break;
            }
        }
    };

    public View contentView;
    public CircleImageView avatarView;
    public TextView titleView;
    public SelectableRoundedImageView coverView;
    public TextView videoNameView;
    public TextView inviteTimeView;
    public TextView updateTimeView;
    public TextView commentTimeView;
    public FrameLayout previewContainer;
    public TextView rejectView;
    public TextView acceptView;
    public CheckBox rejectUserCheck;
    public LinearLayout bottomBar;
    public TextView enterCommentView;

    /**
     * The id sent back as logId when the invitation status is updated.
     */
    public String logId;
    /**
     * The raw JSON of the invitation. setData parses it, and the enter-comment tap passes it
     * unchanged to the activity.
     */
    public String data;
    public String videoName;
    public String filePath;
    /**
     * The creator of the invitation. It is compared with the current user to decide whether to
     * show the bar, and it opens that user's home page from the avatar.
     */
    public String createId;

    /**
     * Set to 2 by the accept button and to 9 by the reject button, just before the confirmation
     * dialog. submitStatus sends it, and onStatusResult reads it to choose the message.
     */
    public int commentStatus;

    public static InvitationToCommentNotifyFragment newInstance(String logId, String data) {
        InvitationToCommentNotifyFragment fragment = new InvitationToCommentNotifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("logId", logId);
        bundle.putString("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            logId = getArguments().getString("logId");
            data = getArguments().getString("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is kept across view re-creation, so views are bound and data applied only on
        // the first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_invitation_to_comment_notify, container, false);
            initView();
            bindClickListeners();
            setData();
        }
        return contentView;
    }

    /**
     * Does nothing unless the code is success, which leaves every view as the layout defines it.
     * Image paths from the data are relative and get the media host prefixed. A timestamp of 0,
     * the default when a key is missing, hides its row.
     */
    public final void setData() {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            videoName = (String) response.get("videoName", "");
            filePath = (String) response.get("filePath", "");
            String coverPath = (String) response.get("coverPath", "");
            String headPicture = (String) response.get("headPicture", "");
            String title = (String) response.get("title", "");

            long createTime = response.get("createTime", 0L);
            long updateTime = response.get("updateTime", 0L);
            long commentTime = response.get("commentTime", 0L);
            videoNameView.setText(videoName);
            titleView.setText(title);
            GlobalUtil.imageLoadRoundPic(avatarView, "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoad(coverView, "https://media.dubbing.example" + coverPath);
            if (createTime != 0) {
                inviteTimeView.setText(String.format("邀请时间：%s", DateUtil.long2Str(createTime, "yyyy年MM月dd日HH:mm")));
                inviteTimeView.setVisibility(View.VISIBLE);
            } else {
                inviteTimeView.setVisibility(View.GONE);
            }
            if (updateTime != 0) {
                // The label before the update time comes from updateTimeName in the data, not from
                // a fixed string.
                String updateTimeTitle = (String) response.get("updateTimeName", "");
                updateTimeView.setText(String.format("%s%s", updateTimeTitle, DateUtil.long2Str(updateTime, "yyyy年MM月dd日HH:mm")));
                updateTimeView.setVisibility(View.VISIBLE);
            } else {
                updateTimeView.setVisibility(View.GONE);
            }
            if (commentTime != 0) {
                commentTimeView.setText(String.format("点评时间：%s", DateUtil.long2Str(commentTime, "yyyy年MM月dd日HH:mm")));
                commentTimeView.setVisibility(View.VISIBLE);
            } else {
                commentTimeView.setVisibility(View.GONE);
            }
            createId = (String) response.get("createId", "");
            // The bar is made visible only here, and only for invitations created by someone other
            // than the current user.
            if (!createId.equals(SettingUtil.getUserId())){
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initView() {
        avatarView = contentView.findViewById(R.id.iv_avatar);
        titleView = contentView.findViewById(R.id.tv_title);
        coverView = contentView.findViewById(R.id.iv_cover);
        videoNameView = contentView.findViewById(R.id.tv_video_name);
        inviteTimeView = contentView.findViewById(R.id.tv_invite_time);
        updateTimeView = contentView.findViewById(R.id.tv_update_time);
        commentTimeView = contentView.findViewById(R.id.tv_comment_time);
        previewContainer = contentView.findViewById(R.id.fl_preview_container);
        rejectView = contentView.findViewById(R.id.tv_reject);
        acceptView = contentView.findViewById(R.id.tv_accept);
        rejectUserCheck = contentView.findViewById(R.id.cb_reject_user);
        bottomBar = contentView.findViewById(R.id.ll_bottom_btn_container);
        enterCommentView = contentView.findViewById(R.id.tv_enter_comment);

        //预览区高度为可用宽度的1/1.8
        int height = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 38)) / 1.8);
        // For example, on a 1080 px wide screen where 38 dp is 114 px, the height is (1080 - 114)
        // / 1.8 = 536.67, truncated to 536.
        LayoutUtils.setLayoutHeight(previewContainer, height);
    }

    public final void bindClickListeners() {
        previewContainer.setOnClickListener(this);
        rejectView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    public final void showConfirmDialog() {
        // Status 2 uses the acceptance text from resources. Any other status asks the user to
        // confirm a rejection.
        String content = commentStatus == 2 ? GeneralUtils.getString(R.string.show_invitation_comment_content) : "确定拒绝点评邀请?";
        GeneralUtils.showToastDialog(getContext(), "", content, "取消", "确定", (dialog, which) -> {
            dialog.dismiss();
            submitStatus();
        });
    }
    public final void submitStatus() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("logId", logId);
            response.put("commentStatus", commentStatus);
            // rejectUser is sent only with a rejection and only when the checkbox is ticked. An
            // accept ignores the box.
            if (commentStatus == 9 && rejectUserCheck.isChecked()) {
                response.put("rejectUser", "yes");
            }
            HttpUtil.sendPostEncode(response.build(), "https://api.dubbing.example/api/app/vshow/v2/updateInviteCommentStatus", handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The enter-comment view gets this listener only after a successful accept, so its case is
        // reached only then.
        switch (v.getId()) {
            case R.id.tv_enter_comment:
                // The hand-off happens only when the host is InvitationToCommentNotifyActivity.
                // Any other host ignores the tap.
                if (getContext() instanceof InvitationToCommentNotifyActivity){
                    ((InvitationToCommentNotifyActivity) getContext()).showCommentFragment(data);
                }
                break;
            case R.id.iv_avatar:
                // createId stays unset until setData reads a successful response, so otherwise the
                // avatar does nothing.
                if (!TextUtils.isEmpty(createId)){
                    OtherPeopleHomePageActivity.start(getContext(), createId, SettingUtil.getUserId());
                }
                break;
            //接受
            case R.id.tv_accept:
                commentStatus = 2;
                showConfirmDialog();
                break;
            //拒绝
            case R.id.tv_reject:
                commentStatus = 9;
                showConfirmDialog();
                break;
            case R.id.fl_preview_container:
                // The preview uses the file path and name read in setData, so both are unset if
                // the data did not parse as a success.
                VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(), filePath, videoName);
                videoPreviewView.setBottomViewText("关闭预览");
                videoPreviewView.initPlayView();
                videoPreviewView.startPreview(v);
                break;
        }
    }

    /**
     * On success the bar is hidden, so this screen offers no second answer. The update-time row is
     * rewritten with the local current time rather than a value from the server.
     */
    public final void onStatusResult(String resultJson) {
        ApiResponse response = new ApiResponse(resultJson);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            bottomBar.setVisibility(View.GONE);
            if (commentStatus == 2) {
                ToastUtil.showToast("成功接受点评邀请!");
                enterCommentView.setVisibility(View.VISIBLE);
                enterCommentView.setOnClickListener(this);
                updateTimeView.setText(String.format("%s%s", "接受邀请时间：", DateUtil.long2Str(GlobalUtil.getCurrentTime(), "yyyy年MM月dd日HH:mm")));
            } else {
                ToastUtil.showToast("已拒绝用户点评邀请!");
                updateTimeView.setText(String.format("%s%s", "拒绝邀请时间：", DateUtil.long2Str(GlobalUtil.getCurrentTime(), "yyyy年MM月dd日HH:mm")));
            }
            updateTimeView.setVisibility(View.VISIBLE);
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            // A not-logged-in reply anchors the login popup to the bar. Every other failure shows
            // the server message in a long toast.
            new LoginPopupWindow(getContext()).show(bottomBar);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }
}
