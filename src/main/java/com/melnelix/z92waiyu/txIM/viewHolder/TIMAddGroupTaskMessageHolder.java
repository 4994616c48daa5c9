/*
 * Shows a group task message: the content text and a non-scrolling list of task covers, coloured
 * by whether the current user sent it. Tapping the row or any list item calls toTaskList, which
 * asks the hosting GroupConversationActivity to show its task page.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.txIM.activity.GroupConversationActivity;
import com.melnelix.z92waiyu.txIM.message.TIMAddGroupTaskMessageBean;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.NotScrollListView;

import app.adapter.TodayTaskAdapter;

public class TIMAddGroupTaskMessageHolder extends BaseTIMMessageHolder<TIMAddGroupTaskMessageBean> {
    public TIMAddGroupTaskMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493529;
    }

    @Override
    public void bindView(TIMAddGroupTaskMessageBean messageInfo, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_msg_content.setText(messageInfo.getContent());
        // A new TodayTaskAdapter is built from this message's cover list on every bind, so a
        // reused row never shows another message's covers.
        holder.lv_task_video.setAdapter(new TodayTaskAdapter(getContext(), messageInfo.getCoverPathList()));
        // Item clicks ignore which item was hit; every item leads to the same task page as a tap
        // on the row.
        holder.lv_task_video.setOnItemClickListener((parent, view, itemPosition, id) -> toTaskList());

        // Own messages get one background with white text and others get the other background with
        // black text; the sender id must be non-null because equals is called on it.
        if (messageInfo.getFromUserId().equals(SettingUtil.getUserId())){
            holder.ll_parent_bg.setBackgroundResource(2131231007);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(com.just.agentweb.R.color.white));
        }else {
            holder.ll_parent_bg.setBackgroundResource(2131231029);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.black));
        }
    }

    @Override
    public void onItemClick(View view, TIMAddGroupTaskMessageBean bean) {
        toTaskList();
    }

    private void toTaskList() {
        Context context = getContext();
        // Only a GroupConversationActivity context can show the task page; in any other host the
        // tap does nothing.
        if (context instanceof GroupConversationActivity) {
            ((GroupConversationActivity) context).showTaskPage();
        }
    }

    @Override
    public void onItemLongClick(View view, TIMAddGroupTaskMessageBean bean) {

    }

    public static class ViewHolder {
        public TextView tv_msg_content;
        public NotScrollListView lv_task_video;
        public LinearLayout ll_parent_bg;

        public ViewHolder(View rootView) {
            tv_msg_content = rootView.findViewById(R.id.tv_msg_content);
            lv_task_video = rootView.findViewById(R.id.lv_task_video);
            ll_parent_bg = rootView.findViewById(R.id.ll_parent_bg);
        }

    }
}
