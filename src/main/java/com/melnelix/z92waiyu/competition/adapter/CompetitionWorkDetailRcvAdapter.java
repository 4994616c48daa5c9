/*
 * Binds the works of a competition into cards with author, title, publish time, praise or jury
 * score, a cover that plays an inline preview, and a detail button that opens
 * UserDubVideoDetailActivity. Binding also drives paging: a row's "type" field, combined with the
 * registered pageListener, lets the first or last bound row ask the owner to load the neighbouring
 * page by dub id. scoreStatus and pageListener are supplied through setters and read during each
 * bind.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class CompetitionWorkDetailRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * May stay null; in that case binding never issues paging requests.
     */
    public DubButtonClickListener pageListener;
    /**
     * Only the exact string "-1" reveals jury scores; null or any other value shows "未公布".
     */
    public String scoreStatus;

    public CompetitionWorkDetailRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_work_detail);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> contentMap = mData.get(position);
        String author = contentMap.get("userName") == null ? "" : contentMap.get("userName").toString();
        String authorAvatar = contentMap.get("headPicture") == null ? "" : contentMap.get("headPicture").toString();
        String title = contentMap.get("videoName") == null ? "" : contentMap.get("videoName").toString();
        String playPath = contentMap.get("videoPath") == null ? "" : contentMap.get("videoPath").toString();
        // The value is cast to long, so it must be a Long. A missing createTime becomes 0, which
        // is still passed to the date formatter.
        long publishDate = contentMap.get("createTime") == null ? 0 : (long) contentMap.get("createTime");
        String coverUrl = contentMap.get("coverPath") == null ? "" : contentMap.get("coverPath").toString();
        String prevDubId = contentMap.get("prevDubId") == null ? "" : contentMap.get("prevDubId").toString();
        String nextDubId = contentMap.get("nextDubId") == null ? "" : contentMap.get("nextDubId").toString();
        String dubId = contentMap.get("dubId") == null ? "" : contentMap.get("dubId").toString();
        String praiseCount = contentMap.get("praiseCount") == null ? "" : contentMap.get("praiseCount").toString();
        // Cast to int, so the value must be an Integer. 0, or a missing key, disables paging; 1
        // requests the previous page and 2 requests the next page.
        int pagerType = contentMap.get("type") == null ? 0 : (int) contentMap.get("type");

        viewHolder.userNameView.setText(author);
        viewHolder.titleView.setText(title);
        // The pattern "MM-dd HH:mm" shows month, day and time but no year.
        viewHolder.dateView.setText(DateUtil.longToString(publishDate, "MM-dd HH:mm"));

        // Rows that carry a praiseCount show likes and skip the scoreStatus and JuryScore checks
        // entirely.
        if (!TextUtils.isEmpty(praiseCount)) {
            viewHolder.labelView.setText("已获得赞数：");
            viewHolder.scoreView.setText(praiseCount);
        } else {
            viewHolder.labelView.setText("评分：");
            // Scores are only shown once the status is "-1"
            if ("-1".equals(scoreStatus)) {
                // Example: with scoreStatus "-1" and JuryScore 92, the card shows "92" in red.
                // With no JuryScore, it shows "未评分" in gray.
                String score = contentMap.get("JuryScore") == null ? "" : contentMap.get("JuryScore").toString();
                if (TextUtils.isEmpty(score)) {
                    viewHolder.scoreView.setText("未评分");
                    viewHolder.scoreView.setTextColor(GeneralUtils.getColors(R.color.gray_A9A9A9));
                } else {
                    viewHolder.scoreView.setText(score);
                    viewHolder.scoreView.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                }
            } else {
                viewHolder.scoreView.setText("未公布");
                viewHolder.scoreView.setTextColor(GeneralUtils.getColors(R.color.gray_A9A9A9));
            }
        }

        GlobalUtil.imageLoad(viewHolder.coverView, "https://media.example" + coverUrl);
        GlobalUtil.imageLoad(viewHolder.avatarView, "https://media.example" + authorAvatar);

        // Request the previous page when the first item binds, or the next page when the last one does
        if (pagerType != 0 && pageListener != null) {
            // Example: a row of type 1 at position 0 with prevDubId "a1" calls onClick("a1", 1).
            // Because this runs on every bind, scrolling the same edge row back into view calls
            // the listener again with the same id. An empty prev or next id stops further
            // requests.
            if (pagerType == 1) {
                if (position == 0 && !TextUtils.isEmpty(prevDubId)) {
                    pageListener.onClick(prevDubId, pagerType);
                }
            } else if (pagerType == 2) {
                // The last index is taken from the current list size. After the owner appends
                // rows, the trigger moves to the new last row; with 10 rows, only position 9
                // fires.
                int lastIndex = mData.size() - 1;
                if (position == lastIndex && !TextUtils.isEmpty(nextDubId)) {
                    pageListener.onClick(nextDubId, pagerType);
                }
            }
        }

        View.OnClickListener detailListener = (v) -> openDubDetail(dubId, v);

        // Here the video area plays an inline preview instead of opening the detail page. Only the
        // detail button navigates.
        viewHolder.videoArea.setOnClickListener((v) -> playPreview(playPath, title, v));
        viewHolder.detailView.setOnClickListener(detailListener);
    }

    /**
     * Builds a new preview view on each tap from the row's play path and title, hides its buttons,
     * prepares the player, and then starts the preview anchored at the tapped view.
     */
    private void playPreview(String playPath, String title, View v) {
        VideoPreviewView previewView = new VideoPreviewView(getContext(), playPath, title);
        previewView.setBtnViewVisibility(View.GONE);
        previewView.initPlayView();
        previewView.startPreview(v);
    }

    private void openDubDetail(String dubId, View v) {
        getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
    }

    public void setPageListener(DubButtonClickListener listener) {
        this.pageListener = listener;
    }

    public void setScoreStatus(String scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView coverView;
        public TextView titleView;
        public FrameLayout videoArea;
        public CircleImageView avatarView;
        public TextView userNameView;
        public TextView dateView;
        public TextView labelView;
        public TextView scoreView;
        public TextView detailView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverView = this.itemView.findViewById(R.id.riv_cover);
            titleView = this.itemView.findViewById(R.id.tv_title);
            videoArea = this.itemView.findViewById(R.id.fl_video_area);
            avatarView = this.itemView.findViewById(R.id.riv_avatar);
            userNameView = this.itemView.findViewById(R.id.tv_name);
            dateView = this.itemView.findViewById(R.id.tv_time);
            labelView = this.itemView.findViewById(R.id.tv_praise_label);
            scoreView = this.itemView.findViewById(R.id.tv_score);
            detailView = this.itemView.findViewById(R.id.tv_detail);

            // Same formula as the cover in the user-work list: (screen width − 28dp) / 1.8. Here
            // it sets the video area's height instead, once per holder.
            int coverViewHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.itemView.getContext(), 28.00F)) / 1.8);
            LayoutUtils.setLayoutHeight(videoArea, coverViewHeight);
        }

    }

}
