/*
 * Shows a group join notification with its content, the sender's avatar, a title chosen by
 * joinState and the creation date. A tap hands the whole bean to GroupAgreeJoinActivity.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.txIM.activity.GroupAgreeJoinActivity;
import com.melnelix.z92waiyu.txIM.message.TIMAddGroupMessageBean;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

public class TIMAddGroupMessageHolder extends BaseTIMMessageHolder<TIMAddGroupMessageBean> {

    public TIMAddGroupMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493368;
    }

    @Override
    public void bindView(TIMAddGroupMessageBean messageInfo, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        // Null content becomes empty text.
        String text = messageInfo.getContent() == null ? "" : messageInfo.getContent();
        holder.tvContent.setText(text);

        GlobalUtil.imageLoadNoLoadingPic(holder.iv_from_user, "https://media.example" + messageInfo.getFromHeadPicture(), true);
        // The title is made visible first so that a reused row that hid it shows it again. A
        // joinState of 1 gives the invitation title and 2 gives the join-request title. Any other
        // value, including null, hides the title, since the string literal is the receiver of
        // equals.
        holder.tv_title.setVisibility(View.VISIBLE);
        if ("1".equals(messageInfo.getJoinState())) {
            holder.tv_title.setText("群组邀请通知");
        } else if ("2".equals(messageInfo.getJoinState())) {
            holder.tv_title.setText("用户申请入群通知");
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }

        // A createTime of 0 means unset and hides the time; any other value is formatted as year,
        // month and day with Chinese unit characters.
        if (messageInfo.getCreateTime()==0){
            holder.tv_time.setVisibility(View.GONE);
        }else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtil.longToString(messageInfo.getCreateTime(),"yyyy年MM月dd日"));
        }
    }

    @Override
    public void onItemClick(View view, TIMAddGroupMessageBean bean) {
        // The whole bean is passed, not only an id.
        GroupAgreeJoinActivity.start(view.getContext(), bean);
    }

    @Override
    public void onItemLongClick(View view, TIMAddGroupMessageBean bean) {

    }

    public static class ViewHolder {
        public TextView tvContent;
        public SelectableRoundedImageView iv_from_user;
        public TextView tv_title, tv_time;

        public ViewHolder(View rootView) {
            tvContent = rootView.findViewById(R.id.tv_content);
            iv_from_user = rootView.findViewById(R.id.iv_from_user);
            tv_title = rootView.findViewById(R.id.tv_title);
            tv_time = rootView.findViewById(R.id.tv_time);
        }
    }
}
