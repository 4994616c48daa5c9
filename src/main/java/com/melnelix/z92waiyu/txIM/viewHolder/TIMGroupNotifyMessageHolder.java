/*
 * Shows a group chat notice as a single line of text taken from the message title. bindView wraps
 * itemView in a new ViewHolder, whose only field is private and is reached through the static
 * getTv accessor.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.txIM.message.TIMGroupNotifyMessageBean;

/**
 * 群聊的通知文字
 */
public class TIMGroupNotifyMessageHolder extends BaseTIMMessageHolder<TIMGroupNotifyMessageBean> {

    public TIMGroupNotifyMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tim_group_notify_message_holder_right;
    }

    @Override
    public void onItemClick(View view, TIMGroupNotifyMessageBean message) {

    }

    @Override
    public void onItemLongClick(View view, TIMGroupNotifyMessageBean message) {

    }

    @Override
    public void bindView(TIMGroupNotifyMessageBean msg, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        String tip = msg.getTitle();
        ViewHolder.getTv(holder).setText(tip);
    }


    static public class ViewHolder {
        private TextView tv;

        public ViewHolder(View itemView) {
            // The text view is found by a literal id rather than through R.id, so that id has to
            // exist in the item view, or tv ends up null.
            tv = itemView.findViewById(2131298069);
        }

        public static TextView getTv(ViewHolder holder) {
            return holder.tv;
        }
    }
}
