/*
 * Shows a notice that a dub work has been invited for comment, with a check button whose
 * destination depends on the message type. bindView fills the title and date, shows the sender
 * avatar only for type 0, and sets the body text. The button's click handler captures messageType,
 * logId and dubId from the bean at bind time. Types 0 to 2 open the invitation notify screen with
 * the log id, type 3 opens the dub video detail with the dub id, and any other type leaves the
 * click without effect. Both item click callbacks are empty.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMDubInvitationToCommentMessageBean;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

/**
 *  配音作品被邀请评论消息
 */
public class TIMDubInvitationToCommentHolder extends BaseTIMMessageHolder<TIMDubInvitationToCommentMessageBean> {
    public TIMDubInvitationToCommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493535;
    }

    @Override
    public void onItemClick(View view, TIMDubInvitationToCommentMessageBean message) {

    }

    @Override
    public void onItemLongClick(View view, TIMDubInvitationToCommentMessageBean message) {

    }

    @Override
    public void bindView(TIMDubInvitationToCommentMessageBean message, int position) {
        ViewHolder holder = new ViewHolder(itemView);

        int messageType = message.getMessageType();

        holder.tv_title.setText(message.getTitle());
        holder.tv_time.setText(DateUtil.longToString(message.getCurrentTime(), "yyyy年MM月dd日"));
        // Only type 0 loads the sender's round avatar and shows it; every other type hides that
        // view.
        if(messageType == 0){
            holder.tv_content.setText(message.getContent());
            String fromHeadPicture = "https://media.example" + message.getFromHeadPicture();
            GlobalUtil.imageLoadRoundPic(holder.iv_user_pic,fromHeadPicture);
            holder.iv_user_pic.setVisibility(View.VISIBLE);
        }else {
            holder.iv_user_pic.setVisibility(View.GONE);
        }
        holder.tv_content.setText(message.getContent());

        String dubId = message.getDubId();
        String logId = message.getLogId();
        // The listener is replaced on each bind, so a click always uses the type and ids of the
        // message most recently bound to this view.
        holder.tv_check.setOnClickListener(v->{
            if(messageType == 0 || messageType == 1 || messageType == 2){
                holder.tv_content.setText(message.getContent());
                InvitationToCommentNotifyActivity.start(getContext(),logId);
            }else if(messageType == 3){
                UserDubVideoDetailActivity.start(getContext(),dubId);
            }

        });
    }



    /**
     * Looks up the five child views of itemView, once per bind, and holds no other state.
     */
    static public class ViewHolder {

        public TextView tv_title;
        public TextView tv_time;
        public CircleImageView iv_user_pic;
        public TextView tv_content;
        public TextView tv_check;


        public ViewHolder(View itemView) {
            this.tv_title = itemView.findViewById(R.id.tv_title);
            this.tv_time = itemView.findViewById(R.id.tv_time);
            this.iv_user_pic = itemView.findViewById(R.id.iv_user_pic);
            this.tv_content = itemView.findViewById(R.id.tv_content);
            this.tv_check = itemView.findViewById(R.id.tv_check);
        }
    }

}
