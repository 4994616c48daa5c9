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
import com.melnelix.z92waiyu.competition.activity.CompetitionWorkAwardDetailActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class CompetitionUserWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Null until setScoreStatus runs. Only the exact string "-1" reveals jury scores; null or any
     * other value shows "未公布".
     */
    public String scoreStatus;

    public CompetitionUserWorkRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_user_work);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> contentMap = mData.get(position);

        String workName = contentMap.get("videoName") == null ? "" : contentMap.get("videoName").toString();
        String coverPath = contentMap.get("coverPath") == null ? "" : contentMap.get("coverPath").toString();
        String dubId = contentMap.get("dubId") == null ? "" : contentMap.get("dubId").toString();
        // The raw value is cast to int, so the map must hold an Integer under this key; any other
        // boxed type would throw ClassCastException. A missing key means no award.
        int prizeAwarded = contentMap.get("prizeAwarded") == null ? 0 : (int) contentMap.get("prizeAwarded");
        String praiseCount = contentMap.get("praiseCount") == null ? "" : contentMap.get("praiseCount").toString();

        GlobalUtil.imageLoad(viewHolder.coverView, "https://media.example" + coverPath);
        viewHolder.titleView.setText(workName);

        // The praise label is set before branching; each branch below then sets the final label
        // text itself.
        viewHolder.praiseLabelView.setText("已获得赞数：");
        // A present praiseCount puts the row in likes mode and ignores scoreStatus and JuryScore
        // entirely. Only rows without praiseCount reach the score logic.
        if (!TextUtils.isEmpty(praiseCount)) {
            viewHolder.praiseLabelView.setText("已获得赞数：");
            viewHolder.scoreView.setText(praiseCount);
        } else {
            viewHolder.praiseLabelView.setText("评分：");
            // Scores are only shown once the status is "-1"
            if ("-1".equals(scoreStatus)) {
                // Example: with scoreStatus "-1" and JuryScore 86.5, the card shows "86.5" in red.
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

        // Visibility is set in both branches because holders are recycled: a card that previously
        // showed an award must be hidden again. The click listener is attached only when the badge
        // is visible.
        if (prizeAwarded > 0) {
            viewHolder.awardView.setVisibility(View.VISIBLE);
            viewHolder.awardView.setOnClickListener((v) -> {
                openAwardDetail(dubId, v);
            });
        } else {
            viewHolder.awardView.setVisibility(View.GONE);
        }

        // A single listener is shared by the video area and the detail button, so both open the
        // same detail screen for this row's dubId.
        View.OnClickListener onClickListener = (v) -> {
            openDubVideoDetail(dubId, v);
        };

        viewHolder.videoArea.setOnClickListener(onClickListener);
        viewHolder.detailView.setOnClickListener(onClickListener);
    }

    private void openAwardDetail(String dubId, View v) {
        CompetitionWorkAwardDetailActivity.start(getContext(), dubId);
    }

    private void openDubVideoDetail(String dubId, View v) {
        getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
    }

    public void setScoreStatus(String scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView coverView;
        public TextView titleView;
        public FrameLayout videoArea;
        public TextView praiseLabelView;
        public TextView scoreView;
        public TextView awardView;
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
            praiseLabelView = this.itemView.findViewById(R.id.tv_praise_label);
            scoreView = this.itemView.findViewById(R.id.tv_score);
            awardView = this.itemView.findViewById(R.id.tv_award);
            detailView = this.itemView.findViewById(R.id.tv_detail);

            // The cover height is (screen width − 28dp) / 1.8, truncated to int. Example: a
            // 1080px-wide screen at density 3 gives (1080 − 84) / 1.8 = 553.3, so 553px. It is
            // computed once per holder, not on each bind.
            int coverViewHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.itemView.getContext(), 28.00F)) / 1.8);
            LayoutUtils.setLayoutHeight(coverView, coverViewHeight);
        }

    }

}
