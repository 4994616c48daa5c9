/*
 * Builds dub master cards, each from one map, showing a pendant-framed avatar, a name, a signature
 * and a follow button. The avatar, level icon and surround paths go to the avatar view as stored,
 * with no host added in this adapter. Row taps open the user's home page, or show a toast when
 * userId is empty. Follow taps report the position to an optional ItemClickListener, and the card
 * size is fixed once per holder from the screen width.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class DubMasterWorksRVAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public ItemClickListener listener;

    public DubMasterWorksRVAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        // A null signature is replaced by a fixed placeholder text rather than left blank.
        String signature = map.get("signature") == null ? "暂未设置签名" : map.get("signature").toString() ;
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String follow = map.get("follow") == null ? "" : String.valueOf(map.get("follow"));
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

        ViewHolder viewHolder = (ViewHolder) holder;
        // Gets the three paths exactly as stored in the map; missing ones arrive as empty strings.
        viewHolder.avatar.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
        viewHolder.userName.setText(userName);
        viewHolder.signature.setText(signature);
        // Only "0" and "1" restyle the button. Any other value, including a missing flag read as
        // an empty string, leaves the text and background the recycled view last had, or the
        // layout's own on a fresh view.
        if ("0".equals(follow)) {
            viewHolder.followButton.setText("已关注");
            viewHolder.followButton.setBackgroundResource(R.drawable.shape_follow_item_2);
        } else if ("1".equals(follow)) {
            viewHolder.followButton.setText("+关注");
            viewHolder.followButton.setBackgroundResource(R.drawable.shape_follow_item);
        }
        // The position is read when the button is tapped, not captured here. With no listener set,
        // the tap does nothing.
        viewHolder.followButton.setOnClickListener(v -> {
            onFollowClick(viewHolder, v);
        });

        viewHolder.itemView.setOnClickListener(v -> {
            openUserHome(userId, v);
        });

    }

    private void openUserHome(String userId, View v) {
        // 点击用户头像进入主页
        if (!TextUtils.isEmpty(userId)) {
            // The second argument is the signed-in user's id read from settings. An empty userId
            // never reaches this line because it takes the toast branch.
            Intent intent = OtherPeopleHomePageActivity.buildIntent(getContext(), userId, SettingUtil.getUserId());
            getContext().startActivity(intent);
        }else {
            ToastUtil.showToast("拉取该用户信息失败~");
        }

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reports only the position; following and unfollowing, and restyling the button, are left to
     * the listener's owner.
     */
    private void onFollowClick(ViewHolder holder, View view) {
        if (this.listener != null) {
            this.listener.onClick(holder.getAdapterPosition());
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_item_dub_master_work);
    }


    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public View avatarFrame;
        public PortraitPendantImageView avatar;
        public TextView userName;
        public TextView signature;
        public TextView followButton;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            this.avatarFrame = itemView.findViewById(R.id.avatarFrame);
            this.avatar = itemView.findViewById(R.id.pendantAvatar);
            this.userName = itemView.findViewById(R.id.userName);
            this.signature = itemView.findViewById(R.id.sign);
            this.followButton = itemView.findViewById(R.id.followButton);
            // Width fits three cards across with four 14dp gaps. Height is 42% of the screen width
            // but never below 158dp. Example: on a 1080px screen where 14dp is 42px and 158dp is
            // 474px, width is (1080 - 168) / 3 = 304 and height is max(453, 474) = 474.
            int margin = DensityUtil.dip2px(this.itemView.getContext(), 14);
            int screenWidth = ScreenUtils.getScreenWidth();
            int width = (screenWidth - margin * 4) / 3;
            int height = (int) (screenWidth * 0.42f);
            LayoutUtils.setLayoutParams(this.itemView, width, Math.max(height, DensityUtil.dip2px(this.itemView.getContext(), 158)));
        }
    }
}
