/*
 * Renders a joint-dub (合配) invitation or progress notice whose wording and buttons are chosen by
 * message type. bindView first resets the preview button to hidden with no listener and the
 * secondary text to visible. Each of types 0 to 3 then overrides only what it needs. The check
 * button and a tap on the item both open the joint-dub detail screen for the sponsor id, passing
 * whether joinType differs from 1. Both button widths are recomputed from the screen width on
 * every bind.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMDubJoinNotifyMessageBean;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

/**
 * 合配通知与邀请
 *
 */
public class TIMDubJoinNotifyMessageHolder extends BaseTIMMessageHolder<TIMDubJoinNotifyMessageBean> {
    public TIMDubJoinNotifyMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 2131493534;
    }

    @Override
    public void onItemClick(View view, TIMDubJoinNotifyMessageBean message) {
        String sponsorId = message.getSponsorId();
        int joinType = message.getJoinType();
        // The flag is true for every joinType except 1: joinType 0 or 2 gives true, and 1 gives
        // false.
        UserDubCombinDetailActivity.start(getContext(),sponsorId,joinType != 1);

    }

    @Override
    public void onItemLongClick(View view, TIMDubJoinNotifyMessageBean message) {

    }

    @Override
    public void bindView(TIMDubJoinNotifyMessageBean message, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        Context context = getContext();
        int messageType = message.getMessageType();

        holder.tv_title.setText(message.getTitle());
        holder.tv_video_name.setText("《" + message.getVideoName() + "》");
        holder.tv_time.setText(DateUtil.longToString(message.getCurrentTime(), "yyyy年MM月dd日"));
        // This reset has to come before the type switch. Only type 2 shows the preview button and
        // attaches a listener, and only type 3 hides the secondary text. Without the reset, those
        // states would carry over from a previous bind of the same view.
        holder.tv_preview.setVisibility(View.GONE);
        holder.tv_preview.setOnClickListener(null);
        holder.tv_say_content.setVisibility(View.VISIBLE);
        // Stays empty for any type outside 0 to 3, which leaves the main text blank.
        String content = "";
        // Types 0 and 1 fall back to fixed placeholder names when the sender name or role name is
        // empty. They show the role's sex as 男 only for value 1 and as 女 for anything else. Type 0
        // puts the inviter's remark below; type 1 puts a fixed prompt to preview.
        if(messageType == 0){
            String fromUserName = "用户昵称";
            if(!TextUtils.isEmpty(message.getFromUserName())){
                fromUserName = message.getFromUserName();
            }
            String ruleName = "角色名称";
            if(!TextUtils.isEmpty(message.getRuleName())){
                ruleName = message.getRuleName();
            }
            String ruleSex = message.getRuleSex() == 1? "男" : "女";

            content = fromUserName +"邀请您来配“"+ruleName+" ("+ ruleSex +") ”";
            holder.tv_say_content.setText(message.getRemark());
        }else if(messageType == 1){
            String fromUserName = "用户昵称";
            if(!TextUtils.isEmpty(message.getFromUserName())){
                fromUserName = message.getFromUserName();
            }
            String ruleName = "角色名称";
            if(!TextUtils.isEmpty(message.getRuleName())){
                ruleName = message.getRuleName();
            }
            String ruleSex = message.getRuleSex() == 1? "男" : "女";

            content = fromUserName +"完成了合配角色“"+ruleName+" ("+ ruleSex +") ”";
            holder.tv_say_content.setText("请点击查看按钮预览生成作品");
        }else if(messageType == 2){
            holder.tv_say_content.setText("请尽快生成作品，发起用户关闭此合配后将不能进行生成作品操作");
            holder.tv_preview.setVisibility(View.VISIBLE);

            // The path and name are captured from this message. Each click builds a new preview
            // window, hides its button row, prepares the player and starts it with the tapped
            // view.
            String videoPath = message.getVideoPath();
            String videoName = message.getVideoName();
            holder.tv_preview.setOnClickListener(v->{
                VideoPreviewView videoPreviewView = new VideoPreviewView(v.getContext(),videoPath,videoName);
                videoPreviewView.setBtnViewVisibility(View.GONE);
                videoPreviewView.initPlayView();
                videoPreviewView.startPreview(v);
            });
            content = "全部人都完成了各自的角色，快合成去炫耀吧";
        }else if(messageType == 3){
            content = message.getMessageContent();
            holder.tv_say_content.setVisibility(View.GONE);
        }

        holder.tv_content.setText(content);

        // 布局控制
        int screenWidth = DensityUtil.getScreenWidth();
        //按钮粗长
        int btnWeight = 57;
        //内容间距
        int contextWeight = 28;
        // Two buttons share the row, each getting half of what remains after subtracting 28dp and
        // 57dp from the screen width. For example, at 1080px where 28dp is 84px and 57dp is 171px,
        // each button gets (1080-84-171)/2 = 412px.
        int btnWidth = (screenWidth - DensityUtil.dip2px(context, contextWeight) - DensityUtil.dip2px(context, btnWeight)) / 2;

        LayoutUtils.setLayoutWidth(holder.tv_check, btnWidth);
        LayoutUtils.setLayoutWidth(holder.tv_preview, btnWidth);

        String sponsorId = message.getSponsorId();
        int joinType = message.getJoinType();
        holder.tv_check.setOnClickListener(v-> UserDubCombinDetailActivity.start(getContext(),sponsorId,joinType != 1));
    }

    static public class ViewHolder {

        public TextView tv_title;
        public TextView tv_preview;
        public TextView tv_check;
        public TextView tv_time;
        public TextView tv_video_name;
        public TextView tv_content;
        public TextView tv_say_content;
        public LinearLayout ll_content;


        public ViewHolder(View itemView) {
            this.tv_title = itemView.findViewById(R.id.tv_title);
            this.tv_preview = itemView.findViewById(R.id.tv_preview);
            this.tv_check = itemView.findViewById(R.id.tv_check);
            this.tv_time = itemView.findViewById(R.id.tv_time);
            this.tv_video_name = itemView.findViewById(R.id.tv_video_name);
            this.tv_content = itemView.findViewById(R.id.tv_content);
            this.tv_say_content = itemView.findViewById(R.id.tv_say_content);
            ll_content = itemView.findViewById(R.id.ll_content);

        }
    }
}
