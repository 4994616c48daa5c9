/*
 * Binds dubbing leaderboard entries and can place one externally supplied ad view at a chosen
 * position. getItemViewType marks adPosition as type 502 and every other row as 501.
 * onCreateBaseViewHolder turns 501 into a ViewHolder on item_rank_dub_list and 502 into an
 * AdViewHolder wrapping adView. onBindBaseViewHolder fills only ViewHolder rows, reads the rank
 * from each entry rather than from its position, and wires the portrait and card clicks to helpers
 * that resolve the entry when tapped. adView must be set before the row at adPosition is created.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;

/**
 * @descriptionMain: 配音排行
 */
public class DubRankRcvAdapter3 extends RcvBaseAdapter<DubRankEntry> {
    //广告位置
    public View adView;
    /**
     * -1 matches no adapter position, so by default no ad row appears.
     */
    public int adPosition = -1;

    public DubRankRcvAdapter3(Context context, List<DubRankEntry> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        // Ad rows are skipped here, because their content is the supplied adView itself.
        if (baseViewHolder instanceof ViewHolder) {

            ViewHolder holder = (ViewHolder) baseViewHolder;
            DubRankEntry item = getItemData(position);
            // Null fields are replaced with empty strings and a null sex with "1" before any view
            // is touched.
            String userName = item.getUserName() == null ? "" : item.getUserName();
            String signature = item.getSignature() == null ? "" : item.getSignature();
            String headPicture = item.getHeadPicture() == null ? "" : item.getHeadPicture();
            String levelIcon = item.getLevelIcon() == null ? "" : item.getLevelIcon();
            String coverPath = item.getCoverPath() == null ? "" : item.getCoverPath();
            String videoName = item.getVideoName() == null ? "" : item.getVideoName();
            String remark = item.getRemark() == null ? "" : item.getRemark();
            String faceSurround = item.getFaceSurround() == null ? "" : item.getFaceSurround();
            String sex = item.getSex() == null ? "1" : item.getSex();
            int praiseCount = item.getPraiseCount();
            int commentCount = item.getCommentCount();

            //卡片高度设置
            View cover = holder.getView(R.id.cardview_cover);
            // Sizing example: if dip2px yields 63 for 21 dp on a 1080 px screen, width is 540.0.
            // The cover height is (540 - 63) / 1.8 = 265, and the content width is (1080 - 126) /
            // 2 = 477.
            int dp = DensityUtil.dip2px(cover.getContext(), 21f);
            float width = (float) ScreenUtils.getScreenWidth() / 2;
            int height = (int) ((width - dp) / 1.8);
            int contentWidth = ((ScreenUtils.getScreenWidth()) - dp * 2) / 2;
            LayoutUtils.setLayoutHeight(cover, height);
            LayoutUtils.setLayoutWidth(holder.getView(R.id.ll_rank_content), contentWidth);

            if (sex.equals("1")) {
                GeneralUtils.drawableRight(holder.getView(R.id.tv_username), R.mipmap.icon_male);
            } else {
                GeneralUtils.drawableRight(holder.getView(R.id.tv_username), R.mipmap.icon_woman);
            }
            // The rank shown is the entry's own ranking value, so an ad row in the list does not
            // shift the numbers. Ranks 1 to 3 get the top-three badge backgrounds below.
            int ranking = item.getRanking();
            holder
                    .setText(R.id.tv_username, userName)
                    .setText(R.id.tv_comment_count, TextUtil.intFormatFloat(commentCount))
                    .setText(R.id.tv_praise_count, TextUtil.intFormatFloat(praiseCount))
                    .setText(R.id.tv_video_name, videoName)
                    .setText(R.id.tv_ranking, String.valueOf(ranking))
                    .setText(R.id.tv_signature, signature);

            if (TextUtils.isEmpty(remark)) {
                holder.setVisible(R.id.tv_remark, false);
            } else {
                holder.setText(R.id.tv_remark, remark)
                        .setVisible(R.id.tv_remark, true);
            }
            // A non-empty score reveals fl_avatar with the score and commenter avatar; otherwise
            // the frame is hidden so recycled rows are reset.
            if (!TextUtils.isEmpty(item.getScore())) {
                holder.setText(R.id.tv_highe_score, item.getScore());
                String avatar = item.getCommentHeadPicture() == null ? "" : item.getCommentHeadPicture();
                GlobalUtil.imageLoadRoundPic(holder.getView(R.id.piv_user_avatar), "https://media.dubbing.example" + avatar);
                holder.setVisible(R.id.fl_avatar, true);
            } else {
                holder.setVisible(R.id.fl_avatar, false);
            }

            if (ranking == 1) {
                holder.setBackgroundRes(R.id.tv_ranking, R.drawable.iv_ranking_one_bg);
            } else if (ranking == 2) {
                holder.setBackgroundRes(R.id.tv_ranking, R.drawable.iv_ranking_two_bg);
            } else if (ranking == 3) {
                holder.setBackgroundRes(R.id.tv_ranking, R.drawable.iv_ranking_three_bg);
            } else {
                holder.setBackgroundRes(R.id.tv_ranking, R.drawable.iv_ranking_bg);
            }
            //background
            GlobalUtil.imageLoad(holder.getView(R.id.siv_cover), "https://media.dubbing.example" + coverPath);

            // The null check covers the case where getView finds no portrait view, and then the
            // pendant image load is skipped.
            PortraitPendantImageView basePortraitPendantImageView = holder.getView(R.id.ppiv_portrait);
            if (basePortraitPendantImageView != null) {
                //头像设置
                basePortraitPendantImageView.loadAllImagesNoScheme(headPicture, levelIcon,
                        faceSurround);
            }
            //点击头像
            holder.setOnClickListener(R.id.ppiv_portrait, view -> openAuthorHomePage(baseViewHolder, view));
            holder.rootView.setOnClickListener(view -> openDubDetail(baseViewHolder, view));

        }

    }

