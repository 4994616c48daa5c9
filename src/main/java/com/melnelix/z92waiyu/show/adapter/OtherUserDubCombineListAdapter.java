/*
 * Binds rows of dub-combine entries, each a map read by string key, into list items showing the
 * sponsor's name, a participant count and three tap targets. A missing key is read as an empty
 * string, so the handlers below never see null values. The holder reuses the assign-list row and
 * adds one text view. Taps on the dub button and the cover go to the listeners set through the two
 * setters. The join button is handled here: it starts a new dub, opens the combine detail, or
 * refuses when the row's user is the signed-in user.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import listener.ElementClickListener;
import listener.ItemClickListener;

public class OtherUserDubCombineListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Gets the video file path, video name and position when the cover is tapped; while null, a
     * cover tap shows the not-found toast instead.
     */
    public ElementClickListener playListener;
    public ItemClickListener itemClickListener;

    public OtherUserDubCombineListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setPlayListener(ElementClickListener playListener) {
        this.playListener = playListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_batch_dub);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder base, int position) {
        ViewHolder holder = (ViewHolder) base;
        Map<String, Object> data = mData.get(position);
        // Each field falls back to an empty string, so a row without joinId counts as not yet
        // joined, and a row without userId never matches the signed-in user.
        String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
        String joinCount = data.get("joinCount") == null ? "" : data.get("joinCount").toString();
        String videoId = data.get("videoId") == null ? "" : data.get("videoId").toString();
        String sponsorId = data.get("sponsorId") == null ? "" : data.get("sponsorId").toString();
        String userId = data.get("userId") == null ? "" : data.get("userId").toString();
        String videoFilePath = data.get("videoFilePath") == null ? "" : data.get("videoFilePath").toString();
        String joinId = data.get("joinId") == null ? "" : data.get("joinId").toString();
        String sponsorUserName = data.get("sponsorUserName") == null ? "" : data.get("sponsorUserName").toString();
        // nameText is set after holder.bindData, so any value bindData put there is replaced by
        // the sponsor's name.
        holder.bindData(data, position);
        holder.nameText.setText(sponsorUserName);
        // The count is prefixed to the fixed suffix as given, so "12" shows as twelve participants
        // and an empty count leaves only the suffix.
        ViewHolder.getJoinCountText(holder).setText(joinCount + "人参与");
        holder.dubButton.setOnClickListener(v -> {
            onItemButtonClick(position, v);
        });
        holder.joinButton.setOnClickListener(v -> {
            onJoinClick(userId, joinId, videoId, sponsorId, v);
        });
        holder.coverImage.setOnClickListener(v -> {
            onVideoClick(videoFilePath, videoName, position, v);
        });
    }

    /**
     * The result depends on two checks. Rows of other users with no joinId open DubActivity to
     * record. Rows of other users with a joinId open the combine detail for the sponsor. Rows of
     * the signed-in user only show a toast.
     */
    private void onJoinClick(String userId, String joinId, String videoId, String sponsorId, View v) {
        // String.equals returns false for a null argument, so if the stored user id is null every
        // row is treated as another user's.
        if (!userId.equals(SettingUtil.getUserInfo(MyApplication.getContext()).getUserid())) {
            if (TextUtils.isEmpty(joinId)) {
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("sponsorId", sponsorId);
                // dubType 3 is passed through the Bundle to DubActivity together with the video
                // and sponsor ids.
                bundle.putInt("dubType", 3);
                Intent intent = DubActivity.createIntent(getContext(), bundle);

                // If this call returns true the activity starts at once. Otherwise it starts only
                // from onGranted, and onDenied shows the permission explanation dialog, so the
                // screen opens from one path at most.
                if (GeneralUtils.applyRecordAudioPower(getContext(), getContext().getResources().getString(R.string.permission_audio_notice)
                        , new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                getContext().startActivity(intent);
                            }

                            @Override
                            public void onDenied() {
                                GeneralUtils.showPermissionDialog(getContext(), getContext().getResources().getString(R.string.permission_audio_notice));
                            }
                        })) {
                    getContext().startActivity(intent);
                }
            } else {
                UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
            }
        } else {
            ToastUtil.showCenter(getContext(), "\uD83D\uDE05 不能参与自己的合配~");
        }
    }

    private void onVideoClick(String videoFilePath, String videoName, int position, View v) {
        if (playListener != null && !TextUtils.isEmpty(videoFilePath)) {
            playListener.onClick(videoFilePath, videoName, position);
        } else {
            ToastUtil.showToast("配音视频资源没找到~");
        }
    }

    private void onItemButtonClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(position);
        }
    }

    public static class ViewHolder extends UserDubAssignListAdapter.ViewHolder {
        public TextView joinCountText;

        @Override
        public void onInitializeView(View itemView) {
            super.onInitializeView(itemView);
            joinCountText = (TextView) itemView.findViewById(R.id.text_name_remark);
            // Runs after super.onInitializeView, which is where videoNameText gets assigned before
            // it is used here.
            videoNameText.setSingleLine(true);
        }

        public ViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        public static TextView getJoinCountText(ViewHolder holder) {
            return holder.joinCountText;
        }
    }
}
