/*
 * Shows a competition's awards with two kinds of rows. Entries that carry a "type" key become a
 * medal row whose title comes from medalCount. Every other entry becomes an award row with an
 * image, a "name（count名）" title and a description. getItemViewType returns 2 or 1,
 * onCreateBaseViewHolder maps 2 to MedalViewHolder and anything else to AwardViewHolder, and
 * onBindBaseViewHolder branches on the holder's class, so these three must stay in step.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class CompetitionDetailAwardRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public CompetitionDetailAwardRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 2 falls through to the award row.
        if (viewType == 2) {
            return new MedalViewHolder(parent, 2131493295);
        }

        return new AwardViewHolder(parent, 2131493294);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // This branches on the holder class rather than the view type, so it relies on
        // onCreateBaseViewHolder having built the matching holder for this position.
        if (holder instanceof AwardViewHolder) {
            AwardViewHolder viewHolder = (AwardViewHolder) holder;
            Map<String, Object> data = mData.get(position);

            String title = data.get("awardName") == null ? "" : data.get("awardName").toString();
            String count = data.get("awardCount") == null ? "" : data.get("awardCount").toString();
            String imagePath = data.get("awardPath") == null ? "" : data.get("awardPath").toString();
            String desc = data.get("awardDesc") == null ? "" : data.get("awardDesc").toString();

            GlobalUtil.imageLoad(viewHolder.awardImage, "https://cdn.example" + imagePath);
            // For example, awardName "一等奖" with awardCount 3 gives "一等奖（3名）"; a missing count
            // gives "一等奖（名）".
            viewHolder.titleText.setText(title + "（" + count + "名）");
            viewHolder.descText.setText(desc);
        } else {
            MedalViewHolder viewHolder = (MedalViewHolder) holder;
            Map<String, Object> data = mData.get(position);
            String count = data.get("medalCount") == null ? "" : data.get("medalCount").toString();
            // For example, medalCount 10 gives "排名奖状（前10名）".
            viewHolder.titleText.setText("排名奖状（前" + count + "名）");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Entries carrying a "type" key are shown as the medal row
        Map<String, Object> data = mData.get(position);
        // Only the presence of the key counts, so a "type" mapped to null still selects the medal
        // row.
        return data.containsKey("type") ? 2 : 1;
    }

    public static class MedalViewHolder extends BaseViewHolder {

        public View itemView;
        public TextView titleText;
        public View coverView;

        public MedalViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            titleText = itemView.findViewById(R.id.tv_title);
            coverView = itemView.findViewById(2131297083);

            // A square cover two thirds of the screen width; for example, a 1080 px screen gives
            // 720 px.
            int width = ScreenUtils.getScreenWidth() * 2 / 3;
            LayoutUtils.setLayoutParams(coverView, width, width);
        }
    }

    public static class AwardViewHolder extends BaseViewHolder {

        public View itemView;
        public TextView titleText;
        public TextView descText;
        public SelectableRoundedImageView awardImage;

        public AwardViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            titleText = itemView.findViewById(R.id.tv_title);
            descText = itemView.findViewById(2131298176);
            awardImage = itemView.findViewById(2131297084);

            // A square image half the screen width; for example, a 1080 px screen gives 540 px.
            int width = ScreenUtils.getScreenWidth() / 2;
            LayoutUtils.setLayoutParams(awardImage, width, width);
        }
    }
}
