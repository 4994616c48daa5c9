/*
 * Binds dubbing leaderboard entries to cards built from item_rank_dub_list, showing the author,
 * the video, its counts and a rank badge. onCreateBaseViewHolder builds a ContentViewHolder, whose
 * onInitializeView looks up each child view once and sizes the cover and content area from the
 * screen width. onBindBaseViewHolder then fills those views from mData at each position. The rank
 * comes from the adapter position, so the list order is taken as the ranking order. The author
 * frame opens the author's home page, and the rest of the card opens the dub detail screen.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.show.model.DubRankEntry;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

/**
 * @description Main: 配音排行适配器
 */
public class DubRankRcvAdapter extends RcvBaseAdapter<DubRankEntry> {


    protected DubRankRcvAdapter() {
        super(null);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        // The cast relies on every holder coming from onCreateBaseViewHolder, which only builds
        // ContentViewHolder.
        ContentViewHolder holder = (ContentViewHolder) baseViewHolder;
        DubRankEntry dubRankEntry = mData.get(position);
        // Null text fields become empty strings, so setText and the image URL concatenations below
        // get a string; a null sex falls back to "1".
        String userName = dubRankEntry.getUserName() == null ? "" : dubRankEntry.getUserName();
        String signature = dubRankEntry.getSignature() == null ? "" : dubRankEntry.getSignature();
        String headPicture = dubRankEntry.getHeadPicture() == null ? "" : dubRankEntry.getHeadPicture();
        String levelIcon = dubRankEntry.getLevelIcon() == null ? "" : dubRankEntry.getLevelIcon();
        String coverPath = dubRankEntry.getCoverPath() == null ? "" : dubRankEntry.getCoverPath();
        String videoName = dubRankEntry.getVideoName() == null ? "" : dubRankEntry.getVideoName();
        String remark = dubRankEntry.getRemark() == null ? "" : dubRankEntry.getRemark();
        String sex = dubRankEntry.getSex() == null ? "1" : dubRankEntry.getSex();

        int praiseCount = dubRankEntry.getPraiseCount();
        int commentCount = dubRankEntry.getCommentCount();
        int createId = dubRankEntry.getCreateId();
        int dubId = dubRankEntry.getDubId();
        // Only the exact value "1" shows the male icon; any other sex value shows the female one.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder.tv_username, R.mipmap.icon_male);
        } else {
            GeneralUtils.drawableRight(holder.tv_username, R.mipmap.icon_woman);
        }
        holder.tv_username.setText(userName);
        holder.tv_signature.setText(signature);
        holder.tv_comment_count.setText(TextUtil.intFormatFloat(commentCount));
        holder.tv_praise_count.setText(TextUtil.intFormatFloat(praiseCount));
        holder.tv_video_name.setText(videoName);
        // An empty remark collapses the view with GONE so it takes no space. The else branch must
        // set VISIBLE again, because a recycled holder may still be GONE from an earlier row.
        if (TextUtils.isEmpty(remark)) {
            holder.tv_remark.setVisibility(View.GONE);
        } else {
            holder.tv_remark.setText(remark);
            holder.tv_remark.setVisibility(View.VISIBLE);
        }
        // The rank is position plus one, so position 0 shows 1. Positions 0 to 2 get their own
        // badge backgrounds, and every later row gets the shared one.
        holder.tv_ranking.setText(String.valueOf(position + 1));
        if (position == 0) {
            holder.tv_ranking.setBackgroundResource(R.drawable.iv_ranking_one_bg);
        } else if (position == 1) {
            holder.tv_ranking.setBackgroundResource(R.drawable.iv_ranking_two_bg);
        } else if (position == 2) {
            holder.tv_ranking.setBackgroundResource(R.drawable.iv_ranking_three_bg);
        } else {
            holder.tv_ranking.setBackgroundResource(R.drawable.iv_ranking_bg);
        }
        // Each stored path is appended to the fixed media host prefix; the level icon uses the
        // loader variant without a default image.
        GlobalUtil.imageLoad(holder.siv_rcv_head, "https://media.dubbing.example" + headPicture);
        GlobalUtil.imageLoad(holder.siv_cover, "https://media.dubbing.example" + coverPath);
        GlobalUtil.imageLoadNoDefault(holder.grade_icon, "https://media.dubbing.example" + levelIcon);
        //点击用户头像和用户名字 也查看。他人主页
        holder.fl_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), String.valueOf(createId), SettingUtil.getUserId()));
            }
        });
        //点击卡片内容  查看配音详情
        holder.ll_rank_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), String.valueOf(dubId)));
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ContentViewHolder(viewGroup, R.layout.item_rank_dub_list);
    }

    /**
     * Holds direct references to the card's child views so binding does not repeat findViewById.
     */
    public static class ContentViewHolder extends BaseViewHolder {
        public ImageView grade_icon;
        public CircleImageView siv_rcv_head;
        public SelectableRoundedImageView siv_cover;
        public TextView tv_username;
        public TextView tv_ranking;
        public TextView tv_signature;
        public TextView tv_video_name;
        public TextView tv_remark;
        public TextView tv_praise_count;
        public TextView tv_comment_count;
        public View ll_rank_content;
        public FrameLayout fl_frame;

        public ContentViewHolder(ViewGroup viewGroup, int i) {
            super(viewGroup, i);
        }

        @Override
        public void onInitializeView(View view) {
            // The root view itself is the card-content click target used by onBindBaseViewHolder.
            ll_rank_content = view;
            grade_icon = view.findViewById(R.id.iv_grade_icon);
            siv_rcv_head = view.findViewById(R.id.iv_rcv_head);
            fl_frame = view.findViewById(R.id.fl_frame);
            tv_username = view.findViewById(R.id.tv_username);
            tv_signature = view.findViewById(R.id.tv_signature);
            siv_cover = view.findViewById(R.id.siv_cover);
            tv_ranking = view.findViewById(R.id.tv_ranking);
            tv_video_name = view.findViewById(R.id.tv_video_name);
            tv_remark = view.findViewById(R.id.tv_remark);
            tv_praise_count = view.findViewById(R.id.tv_praise_count);
            tv_comment_count = view.findViewById(R.id.tv_comment_count);
            View cover = view.findViewById(R.id.cardview_cover);
            View contentLy = view.findViewById(R.id.ll_rank_content);
            // Sizing example: if dip2px returns 63 for 21 dp on a 1080 px screen, width is 540.
            // The cover height is (540 - 63) / 1.8 = 265 after truncation, and the content width
            // is (1080 - 126) / 2 = 477. Width uses integer division here, so an odd screen width
            // drops its half pixel.
            int dp = DensityUtil.dip2px(ll_rank_content.getContext(), 21f);
            int width = ScreenUtils.getScreenWidth() / 2;
            int height = (int) ((width - dp) / 1.8);
            int contentWidth = ((ScreenUtils.getScreenWidth()) - dp * 2) / 2;
            LayoutUtils.setLayoutHeight(cover, height);
            LayoutUtils.setLayoutWidth(contentLy, contentWidth);
        }
    }
}
