/*
 * Shows a follow notification with the sender's name, a fixed suffix and the sender's avatar.
 * Tapping the row opens the sender's home page; long presses do nothing.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.txIM.message.TIMAddAttentionMessageBean;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

public class TIMAddAttentionMessageItemHolder extends BaseTIMMessageHolder<TIMAddAttentionMessageBean> {

    public TIMAddAttentionMessageItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493367;
    }

    @Override
    public void bindView(TIMAddAttentionMessageBean messageInfo, int position) {
        // The views are looked up again on each bind and are not cached between binds.
        ViewHolder holder = new ViewHolder(itemView);
        String fromUserName = messageInfo.getFromUserName();
        // With a sender name of u1 the text is u1 followed by the fixed suffix; a null name is
        // formatted as the word null.
        holder.tvContent.setText(String.format("%s关注了你", fromUserName));
        // The avatar path from the bean is appended to a fixed host prefix, so a null path gives a
        // URL ending in null.
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_head, "https://media.example" + messageInfo.getFromHeadPicture(), true);
    }


    @Override
    public void onItemClick(View view, TIMAddAttentionMessageBean bean) {
        String fromUserId = bean.getFromUserId();

        String userId = SettingUtil.getUserId();

        // The sender's id comes first and the current user's id second.
        Intent intent = OtherPeopleHomePageActivity.buildIntent(view.getContext(), fromUserId, userId);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, TIMAddAttentionMessageBean bean) {

    }

    public static class ViewHolder {
        public TextView tvContent;
        public CircleImageView iv_head;

        public ViewHolder(View rootView) {
            tvContent = rootView.findViewById(R.id.tvContent);
            iv_head = rootView.findViewById(R.id.iv_head);
        }
    }
}
