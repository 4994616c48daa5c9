/*
 * Binds a chat message that shares a finished dubbing work, using the same card layout as
 * TIMShareDubJoinMessageHolder. bindView sets the sender-based backgrounds, the caption 配音作品- plus
 * the work's name, the cover loaded from the media base URL, a title of the form <user>的配音作品 and a
 * type icon. A tap opens UserDubVideoDetailActivity through createPushIntent with the dub id. A
 * long press passes the message and its position to TIMSendMessageUtils.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMShareDubMessageBean;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

public class TIMShareDubViewHolder extends BaseTIMMessageHolder<TIMShareDubMessageBean> {
    public TIMShareDubViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // Shared layout resource; the ids looked up in the nested ViewHolder must exist in it.
        return 2131493573;
    }

    @Override
    public void bindView(TIMShareDubMessageBean message, int position) {
        // Lookups and the width adjustment run again on every bind because a new holder is built
        // each time.
        ViewHolder holder = new ViewHolder(itemView);
        // Uses the same background pair as the join holder, so the two card types look alike apart
        // from their text and icon.
        if (message.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(2131231035);
            holder.ll_content_bg.setBackgroundResource(2131231029);
        } else {
            holder.fl_message_bg.setBackgroundResource(2131231041);
            holder.ll_content_bg.setBackgroundResource(2131231016);
        }

        // For example, dub name "Frozen" gives the caption "配音作品-Frozen"; a null name would show
        // as "配音作品-null" through string concatenation.
        String dubName = "配音作品-" + message.getDubName();
        holder.tv_content.setText(dubName);

        GlobalUtil.imageLoad(holder.iv_photo, "https://media.dubbing.example" + message.getDubPhoto());
        holder.tv_title.setText(String.format("%s的配音作品", message.getUserName()));
        // The type icon differs from the join holder's, and it is the only visual mark that tells
        // the two card kinds apart.
        holder.iv_type.setImageResource(2131558557);
    }

    @Override
    public void onItemClick(View itemView, TIMShareDubMessageBean message) {
        Context context = itemView.getContext();
        // The activity is started from the item view's context, and the dub id is the only data
        // passed from the message.
        context.startActivity(UserDubVideoDetailActivity.createPushIntent(context, message.getDubId(), false));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareDubMessageBean message) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(itemView.getContext(), message, getDataPosition());
    }


    /**
     * Repeats TIMShareDubJoinMessageHolder.ViewHolder field for field; both must change together
     * if the shared layout changes.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_content;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_type;
        public TextView tv_title;
        public FrameLayout fl_message_bg;
        public FrameLayout fl_photo;
        public LinearLayout ll_content_bg;
        public ImageView iv_play;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_content = rootView.findViewById(R.id.tv_content);
            this.iv_photo = rootView.findViewById(R.id.iv_photo);
            this.iv_type = rootView.findViewById(R.id.iv_type);
            this.tv_title = rootView.findViewById(R.id.tv_title);
            this.fl_message_bg = rootView.findViewById(R.id.fl_message_bg);
            this.fl_photo = rootView.findViewById(R.id.fl_photo);
            this.ll_content_bg = rootView.findViewById(R.id.ll_content_bg);
            this.iv_play = rootView.findViewById(R.id.iv_play);
            // Like the join card, the outer frame is scaled by the factor 0.7 through LayoutUtils.
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }
    }
}
