/*
 * Shows a group task completion message: the content, the sender's name and avatar, and a dub
 * video card with its name set apart by colour and its cover image. The bubble background and text
 * colour depend on whether the current user sent the message. A tap opens the dub video detail
 * page when a dub id exists and shows a toast otherwise.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMAddGroupTaskCompleteMessageBean;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

public class TIMAddGroupTaskCompleteMessageHolder extends BaseTIMMessageHolder<TIMAddGroupTaskCompleteMessageBean> {
    public TIMAddGroupTaskCompleteMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493528;
    }

    @Override
    public void bindView(TIMAddGroupTaskCompleteMessageBean messageInfo, int position) {
        ViewHolder holder = new ViewHolder(itemView);

        // The label is a fixed prefix, a hyphen and the video name; matcherSearchTitle receives a
        // colour, the full label and the video name as the text to match. A null video name
        // appears as null in the label.
        String str = "配音作品-" + messageInfo.getVideoName();
        SpannableString spannableString = TextUtil.matcherSearchTitle(GeneralUtils.getColors(2131100167), str, messageInfo.getVideoName());

        holder.tv_msg_content.setText(messageInfo.getContent());
        holder.tv_nickName.setText(messageInfo.getFromUserName());
        holder.tv_video_name.setText(spannableString);

        // Uses imageLoad rather than imageLoadNoLoadingPic, and both image paths are appended to
        // the fixed host prefix.
        GlobalUtil.imageLoad(holder.iv_head_pic, "https://media.example" + messageInfo.getFromHeadPicture());
        GlobalUtil.imageLoad(holder.iv_video_pic, "https://media.example" + messageInfo.getCoverPath());

        // If the sender is the current user, the bubble gets one background and white text; anyone
        // else gets the other background and black text. The sender id is the receiver of equals,
        // so it must be non-null.
        if (messageInfo.getFromUserId().equals(SettingUtil.getUserId())) {
            holder.ll_parent_bg.setBackgroundResource(2131231007);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(com.just.agentweb.R.color.white));
        } else {
            holder.ll_parent_bg.setBackgroundResource(2131231029);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.black));
        }
    }

    @Override
    public void onItemClick(View view, TIMAddGroupTaskCompleteMessageBean bean) {
        String dubId = bean.getDubId();
        // An empty or null dubId means the work can no longer be found, so the user sees a toast
        // saying so instead of a detail page.
        if (TextUtils.isEmpty(dubId)){
            ToastUtil.show(view.getContext(),"很抱歉，该配音作品已经找不到了~");
        }else {
            // getContext returns the itemView context that the base class stored at bind time.
            getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
        }
    }

    @Override
    public void onItemLongClick(View view, TIMAddGroupTaskCompleteMessageBean bean) {

    }

    public static class ViewHolder {
        public View rootView;
        public CircleImageView iv_head_pic;
        public TextView tv_msg_content, tv_nickName;
        public TextView tv_video_name;
        public SelectableRoundedImageView iv_video_pic;
        public LinearLayout ll_parent_bg;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_msg_content = rootView.findViewById(R.id.tv_msg_content);
            tv_video_name = rootView.findViewById(R.id.tv_video_name);
            iv_video_pic = rootView.findViewById(R.id.iv_video_pic);
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            tv_nickName = rootView.findViewById(R.id.tv_nickName);
            ll_parent_bg = rootView.findViewById(R.id.ll_parent_bg);
        }

    }

}
