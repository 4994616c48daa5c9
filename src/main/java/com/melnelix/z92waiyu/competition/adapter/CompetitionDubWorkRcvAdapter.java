/*
 * Lists the dub works entered in a competition, showing each work's cover, the user's avatar and
 * name, and its creation time as MM-dd HH:mm. The row also shows either the like count or a score,
 * and which score text appears depends on viewMode and publishState. Tapping the avatar opens that
 * user's work list and tapping the row opens the work's detail. Both pass sourceId and
 * publishState, which are read from the adapter's fields at tap time, so the setters must have run
 * before the user taps.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.competition.activity.CompetitionUserWorkDetailActivity;
import com.melnelix.z92waiyu.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionDubWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Only the value 3 is checked. In that mode the score is labelled as the viewer's own score,
     * and an empty score shows a not-scored text.
     */
    public int viewMode = 0;
    public String sourceId;
    /**
     * Outside viewMode 3, only "-1" shows the score; any other value, null included, shows a
     * not-published text.
     */
    public String publishState;

    public CompetitionDubWorkRcvAdapter(Context context) {
        super(context);
    }

    public CompetitionDubWorkRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493296);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> data = mData.get(position);

        String avatarPath = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
        String coverPath = data.get("coverPath") == null ? "" : data.get("coverPath").toString();
        String dubId = data.get("dubId") == null ? "" : data.get("dubId").toString();
        // A present value is cast to long, so it must be a Long. A missing one becomes 0 before
        // DateUtil formats it.
        long createTime = data.get("createTime") == null ? 0 : (long) data.get("createTime");
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String userId = data.get("userId") == null ? "" : data.get("userId").toString();
        String likes = data.get("praiseCount") == null ? "" : data.get("praiseCount").toString();

        GlobalUtil.imageLoad(viewHolder.coverImage, "https://cdn.example" + coverPath);
        GlobalUtil.imageLoad(viewHolder.avatarImage, "https://cdn.example" + avatarPath);
        viewHolder.userNameText.setText(userName);
        viewHolder.timeText.setText(DateUtil.longToString(createTime, "MM-dd HH:mm"));

        // Likes take priority over any score. Without likes, mode 3 shows "我的评分：8" for score "8"
        // and "未评分" for no score. In other modes the score appears only when publishState is "-1".
        if (!TextUtils.isEmpty(likes)) {
            viewHolder.praiseLabel.setText("赞数：");
            viewHolder.scoreValue.setText(likes);
        } else {
            String score = data.get("score") == null ? "" : data.get("score").toString();
            if (viewMode == 3) {
                if ("".equals(score)) {
                    viewHolder.praiseLabel.setText("评分：");
                    viewHolder.scoreValue.setText("未评分");
                } else {
                    viewHolder.praiseLabel.setText("我的评分：");
                    viewHolder.scoreValue.setText(score);
                }
            } else {
                viewHolder.praiseLabel.setText("评分：");
                if ("-1".equals(publishState)) {
                    viewHolder.scoreValue.setText(score);
                } else {
                    viewHolder.scoreValue.setText("未公布");
                }
            }
        }

        // userId, userName and dubId are captured at bind time, while sourceId and publishState
        // are read when the tap happens.
        viewHolder.avatarImage.setOnClickListener(v -> openUserWorkList(userId, userName, v));
        viewHolder.itemView.setOnClickListener(v -> openWorkDetail(dubId, v));
    }

    private void openUserWorkList(String userId, String userName, View view) {
        // A row without a userId ignores avatar taps.
        if (!TextUtils.isEmpty(userId)) {
            CompetitionUserWorkListActivity.launch(getContext(), sourceId, userName, userId, publishState);
        }
    }

    private void openWorkDetail(String dubId, View view) {
        // Opens the detail even when dubId is an empty string.
        CompetitionUserWorkDetailActivity.launch(getContext(), sourceId, dubId, publishState);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setPublishState(String publishState) {
        this.publishState = publishState;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView coverImage;
        public CircleImageView avatarImage;
        public ImageView badgeImage;
        public TextView userNameText;
        public FrameLayout coverContainer;
        public TextView praiseLabel;
        public TextView scoreValue;
        public TextView timeText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            coverImage = itemView.findViewById(2131297079);
            avatarImage = itemView.findViewById(2131297043);
            badgeImage = itemView.findViewById(2131297054);
            userNameText = itemView.findViewById(2131298570);
            coverContainer = itemView.findViewById(2131296758);
            praiseLabel = itemView.findViewById(R.id.tv_title);
            scoreValue = itemView.findViewById(2131298154);
            timeText = itemView.findViewById(2131298163);

            // Cover width is half the screen minus the margin, and cover height is width / 1.8,
            // truncated; the container adds the margin back to the height. For example, with a
            // 1080 px screen and a 63 px margin, the width is 477, the height is 265 and the
            // container is 328.
            int margin = DensityUtil.dip2px(itemView.getContext(), 21);
            int width = ScreenUtils.getScreenWidth() / 2 - margin;
            int height = (int) (width / 1.8);
            LayoutUtils.setLayoutParams(coverImage, width, height);
            LayoutUtils.setLayoutHeight(coverContainer, height + margin);
        }
    }
}
