/*
 * Shows a ranked list of users by a single count, one row per map. Binding reads each field with a
 * default, loads the avatar and level icon from a fixed host prefix, and sets the name, signature,
 * formatted count and follow button. Follow taps report only the holder's current adapter position
 * to an optional ItemClickListener. Row taps open the user's home page, or show a toast when the
 * row has no user id.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class MaterialTalentRankAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional; follow taps are ignored while it is null.
     */
    public ItemClickListener listener;

    public MaterialTalentRankAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);


    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493396);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> item = mData.get(position);
        String headerPath = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String levelIcon = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
        // The follow state comes from the key "follow" and a missing value becomes "", so neither
        // follow branch runs for it. count is cast to int and must hold an Integer.
        String isFollow = item.get("follow") == null ? "" : String.valueOf(item.get("follow"));
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();
        String signature = item.get("signature") == null ? "暂未设置签名" : item.get("signature").toString();
        int count = item.get("count") == null ? 0 : (int) item.get("count");
        //赋值
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both images load from a fixed host prefix joined to the stored path, so a missing path
        // leaves only the prefix as the address.
        GlobalUtil.imageLoadRoundPic(viewHolder.avatarView, "https://media.example" + headerPath);
        GlobalUtil.imageLoad(viewHolder.levelIconView, "https://media.example" + levelIcon);
        viewHolder.nameText.setText(userName);
        viewHolder.signatureText.setText(signature);
        viewHolder.countText.setText(TextUtil.intFormatFloat2(count));
        //判断是否关注该用户
        if ("0".equals(isFollow)) {
            viewHolder.followButton.setText("已关注");
            viewHolder.followButton.setBackgroundResource(2131231013);
        } else if ("1".equals(isFollow)) {
            viewHolder.followButton.setText("+关注");
            viewHolder.followButton.setBackgroundResource(2131231008);
        }
        //绑定事件
        viewHolder.followButton.setOnClickListener(view -> dispatchItemClick(viewHolder, view));
        viewHolder.itemView.setOnClickListener(view -> openUserHomePage(userId, view));
    }

    //点击事件分发
    private void dispatchItemClick(ViewHolder holder, View view) {
        if (listener != null) {
            listener.onClick(holder.getAdapterPosition());
        }
    }

    //跳转用户主页
    private void openUserHomePage(String userId, View view) {
        if (!TextUtils.isEmpty(userId)) {
            getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), userId, SettingUtil.getUserId()));
        } else {
            ToastUtil.showToast("拉取该用户信息失败~");
        }

    }

    /**
     * Caches the row's views; binding relies on onInitializeView having filled these fields.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView avatarView;
        public ImageView levelIconView;
        public TextView nameText;
        public TextView followButton;
        public TextView signatureText;
        public TextView countText;

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            avatarView = view.findViewById(2131297159);
            levelIconView = itemView.findViewById(2131297157);
            nameText = itemView.findViewById(2131298570);
            followButton = itemView.findViewById(2131298578);
            signatureText = itemView.findViewById(2131298576);
            countText = itemView.findViewById(2131298154);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }

}
