/*
 * Renders a shared user profile card in a chat list and opens that user's home page when it is
 * tapped. bindView builds a new ViewHolder over itemView each time and chooses bubble drawables
 * from isSelf(). It loads the avatar and level icon by joining their paths to a fixed prefix,
 * hides the signature when it is empty, and puts a gender drawable to the right of the nickname.
 * onItemClick gives OtherPeopleHomePageActivity.buildIntent both the shared user's id and
 * SettingUtil.getUserId(). A long press goes to TIMSendMessageUtils.TIMMessageLongClickListener2
 * with getDataPosition().
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.message.TIMShareUserMessageBean;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

public class TIMShareUserMessageHolder extends BaseTIMMessageHolder<TIMShareUserMessageBean> {
    public static class ViewHolder {
        public FrameLayout fl_message_bg;
        public FrameLayout fl_content;
        public TextView tv_sign;
        public TextView tv_user_nickName;
        public CircleImageView iv_user_pic;
        public SelectableRoundedImageView iv_level;
        private ImageView iv_type;

        /**
         * Looks up the views again on every bind and applies the 0.7f bubble factor each time.
         */
        public ViewHolder(View rootView) {
            this.fl_message_bg = rootView.findViewById(R.id.fl_message_bg);
            this.fl_content = rootView.findViewById(R.id.fl_content);
            this.iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
            this.tv_user_nickName = rootView.findViewById(R.id.tv_user_nick_name);
            this.tv_sign = rootView.findViewById(R.id.tv_sign);
            this.iv_level = rootView.findViewById(R.id.iv_level);
            this.iv_type = rootView.findViewById(R.id.iv_type);
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }

        public static ImageView getIvType(ViewHolder holder) {
            return holder.iv_type;
        }

    }

    public TIMShareUserMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tim_item_share_user_layout;
    }

    @Override
    public void bindView(TIMShareUserMessageBean data, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        // Own messages take the right-hand bubble and content drawables, and all others take the
        // left-hand pair.
        if (data.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(R.drawable.message_right);
            holder.fl_content.setBackgroundResource(R.drawable.ms_right_content);
        } else {
            holder.fl_message_bg.setBackgroundResource(R.drawable.message_left);
            holder.fl_content.setBackgroundResource(R.drawable.ms_left_content);
        }

        holder.tv_user_nickName.setText(data.getUserName());
        // Both images use the fixed prefix joined with the raw path from the bean. A null path is
        // joined as the text "null".
        GlobalUtil.imageLoad(holder.iv_user_pic, "https://media.example" + data.getUserPhoto());
        GlobalUtil.imageLoad(holder.iv_level, "https://media.example" + data.getLevelIcon());
        // A null or empty signature hides the line with GONE. Otherwise it is made visible and
        // filled, so a rebind of the same itemView resets the state either way.
        if (TextUtils.isEmpty(data.getSignature())) {
            holder.tv_sign.setVisibility(View.GONE);
        } else {
            holder.tv_sign.setVisibility(View.VISIBLE);
            holder.tv_sign.setText(data.getSignature());
        }

        // A null sex counts as "1". Only the exact string "1" gets the male icon, so "2", "" or
        // any other value gets the female icon.
        String sex = data.getSex() == null ? "1" : data.getSex();
        if ("1".equals(sex)) {
            GeneralUtils.drawableRight(holder.tv_user_nickName, R.drawable.male_icon);
        } else {
            GeneralUtils.drawableRight(holder.tv_user_nickName, R.drawable.fem_icon);
        }

        // The user card icon is fixed for every message of this type.
        ViewHolder.getIvType(holder).setImageResource(R.drawable.tim_icon_user_card);
    }

    @Override
    public void onItemClick(View view, TIMShareUserMessageBean timShareUserMessageBean) {
        // The second id, from SettingUtil.getUserId(), goes to the profile screen together with
        // the shared user's id.
        view.getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(
                view.getContext(), timShareUserMessageBean.getUserId(), SettingUtil.getUserId()));
    }

    @Override
    public void onItemLongClick(View view, TIMShareUserMessageBean timShareUserMessageBean) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(getContext(), timShareUserMessageBean, getDataPosition());
    }
}
