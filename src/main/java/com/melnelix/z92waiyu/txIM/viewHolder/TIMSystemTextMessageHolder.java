/*
 * Shows system notice messages and turns taps into navigation, keyed by a type string on each
 * message. bindView prints the content as plain text when the type is empty or "no-ops". Any other
 * type gets a suffix appended and coloured as a link. onItemClick maps known type strings to
 * screens. For the dub, competition and video detail types it reads getIden() as the target id and
 * returns without action when that id is empty. A long press does nothing for these notices.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionMainActivity;
import com.melnelix.z92waiyu.personalCenter.activity.CouponActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyPortraitPendantActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.txIM.message.TIMSystemTextMessageBean;

public class TIMSystemTextMessageHolder extends BaseTIMMessageHolder<TIMSystemTextMessageBean> {

    public static class ViewHolder{
        public TextView tv_content;
        public ViewHolder(View rootView){
            this.tv_content = rootView.findViewById(R.id.message_content_tv);
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tim_lable_item_notice_message_layout;
    }

    public TIMSystemTextMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMSystemTextMessageBean data, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        // With an empty type the content is shown as plain text and no link suffix is added.
        String type = data.getType();
        if (TextUtils.isEmpty(type)) {
            holder.tv_content.setText(data.getContent());
            return;
        }
        // "no-ops" must match exactly. Any other non-empty type, even one with no case in
        // onItemClick, gets the link-styled suffix.
        if ("no-ops".equals(type)) {
            holder.tv_content.setText(data.getContent());
        } else {
            // The suffix begins with a space, so the coloured span starts one past the content's
            // length to skip it.
            String tips = data.getContent() + " 立即查看";
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0984f8"));
            // For example, content "Hi" (length 2) gives "Hi 立即查看" of length 7. The span covers
            // indices 3 to 7, which is just the four suffix characters. EXCLUSIVE_EXCLUSIVE keeps
            // the colour from spreading to text inserted at either edge.
            builder.setSpan(foregroundColorSpan, data.getContent().length() + 1, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_content.setText(builder);
        }
    }


    @Override
    public void onItemClick(View view, TIMSystemTextMessageBean messageBean) {
        String type = messageBean.getType();
        Context context = view.getContext();
        // Messages with a null or empty type are not navigable, matching their plain-text display.
        if (TextUtils.isEmpty(type)){
            return;
        }
        // Matching uses String.equals, so types must match exactly and in case. Note that
        // "level_rule" uses an underscore where the other keys use hyphens.
        switch (type){
            case "dub-info":
                // The three detail types carry their target id in getIden(). An empty id returns
                // silently instead of opening a screen without a target.
                String dubId = messageBean.getIden();
                if (TextUtils.isEmpty(dubId)){
                    return;
                }
                context.startActivity(UserDubVideoDetailActivity.createIntent(context, dubId));
                break;
            case "user-face-surround":
                // 头像挂件
                MyPortraitPendantActivity.start(context);
                break;
            case "competition-detail":
                String competitionId = messageBean.getIden();
                if (TextUtils.isEmpty(competitionId)){
                    return;
                }
                DubCompetitionDetailActivity.start(context, competitionId);
                break;
            case "expert-audit-list":
                // 专家推荐申请记录
                UserDubRecommendActivity.start(context, 1);
                break;
            case "integral-account":
                // 我的积分
                MyIntegralActivity.start(context);
                break;
            case "level_rule":
                // 等级规则
                context.startActivity(HowToUpLevelActivity.createIntent(context));
                break;
            case "card-list":
                // 卡券列表
                context.startActivity(CouponActivity.createIntent(context));
                break;
            case "competition-list":
                // 配音赛事列表
                DubCompetitionMainActivity.startAtPosition(context, 1);
                break;
            case "hot-dub-audit-list":
                // 热门推荐申请记录
                UserDubRecommendActivity.start(context, 0);
                break;
            case "vshow-index":
                // 视频展示主页面
                context.startActivity(IndexActivity.newIntent(context.getApplicationContext(), "DUB_FRAGMENT", false));
                break;
            case "vshow-video":
                // 视频展示详情页
                String videoId = messageBean.getIden();
                if (TextUtils.isEmpty(videoId)){
                    return;
                }
                context.startActivity(VideoDetailActivity.newIntent(context, videoId));
                break;
            case "user-course":
                // 用户课程
                context.startActivity(new Intent(context, MyCourseActivity.class));
                break;
            // Types with no case, including ones shown with the link suffix, do nothing on tap.
            default:
                break;
        }
    }

    /**
     * Unlike the share-card holders, system notices get no long-press action and never call
     * TIMMessageLongClickListener2.
     */
    @Override
    public void onItemLongClick(View view, TIMSystemTextMessageBean messageBean) {
        // nothing
    }
}
