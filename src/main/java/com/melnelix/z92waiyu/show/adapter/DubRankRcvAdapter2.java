/*
 * Binds dubbing leaderboard entries through the BaseQuickAdapter convert callback, fetching each
 * child view by id through the helper rather than caching views in a holder class. Each bind
 * resizes the cover and content area from the screen width and fills the text and counts. It also
 * shows an optional score with the commenter's avatar, sets the rank badge and loads the author
 * portrait with its level icon and surround frame. The constructor passes 0 as the layout id to
 * the super constructor, and no click handlers are set here.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.model.DubRankEntry;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

/**
 * @descriptionMain: 配音排行
 */
public class DubRankRcvAdapter2 extends BaseQuickAdapter<DubRankEntry, BaseViewHolder> {

    protected DubRankRcvAdapter2() {
        super(0, null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, DubRankEntry item) {

        // Null fields become empty strings and a null sex becomes "1", so the text setters and URL
        // concatenations below get a string.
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
        View cover = helper.getView(R.id.cardview_cover);
        // The sizing matches the holder-based adapter, but width is a float. With 63 px for 21 dp
        // on a 1081 px screen, width is 540.5 and the cover height is (540.5 - 63) / 1.8 = 265
        // after truncation.
        int dp = DensityUtil.dip2px(cover.getContext(), 21f);
        float width = (float) ScreenUtils.getScreenWidth() / 2;
        int height = (int) ((width - dp) / 1.8);
        int contentWidth = ((ScreenUtils.getScreenWidth()) - dp * 2) / 2;
        LayoutUtils.setLayoutHeight(cover, height);
        LayoutUtils.setLayoutWidth(helper.getView(R.id.ll_rank_content), contentWidth);

        // Only "1" selects the male icon; every other value gets the female icon.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(helper.getView(R.id.tv_username), R.mipmap.icon_male);
        } else {
            GeneralUtils.drawableRight(helper.getView(R.id.tv_username), R.mipmap.icon_woman);
        }
        // convert gets no position, so the rank is found by looking the item up in the adapter
        // data. Badges therefore follow list order, and indexes 0 to 2 get the top-three
        // backgrounds.
        int currentPosition = getItemPosition(item);
        helper
                .setText(R.id.tv_username, userName)
                .setText(R.id.tv_comment_count, TextUtil.intFormatFloat(commentCount))
                .setText(R.id.tv_praise_count, TextUtil.intFormatFloat(praiseCount))
                .setText(R.id.tv_video_name, videoName)
                .setText(R.id.tv_ranking, String.valueOf(currentPosition + 1))
                .setText(R.id.tv_signature, signature);

        // Both branches set visibility, so a recycled row never keeps an earlier row's remark
        // state.
        if (TextUtils.isEmpty(remark)) {
            helper.setVisible(R.id.tv_remark, false);
        } else {
            helper.setText(R.id.tv_remark, remark)
                    .setVisible(R.id.tv_remark, true);
        }
        // A non-empty score shows the score text and the commenter avatar inside fl_avatar.
        // Otherwise the whole avatar frame is hidden, so recycled rows do not keep an earlier
        // score.
        if (!TextUtils.isEmpty(item.getScore())) {
            helper.setText(R.id.tv_highe_score, item.getScore());
            String avatar = item.getCommentHeadPicture() == null ? "" : item.getCommentHeadPicture();
            GlobalUtil.imageLoadRoundPic(helper.getView(R.id.piv_user_avatar), "https://media.dubbing.example" + avatar);
            helper.setVisible(R.id.fl_avatar, true);
        } else {
            helper.setVisible(R.id.fl_avatar, false);
        }

        if (currentPosition == 0) {
            helper.setBackgroundResource(R.id.tv_ranking, R.drawable.iv_ranking_one_bg);
        } else if (currentPosition == 1) {
            helper.setBackgroundResource(R.id.tv_ranking, R.drawable.iv_ranking_two_bg);
        } else if (currentPosition == 2) {
            helper.setBackgroundResource(R.id.tv_ranking, R.drawable.iv_ranking_three_bg);
        } else {
            helper.setBackgroundResource(R.id.tv_ranking, R.drawable.iv_ranking_bg);
        }

        //background
        GlobalUtil.imageLoad(helper.getView(R.id.siv_cover), "https://media.dubbing.example" + coverPath);

        // getViewOrNull returns null when the layout has no portrait view, and then the portrait
        // load is skipped.
        PortraitPendantImageView basePortraitPendantImageView = helper.getViewOrNull(R.id.ppiv_portrait);
        if (basePortraitPendantImageView != null) {
            //头像设置
            basePortraitPendantImageView.loadAllImagesNoScheme(headPicture, levelIcon,
                    faceSurround);
        }
    }
}
