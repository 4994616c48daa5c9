/*
 * Shows a music review notice with its content, title and date. A tap opens the music page for its
 * musicId; long presses do nothing.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.txIM.message.TIMMusicAuditApproveMessageBean;
import com.melnelix.z92waiyu.utils.DateUtil;

public class TIMAddMusicAuditApproveMessageHolder extends BaseTIMMessageHolder<TIMMusicAuditApproveMessageBean> {
    public TIMAddMusicAuditApproveMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493550;
    }

    @Override
    public void bindView(TIMMusicAuditApproveMessageBean messageInfo, int position) {
        ViewHolder holder=new ViewHolder(itemView);
        holder.tv_content.setText(messageInfo.getContent());
        holder.tv_title.setText(messageInfo.getTitle());
        // The date pattern stops at the day number and String.format appends the day character,
        // which gives year, month and day, each followed by its Chinese unit character.
        holder.tv_time.setText(String.format("%s日", DateUtil.longToString(messageInfo.getCreateTime(), "yyyy年MM月dd")));
    }

    @Override
    public void onItemClick(View view, TIMMusicAuditApproveMessageBean bean) {
        // musicId is passed to createIntentForMusic as given.
        String musicId=bean.getMusicId();
        getContext().startActivity(MusicMainActivity.createIntentForMusic(getContext(),musicId));
    }

    @Override
    public void onItemLongClick(View view, TIMMusicAuditApproveMessageBean bean) {

    }

    public static class ViewHolder{
        public TextView tv_content, tv_time, tv_title;

        public ViewHolder(View rootView) {
            tv_content = rootView.findViewById(R.id.tv_content);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_title = rootView.findViewById(R.id.tv_title);
        }
    }
}
