/*
 * Lists the participants of a combined dub for one video, showing each avatar, level icon, name
 * with a sex icon, remark and an optional signature. Each bind wires four taps. The action icon
 * reports the position to the ItemClickListener. The avatar opens that user's home page. The play
 * icon passes the dub's video path to the OnPlayListener. The join icon asks the user to log in,
 * opens the combine detail, or starts dubbing once the microphone permission is granted. The
 * videoId given at construction is what startDubActivity sends to DubActivity, and both listeners
 * are optional and checked for null before use.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class CombineListForVideoDetailAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public ItemClickListener clickListener;
    public OnPlayListener playListener;
    public String videoId;

    /**
     * videoId belongs to the whole list and is used when a join tap starts dubbing.
     */
    public CombineListForVideoDetailAdapter(Context context, List<Map<String, Object>> data, String videoId) {
        super(context, data);
        this.videoId = videoId;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_combine_details);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> data = mData.get(position);

        String signature = data.get("signature") == null ? "" : data.get("signature").toString();
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String headPicture = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
        // A missing sex defaults to "1", which shows the male icon below.
        String sex = data.get("sex") == null ? "1" : data.get("sex").toString();
        String levelIcon = data.get("levelIcon") == null ? "" : data.get("levelIcon").toString();
        String remark = data.get("remark") == null ? "" : data.get("remark").toString();
        String videoFilePath = data.get("videoFilePath") == null ? "" : data.get("videoFilePath").toString();
        String userId = data.get("userId") == null ? "" : data.get("userId").toString();
        String joinId = data.get("joinId") == null ? "" : data.get("joinId").toString();
        String sponsorId = data.get("sponsorId") == null ? "" : data.get("sponsorId").toString();

        //头像
        GlobalUtil.imageLoadNoDisplay(viewHolder.avatar, "https://media.92waiyu.net" + headPicture);
        // The level icon goes into the coverImage view; both image URLs are the media host plus
        // the stored path.
        GlobalUtil.imageLoadNoDefault(viewHolder.coverImage, "https://media.92waiyu.net" + levelIcon);
        viewHolder.nameText.setText(userName);
        viewHolder.remarkText.setText(remark);

        // Visibility is set in both branches because holders are recycled; an empty or missing
        // signature hides the line.
        if (TextUtils.isEmpty(signature)) {
            viewHolder.signatureText.setVisibility(View.GONE);
        } else {
            viewHolder.signatureText.setText(signature);
            viewHolder.signatureText.setVisibility(View.VISIBLE);
        }


        //性别
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.nameText, R.mipmap.male);
        } else {
            GeneralUtils.drawableRight(viewHolder.nameText, R.mipmap.female);
        }

        // All four listeners are replaced on each bind and capture this row's position and ids.
        viewHolder.actionIcon.setOnClickListener((view) -> {
            onItemClick(position, view);
        });

        viewHolder.avatar.setOnClickListener((view) -> {
            openUserHome(userId, view);
        });

        viewHolder.playIcon.setOnClickListener((view) -> {
            playVideo(videoFilePath, position, view);
        });

        viewHolder.joinIcon.setOnClickListener((view) -> {
            onJoinClick(userId, joinId, sponsorId, view);
        });
    }

    public void setPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    private void onItemClick(int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(position);
        }
    }

    /**
     * A row with no userId does nothing; otherwise the local user id is passed along with the
     * target id.
     */
    private void openUserHome(String userId, View view) {
        String localUserId = SettingUtil.getUserId();
        if(TextUtils.isEmpty(userId)){
            return;
        }
        getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), userId, localUserId));
    }
    /**
     * @description:播放视频方法
     */
    private void playVideo(String videoPath, int position, View view) {
        // The toast appears both when the path is empty and when no play listener is registered.
        // The title is passed as an empty string.
        if (playListener != null && !TextUtils.isEmpty(videoPath)) {
            playListener.onPlay(videoPath, "", position);
        }else{
            ToastUtil.showToast("配音视频资源没找到!");
        }
    }

    /**
     * 点击参与
     */
    private void onJoinClick(String userId, String dubRemarkId, String sponsorId, View view) {
        // Without a stored user id, a login popup is anchored to the tapped view and nothing else
        // happens.
        String localUserId = SettingUtil.getUserId();
        if (TextUtils.isEmpty(localUserId)) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(view);
            return;
        }
        // When the row belongs to the local user, the combine detail for the sponsor opens
        // whatever joinId holds.
        if (userId.equals(localUserId)) {
            UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
        } else {
            // joinId arrives here as dubRemarkId; it being empty selects the join path.
            if (TextUtils.isEmpty(dubRemarkId)) {//参与
                // With the microphone permission already granted, dubbing starts at once;
                // otherwise the permission is requested and dubbing starts only from onGranted.
                if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                    startDubActivity(videoId,sponsorId);
                } else {
                    PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startDubActivity(videoId,sponsorId);
                        }

                        @Override
                        public void onDenied() {
                            // On denial, a dialog offers cancel or a settings button; the settings
                            // button runs openSettings through the lambda.
                            GeneralUtils.showToastDialog(getContext(), "", GeneralUtils.getString(R.string.dubb_data), "取消", "去设置", (dialog, wh) -> {
                                openSettings(dialog, wh);
                            });
                        }

                        private void openSettings(DialogInterface dialog, int wh) {
                            PermissionUtils.jumpToSetting(getContext());
                        }
                    }).request();
                }
            } else {//观看
                UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
            }
        }
    }

    /**
     * The dubId parameter goes into the "videoId" bundle key; callers here pass the adapter's
     * videoId, with dubType fixed at 3 for this path.
     */
    public final void startDubActivity(String dubId, String sponsorId) {
        //开始参与配音
        Bundle bundle = new Bundle();
        bundle.putString("videoId", dubId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(getContext(), bundle);
        getContext().startActivity(intent);
    }

    public static class ViewHolder extends BaseViewHolder {
        public CircleImageView avatar;
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView signatureText;
        public ImageView playIcon;
        public ImageView joinIcon;
        public FrameLayout frameLayout;
        public RelativeLayout container;
        public TextView nameText;
        public ImageView actionIcon;
        public TextView remarkText;

        @Override
        public void onInitializeView(View itemView) {
            // rootView and itemView are the same view, so the lookups below search the same tree
            // whichever one they use.
            rootView = itemView;
            avatar = itemView.findViewById(R.id.iv_head_dub);
            coverImage = rootView.findViewById(R.id.sriv_level_icon_dub);
            frameLayout = rootView.findViewById(R.id.flContainer);
            nameText = rootView.findViewById(R.id.tv_name_details);
            signatureText = rootView.findViewById(R.id.tv_signature_details);
            container = rootView.findViewById(R.id.rlLayout);
            playIcon = rootView.findViewById(R.id.iv_trail_icon);
            joinIcon = itemView.findViewById(R.id.iv_join_icon);
            actionIcon = rootView.findViewById(R.id.iv_item_action);
            remarkText = rootView.findViewById(R.id.tv_remark_details);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
        }
    }

    public interface OnPlayListener{
        /**
         * Gets the video path, a title (empty from this adapter) and the row position.
         */
        void onPlay(String url, String videoTitle, int pos);
    }

}
