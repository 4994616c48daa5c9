/*
 * Renders a shared group card in a chat message list and routes taps on it. bindView wraps
 * itemView in a new ViewHolder on every call, picks right or left bubble drawables from isSelf(),
 * then fills in the group name, avatar, type line, card icon and card label. onItemClick opens the
 * group info screen for the group id. A long press passes the message and getDataPosition() to
 * TIMSendMessageUtils.TIMMessageLongClickListener2. The layout id is the same one the user-card
 * holder returns, so every view id looked up here must exist in tim_item_share_user_layout.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.txIM.activity.GroupInfoActivity;
import com.melnelix.z92waiyu.txIM.message.TIMShareGroupMessageBean;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

public class TIMShareGroupMessageHolder extends BaseTIMMessageHolder<TIMShareGroupMessageBean> {

    /**
     * Looks up the card's views by id. Nothing keeps the instance between binds, so each bindView
     * repeats every lookup.
     */
    public static class ViewHolder {
        public TextView tv_sign;
        public TextView tv_user_nickName;
        public TextView tv_tag;
        private ImageView iv_type;
        public SelectableRoundedImageView iv_level;
        public CircleImageView iv_user_pic;
        public FrameLayout fl_message_bg;
        public FrameLayout fl_content;

        public ViewHolder(View rootView) {
            this.tv_sign = rootView.findViewById(R.id.tv_sign);
            this.tv_user_nickName = rootView.findViewById(R.id.tv_user_nick_name);
            this.tv_tag = rootView.findViewById(R.id.tv_tag);
            this.iv_level = rootView.findViewById(R.id.iv_level);
            this.iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
            this.fl_message_bg = rootView.findViewById(R.id.fl_message_bg);
            this.fl_content = rootView.findViewById(R.id.fl_content);
            this.iv_type = rootView.findViewById(R.id.iv_type);
            // Runs with 0.7f on every bind, because bindView builds a new ViewHolder each time.
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }

        public static ImageView getIvType(ViewHolder holder) {
            return holder.iv_type;
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tim_item_share_user_layout;
    }

    public TIMShareGroupMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMShareGroupMessageBean data, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        // Both layers switch together: own messages get the right-hand bubble and content
        // drawables, and all others get the left-hand pair.
        if (data.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(R.drawable.message_right);
            holder.fl_content.setBackgroundResource(R.drawable.ms_right_content);
        } else {
            holder.fl_message_bg.setBackgroundResource(R.drawable.message_left);
            holder.fl_content.setBackgroundResource(R.drawable.ms_left_content);
        }

        holder.tv_user_nickName.setText(data.getGroupName());
        // The avatar URL is the fixed prefix plus getGroupPath() as returned. No empty check is
        // made here, unlike the music cover.
        GlobalUtil.imageLoad(holder.iv_user_pic, "https://media.example" + data.getGroupPath());
        // A null or empty type hides the line with GONE, so it takes no space. Both branches set
        // visibility, so a later bind of the same itemView does not keep an earlier state.
        if (TextUtils.isEmpty(data.getGroupType())) {
            holder.tv_sign.setVisibility(View.GONE);
        } else {
            holder.tv_sign.setVisibility(View.VISIBLE);
            holder.tv_sign.setText(data.getGroupType());
        }

        // The group card icon and label are fixed, whatever the message data.
        ViewHolder.getIvType(holder).setImageResource(R.drawable.tim_icon_group_card);
        holder.tv_tag.setText("群组名片");
    }

    @Override
    public void onItemClick(View view, TIMShareGroupMessageBean timShareGroupMessageBean) {
        // With a null view nothing is opened. Only the group id is passed to the info screen.
        if (view != null) {
            view.getContext().startActivity(GroupInfoActivity.newIntent(view.getContext(), timShareGroupMessageBean.getGroupId()));
        }
    }

    @Override
    public void onItemLongClick(View view, TIMShareGroupMessageBean messageBean) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(view.getContext(), messageBean, getDataPosition());
    }
}
