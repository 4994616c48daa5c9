/*
 * Renders a chat item that invites the user to act as a competition juror, and opens the
 * invitation notice screen when the item is tapped. bindView builds a fresh ViewHolder over
 * itemView on every bind. It fills the title, body text, sender avatar and poster, and shows a
 * date only when a creation time is present. The holder's constructor also resizes the poster
 * view, so that sizing is reapplied on each bind. onItemClick reads the jury id from the same
 * message bean and hands it to the notice activity.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.competition.activity.CompetitionJuryInviteNoticeActivity;
import com.melnelix.z92waiyu.txIM.message.TIMCompetitionJuryInviteMessageBean;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

/**
 * 活动评审的邀请通知
 */
public class TIMCompetitionJuryInviteMessageHolder extends BaseTIMMessageHolder<TIMCompetitionJuryInviteMessageBean> {
    public TIMCompetitionJuryInviteMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tim_competition_jury_invite_message_holder_right;
    }

    @Override
    public void onItemClick(View view, TIMCompetitionJuryInviteMessageBean message) {
        String juryId = message.getJuryId();
        // Only the jury id goes to the notice screen; no other field of the bean is forwarded.
        CompetitionJuryInviteNoticeActivity.launch(view.getContext(),juryId);
    }

    @Override
    public void onItemLongClick(View view, TIMCompetitionJuryInviteMessageBean message) {

    }

    @Override
    public void bindView(TIMCompetitionJuryInviteMessageBean message, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tvContent.setText(message.getContext());
        holder.tv_title.setText(message.getTitle());

        // The avatar and poster paths from the bean are appended to a fixed host prefix, so the
        // bean has to carry them as relative paths without that prefix.
        String fromHeadPicture = "https://media.example" + message.getFromHeadPicture();
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_from_user,fromHeadPicture,true);
        String posterPath = "https://media.example" + message.getPosterPath();
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_pic,posterPath,true);
        long createTime = message.getCreateTime();
        // A creation time of 0 counts as absent, and the date line is hidden instead of formatting
        // the epoch start. Both branches set visibility, so the result never depends on what an
        // earlier bind of this view left.
        if(createTime == 0){
            holder.tv_time.setVisibility(View.GONE);
        }else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtil.longToString(createTime, "yyyy年MM月dd日"));
        }
    }

    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public SelectableRoundedImageView iv_from_user;
        public SelectableRoundedImageView iv_pic;
        public TextView tvContent;
        public ViewHolder(View itemView) {
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_from_user = itemView.findViewById(R.id.iv_from_user);
            tvContent = itemView.findViewById(R.id.tv_content);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            // The poster gets a 2:1 frame: its width is the screen width minus 55dp, and only its
            // height (half of that) is applied. For example, on a 1080px screen where 55dp
            // converts to 165px, the width is 915 and the height is 915/2 = 457 after integer
            // division.
            int contentWidth = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(),55);
            int contentHeight = contentWidth/2;
            LayoutUtils.setLayoutHeight(iv_pic,contentHeight);

        }
    }
}
