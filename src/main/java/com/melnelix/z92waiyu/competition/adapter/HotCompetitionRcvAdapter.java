/*
 * Feeds a RecyclerView list of competitions, where each row is built from one map of server
 * fields. onCreateBaseViewHolder gives every row the same layout in a ViewHolder, whose
 * onInitializeView looks up the child views and sets the poster height. onBindBaseViewHolder then
 * reads the map at that position and fills in the title, the poster, an optional label badge and a
 * remaining-time line. It also wires a row click that opens the competition detail screen for that
 * row's id. Rows share only the data list and context held by RcvBaseAdapter.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class HotCompetitionRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public HotCompetitionRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int type) {
        // The view type argument is ignored, so every row is inflated from the same layout
        // resource.
        return new ViewHolder(viewGroup, 2131493297);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        Map<String, Object> map = mData.get(position);
        // A missing key becomes an empty string, so later setText calls and the poster URL
        // concatenation never receive null. The value is read twice: once for the null check and
        // once for toString.
        String competitionId = map.get("competitionId") == null ? "" : map.get("competitionId").toString();
        String competitionName = map.get("competitionName") == null ? "" : map.get("competitionName").toString();
        String posterPath = map.get("posterPath") == null ? "" : map.get("posterPath").toString();
        String label = map.get("competitionLabel") == null ? "" : map.get("competitionLabel").toString();
        //结束时间
        long endTime = map.get("endTime") == null ? 0 : (((Long) map.get("endTime")).longValue());
        //系统时间
        long nowTime = map.get("currentTime") == null ? 0 : (((Long) map.get("currentTime")).longValue());

        //填充数据
        vh.titleText.setText(competitionName);
        GlobalUtil.imageLoad(vh.posterImage, "https://media.app-host.example" + posterPath);
        // The label code picks the badge. "1" shows the hot text on one background, "2" shows the
        // recommended text on another, and anything else, including the empty default, hides the
        // badge with GONE so it takes no space. Every branch sets the visibility because the
        // holder may be reused from a row that showed a badge.
        if ("1".equals(label)) {
            vh.labelText.setText("热门");
            vh.labelText.setBackgroundResource(2131231023);
            vh.labelText.setVisibility(View.VISIBLE);
        } else if ("2".equals(label)) {
            vh.labelText.setText("推荐");
            vh.labelText.setBackgroundResource(2131231021);
            vh.labelText.setVisibility(View.VISIBLE);
        } else {
            vh.labelText.setVisibility(View.GONE);
        }

        // Remaining time is the server end time minus the server's current time. For example,
        // endTime 5000 and currentTime 2000 give 3000, which DateUtil.formatDays turns into the
        // countdown text shown in red. A missing end time (0) or a negative difference shows the
        // ended text in a different color instead.
        long time = endTime - nowTime;
        if (endTime == 0 || time < 0) {
            vh.timeText.setText("已结束");
            vh.timeText.setTextColor(GeneralUtils.getColors(2131099949));
        } else {
            //计算天数
            vh.timeText.setText("距离结束：" + DateUtil.formatDays(time));
            vh.timeText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }

        // A new listener is set on every bind and replaces the one left by the holder's previous
        // row, so the captured id always matches the row on screen.
        vh.rootView.setOnClickListener(view -> openDetail(competitionId, view));
    }

    /**
     * 跳转详情页面
     */
    private void openDetail(String competitionId, View view) {
        // Starts the detail activity from the adapter's context with the row's competition id.
        DubCompetitionDetailActivity.start(getContext(), competitionId);
    }

    /**
     * Holds the row's child views, which are looked up once in onInitializeView and then read on
     * each bind.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView posterImage;
        public TextView labelText;
        public TextView titleText;
        public TextView timeText;
        public TextView infoText;


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            // The poster found here is then given a height of half of the screen width minus 28dp.
            // For example, a 1080px screen with 28dp converting to 84px gives (1080 - 84) / 2 =
            // 498px.
            posterImage = itemView.findViewById(2131297017);
            labelText = itemView.findViewById(2131298234);
            titleText = itemView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
            timeText = itemView.findViewById(2131298526);
            infoText = itemView.findViewById(2131298191);

            //海报高度按屏幕宽度计算
            LayoutUtils.setLayoutHeight(posterImage, (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 28)) / 2);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
