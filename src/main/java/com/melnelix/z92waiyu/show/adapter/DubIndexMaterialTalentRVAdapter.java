/*
 * Shows one row per recommended user from a list of maps: a round avatar and level icon loaded
 * from paths under a fixed media host, the name, and a follow button styled from the follow flag.
 * Tapping the row opens that user's home page, or shows a toast when userId is empty. Tapping the
 * follow button only reports the row position to an optional ItemClickListener, which is left to
 * change the follow state and rebind.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class DubIndexMaterialTalentRVAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Set through setListener; while it is null, follow taps are ignored.
     */
    public ItemClickListener listener;

    public DubIndexMaterialTalentRVAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        // String.valueOf lets a numeric flag match, but only if it prints exactly as 0. For
        // example, a Double 0.0 prints as "0.0" and shows as not followed.
        String follow = map.get("follow") == null ? "" : String.valueOf(map.get("follow"));
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();

        ViewHolder viewHolder = (ViewHolder) holder;
        String avatar = "https://media.app.example" + headPicture;
        GlobalUtil.imageLoadRoundPic(viewHolder.avatar, avatar);
        String levelIconUrl = "https://media.app.example" + levelIcon;
        GlobalUtil.imageLoad(viewHolder.levelIcon, levelIconUrl);
        viewHolder.userName.setText(userName);
        // "0" means already followed and "1" means not. Any other value is shown as not
        // followed.
        if ("0".equals(follow)) {
            viewHolder.followButton.setText("已关注");
            viewHolder.followButton.setBackgroundResource(R.drawable.shape_follow_item_2);
        } else {
            viewHolder.followButton.setText("+关注");
            viewHolder.followButton.setBackgroundResource(R.drawable.shape_follow_item);
        }
        // Both listeners are reset on each bind. The follow one reads the adapter position when
        // tapped instead of capturing the bind-time position.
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
            // The second argument is the signed-in user's id read from settings.
            Intent intent = OtherPeopleHomePageActivity.buildIntent(getContext(), userId, SettingUtil.getUserId());
            getContext().startActivity(intent);
        }else {
            ToastUtil.showToast("拉取该用户信息失败~");
        }

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private void onFollowClick(ViewHolder holder, View view) {
        if (this.listener != null) {
            // The adapter never restyles the button itself. The listener's owner must update the
            // map's follow value and notify the adapter for any change to appear.
            this.listener.onClick(holder.getAdapterPosition());
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_item_material_talent);
    }


    /**
     * Looks up the four row views by id once per inflated layout so that binds can reuse them.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public CircleImageView avatar;
        public ImageView levelIcon;
        public TextView userName;
        public TextView followButton;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            this.avatar = itemView.findViewById(R.id.talentAvatar);
            this.levelIcon = itemView.findViewById(R.id.talentLevelIcon);
            this.userName = itemView.findViewById(R.id.userName);
            this.followButton = itemView.findViewById(R.id.followButton);
        }
    }
}
