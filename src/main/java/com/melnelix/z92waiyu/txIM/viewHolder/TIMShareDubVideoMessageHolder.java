/*
 * Binds a chat message that shares a video for dubbing. bindView picks a background by sender and
 * sets a title built as 外语配音- plus the video name, passed with a colour resource and the name to
 * TextUtil.matcherSearchTitle. It also loads the thumbnail from the media base URL. A tap opens
 * VideoDetailActivity for the video id, and a long press passes the message and its position to
 * TIMSendMessageUtils.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMShareDubVideoMessageBean;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.TextUtil;

public class TIMShareDubVideoMessageHolder extends BaseTIMMessageHolder<TIMShareDubVideoMessageBean> {
    public TIMShareDubVideoMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // This holder uses its own layout, unlike the three card-style share holders that share
        // one.
        return 2131493370;
    }

    @Override
    public void bindView(TIMShareDubVideoMessageBean message, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        if (message.isSelf()) {
            holder.ll_message.setBackgroundResource(2131231007);
        } else {
            holder.ll_message.setBackgroundResource(2131231029);
        }
        // For example, video name "Frozen" gives the title "外语配音-Frozen", and "Frozen" is also
        // passed as the text to match within it.
        String title = "外语配音-" + message.getVideoName();
        SpannableString spannableString = TextUtil.matcherSearchTitle(getContext().getResources().getColor(2131100167), title, message.getVideoName());
        holder.tvContent.setText(spannableString);

        GlobalUtil.imageLoad(holder.ivPic, "https://media.dubbing.example" + message.getVideoPhoto());
    }

    @Override
    public void onItemClick(View itemView, TIMShareDubVideoMessageBean message) {
        getContext().startActivity(VideoDetailActivity.newIntent(getContext(), message.getVideoId(), false));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareDubVideoMessageBean message) {
        // getDataPosition gives the message's position in the list, passed along so the long-click
        // handler can refer to that item.
        TIMSendMessageUtils.TIMMessageLongClickListener2(getContext(), message, getDataPosition());
    }

    public static class ViewHolder {
        public TextView tvContent;
        public SelectableRoundedImageView ivPic;
        public LinearLayout ll_message;

        public ViewHolder(View itemView) {
            this.tvContent = itemView.findViewById(R.id.tv_content);
            // The thumbnail goes into the view with id iv_avatar, not a photo id as in the card
            // layouts.
            this.ivPic = itemView.findViewById(R.id.iv_avatar);
            this.ll_message = itemView.findViewById(R.id.ll_message);
            LayoutUtils.setLayoutWidthForMultiple(ll_message, 0.7f);
        }
    }
}
