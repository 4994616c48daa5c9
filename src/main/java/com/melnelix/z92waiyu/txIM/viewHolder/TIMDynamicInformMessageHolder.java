/*
 * Displays a notice about a rule-breaking dynamic post by copying the bean's title, content and
 * result text into three views of the item. A new ViewHolder is built on each bind, and both click
 * callbacks are empty.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.txIM.message.TIMDynamicInformMessageBean;

/**
 * 动态违规提醒
 */
public class TIMDynamicInformMessageHolder extends BaseTIMMessageHolder<TIMDynamicInformMessageBean> {
    public TIMDynamicInformMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // Returns the same constant as TIMResultDynamicInformMessageHolder, so both holders look
        // up the same child ids on their item views.
        return 2131493533;
    }

    @Override
    public void onItemClick(View view, TIMDynamicInformMessageBean message) {

    }

    @Override
    public void onItemLongClick(View view, TIMDynamicInformMessageBean message) {

    }

    @Override
    public void bindView(TIMDynamicInformMessageBean message, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_title.setText(message.getTitle());
        holder.tv_content.setText(message.getContent());
        holder.tv_result.setText(message.getResult());
    }

    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_content;
        public TextView tv_result;
        public ViewHolder(View itemView) {
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_result = itemView.findViewById(R.id.tv_result);
        }
    }

}