    /**
     * Reads the entry at the holder's adapter position when tapped and opens its dub detail
     * screen, passing the dub id as a string.
     */
    private void openDubDetail(BaseViewHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();
        DubRankEntry dubRankEntry = getDataForPosition(adapterPosition);
        String dubId = String.valueOf(dubRankEntry.getDubId());
        getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
    }

    /**
     * Opens the home page of the entry's author at the holder's current position, passing its
     * creator id and the id from SettingUtil.getUserId.
     */
    private void openAuthorHomePage(BaseViewHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();
        DubRankEntry dubRankEntry = getDataForPosition(adapterPosition);
        String createId = String.valueOf(dubRankEntry.getCreateId());
        getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), createId, SettingUtil.getUserId()));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // 501 and 502 are the two codes returned by getItemViewType; any other view type gives a
        // null holder.
        switch (i) {
            case 501:
                viewHolder = new ViewHolder(viewGroup, R.layout.item_rank_dub_list);
                break;
            case 502:
                viewHolder = new AdViewHolder(adView);
                break;
            default:
                viewHolder = null;
        }
        return (BaseViewHolder) viewHolder;
    }

    //如果是广告位置解析布局
    @Override
    public int getItemViewType(int position) {
        if (position == adPosition) {
            return 502;
        } else {
            return 501;
        }
    }

    /**
     * Wraps the supplied ad view as it is; no child lookup is done because nothing is bound into
     * it.
     */
    public static class AdViewHolder extends BaseViewHolder {

        public AdViewHolder(View inflate) {
            super(inflate);
        }

        @Override
        public void onInitializeView(View view) {

        }
    }

    /**
     * Keeps only the root view for the card click; child views are fetched by id through the base
     * holder during binding.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public ViewHolder(ViewGroup viewGroup, int i) {
            super(viewGroup, i);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;

        }
    }
}
