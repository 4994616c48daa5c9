/*
 * Displays the outcome of a report against a dynamic post: the reported user, the processing
 * result and a closing description. It uses the same layout constant as
 * TIMDynamicInformMessageHolder and also fills tv_thank, which it makes visible on every bind.
 * Both click callbacks are empty, and a ViewHolder is rebuilt per bind.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.txIM.message.TIMResultDynamicInformMessageBean;

/**
 * 动态被举报处理结果通知
 */
public class TIMResultDynamicInformMessageHolder extends BaseTIMMessageHolder<TIMResultDynamicInformMessageBean> {
    public TIMResultDynamicInformMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493533;
    }

    @Override
    public void onItemClick(View view, TIMResultDynamicInformMessageBean message) {

    }

    @Override
    public void onItemLongClick(View view, TIMResultDynamicInformMessageBean message) {

    }

    @Override
    public void bindView(TIMResultDynamicInformMessageBean message, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_title.setText(message.getTitle());
        // The labels are fixed Chinese prefixes formatted with %s, so a null user name or result
        // shows as the text null.
        holder.tv_content.setText(String.format("举报对象：%s",message.getUserName()));
        holder.tv_result.setText(String.format("处理结果：%s",message.getResult()));
        holder.tv_thank.setText(message.getDesc());
        // Made visible on every bind; the other holder that uses the same layout constant never
        // touches this view.
        holder.tv_thank.setVisibility(View.VISIBLE);
    }

    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_content;
        public TextView tv_result;
        public TextView tv_thank;
        public ViewHolder(View itemView) {
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_result = itemView.findViewById(R.id.tv_result);
            tv_thank = itemView.findViewById(R.id.tv_thank);
        }
    }

}
