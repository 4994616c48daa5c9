/*
 * Shows a comment or praise notification about a piece of content. bindView fills in the optional
 * comment text and uses informType to pick the icon, label and preview card. It then sets the
 * sender's name, avatar, level badge, gender icon and time, and makes the avatar open the sender's
 * home page. setContentData switches between the music card and the card shared by dub and
 * dynamic. A tap on the row opens the related content by informType and id.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.dynamic.activity.DynamicDetailActivity;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMAddCommentOrPraiseMessageBean;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.Date;

public class TIMAddCommentOrPraiseMessageItemHolder extends BaseTIMMessageHolder<TIMAddCommentOrPraiseMessageBean> {

    public TIMAddCommentOrPraiseMessageItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493549;
    }

    @Override
    public void bindView(TIMAddCommentOrPraiseMessageBean messageInfo, int position) {
        ViewHolder holder = new ViewHolder(itemView);
//      评论内容
        if (TextUtils.isEmpty(messageInfo.getContent())) {
            // Empty or null content hides the comment line, so rows without text leave no blank
            // line.
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setText(messageInfo.getContent());
            holder.tv_content.setVisibility(View.VISIBLE);
        }

//      数据类型
        String informType=messageInfo.getInformType()==null?"":messageInfo.getInformType();
        // informType was mapped from null to the empty string above, because a switch on a null
        // String throws NullPointerException; the empty string falls to default.
        switch (informType){
            case "music":
                // music shows the music card; dub and dynamic share the other card and differ only
                // in icon and label.
                holder.iv_type_icon.setImageResource(2131558652);
                holder.tv_type_text.setText("遇见音乐");
                setContentData(true,messageInfo,holder);
                break;
            case "dub":
                holder.iv_type_icon.setImageResource(2131558548);
                holder.tv_type_text.setText("外语配音");
                setContentData(false,messageInfo,holder);
                break;
            case "dynamic":
                holder.iv_type_icon.setImageResource(2131558571);
                holder.tv_type_text.setText("图文动态");
                setContentData(false,messageInfo,holder);
                break;
            default:
                // Any other type clears the icon and label and hides both cards, so a reused row
                // keeps no card from an earlier bind.
                holder.iv_type_icon.setImageDrawable(null);
                holder.tv_type_text.setText("");
                holder.ll_dub.setVisibility(View.GONE);
                holder.fl_yujian.setVisibility(View.GONE);
                break;
        }
        holder.tv_type.setText(messageInfo.getInformIden());

//      发起用户信息
        holder.tv_user_name.setText(messageInfo.getFromUserName());

        // The avatar and level icon paths are each appended to the fixed host prefix.
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_head_pic, "https://media.example" + messageInfo.getFromHeadPicture(), true);

        GlobalUtil.imageLoadNoLoadingPic(holder.iv_level, "https://media.example" +  messageInfo.getLevelIcon(), true);

        // A null sex counts as 1, so only a non-null value other than 1 gets the second icon at
        // the right of the name.
        String sex=messageInfo.getFromUserSex()==null?"1":messageInfo.getFromUserSex();
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder.tv_user_name, 2131558738);
        } else {
            GeneralUtils.drawableRight(holder.tv_user_name, 2131558736);
        }
        // A null createTime shows the current time; any other value is read as a millisecond
        // timestamp.
        Date date=messageInfo.getCreateTime()==null?new Date():new Date(messageInfo.getCreateTime());
        holder.tv_time.setText(DateUtil.format(date));

//      点击头像
        holder.fl_head.setOnClickListener(view -> {
            // Both contexts used here come from itemView; the intent takes the sender's id first
            // and the current user's id second.
            getContext().startActivity(OtherPeopleHomePageActivity
                    .buildIntent(holder.rootView.getContext(), messageInfo.getFromUserId(), SettingUtil.getUserId()));
        });
    }

    //设置内容页数据
    private void setContentData(boolean isMusic, TIMAddCommentOrPraiseMessageBean messageInfo, ViewHolder holder){
        // Each branch sets the visibility of both cards because rows are reused; the music branch
        // returns early, so the dub/dynamic setup below is skipped.
        if (isMusic){
            holder.ll_dub.setVisibility(View.GONE);
            holder.fl_yujian.setVisibility(View.VISIBLE);
            // The music card uses the circular iv_music_photo and tv_title; the other card uses
            // tv_informTitle and the rounded iv_photo.
            GlobalUtil.imageLoadNoLoadingPic(holder.iv_music_photo, "https://media.example" +  messageInfo.getImageUrl(), true);
            holder.tv_title.setText(messageInfo.getInformTitle());
            return;
        }

        holder.fl_yujian.setVisibility(View.GONE);
        holder.ll_dub.setVisibility(View.VISIBLE);
        holder.tv_informTitle.setText(messageInfo.getInformTitle());
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_photo, "https://media.example" +  messageInfo.getImageUrl(), true);

    }

    @Override
    public void onItemClick(View view, TIMAddCommentOrPraiseMessageBean bean) {
        String id=bean.getId();
        // Without an id there is nothing to open, so the tap is ignored.
        if (TextUtils.isEmpty(id)) return;
        // Uses the same null-to-empty mapping as bindView; an unknown type matches no case and the
        // tap does nothing.
        String informType=bean.getInformType()==null?"":bean.getInformType();
        Context context=view.getContext();
        switch (informType){
            case "music":
                context.startActivity(MusicMainActivity.createIntentForMusic(context,id));
                break;
            case "dub":
                context.startActivity(UserDubVideoDetailActivity.createPushIntent(context, id, false));
                break;
            case "dynamic":
                // Only dynamic ids are converted to int, so a dynamic id must be numeric;
                // otherwise Integer.parseInt throws NumberFormatException.
                int dynamicId=Integer.parseInt(id);
                context.startActivity(DynamicDetailActivity.createIntent(context,dynamicId,"1"));
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, TIMAddCommentOrPraiseMessageBean bean) {

    }

    /**
     * Holds the views found in itemView by id; findViewById returns null for an id that the
     * inflated layout does not contain.
     */
    public static class ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_head_pic;
        public ImageView iv_level;
        public FrameLayout fl_head;
        public TextView tv_user_name, tv_time, tv_type;
        public RelativeLayout rl_user;
        public TextView tv_content, tv_informTitle, tv_title, tv_music_author, tv_type_text;
        public ImageView iv_type_icon;
        public SelectableRoundedImageView iv_photo;
        public LinearLayout ll_dub;
        public FrameLayout fl_yujian;
        public CircleImageView iv_music_photo;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            fl_head = rootView.findViewById(R.id.fl_head);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_type = rootView.findViewById(R.id.tv_type);
            rl_user = rootView.findViewById(R.id.rl_user);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_content = rootView.findViewById(R.id.tv_content);
            tv_informTitle = rootView.findViewById(R.id.tv_informTitle);
            iv_photo = rootView.findViewById(R.id.iv_photo);
            iv_type_icon = rootView.findViewById(R.id.iv_type_icon);
            tv_type_text = rootView.findViewById(R.id.tv_type_text);
            ll_dub = rootView.findViewById(R.id.ll_dub);
            fl_yujian = rootView.findViewById(R.id.fl_yujian);
            tv_title = rootView.findViewById(R.id.tv_title);
            tv_music_author = rootView.findViewById(R.id.tv_music_author);
            iv_music_photo = rootView.findViewById(R.id.iv_music_photo);
        }


    }
}
