/*
 * Binds a chat message that shares a dynamic (碎片动态) post. It reuses
 * TIMShareDubJoinMessageHolder.ViewHolder because the layout is the same, with its own background
 * for sent messages and the play icon hidden. A tap opens DynamicDetailActivity with the dynamic
 * id parsed as an int, so the id must hold a decimal integer or Integer.parseInt throws
 * NumberFormatException. A long press passes the message and its position to TIMSendMessageUtils.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;

import com.melnelix.z92waiyu.dynamic.activity.DynamicDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMShareDynamicMessageBean;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

public class TIMShareDynamicMessageHolder extends BaseTIMMessageHolder<TIMShareDynamicMessageBean> {
    public TIMShareDynamicMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493573;
    }

    @Override
    public void bindView(TIMShareDynamicMessageBean message, int position) {
        TIMShareDubJoinMessageHolder.ViewHolder holder = new TIMShareDubJoinMessageHolder.ViewHolder(itemView);
        if (message.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(2131231008);
            holder.ll_content_bg.setBackgroundResource(2131231029);
        } else {
            holder.fl_message_bg.setBackgroundResource(2131231029);
            holder.ll_content_bg.setBackgroundResource(2131231016);
        }

        String dubName = message.getDynamicName();
        holder.tv_content.setText(dubName);

        GlobalUtil.imageLoad(holder.iv_photo, "https://media.dubbing.example" + message.getDynamicPhoto());

        holder.tv_title.setText(String.format("%s的碎片动态", message.getUserName()));
        holder.iv_type.setImageResource(2131558571);
        // INVISIBLE hides the play icon but keeps its space in the layout, so the card keeps the
        // same shape as the video cards.
        holder.iv_play.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(View itemView, TIMShareDynamicMessageBean message) {
        DynamicDetailActivity.start(itemView.getContext(), Integer.parseInt(message.getDynamicId()));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareDynamicMessageBean message) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(itemView.getContext(), message, getDataPosition());
    }

}
