/*
 * Lists the competitions the user has joined, with each row drawn from one server map.
 * onBindBaseViewHolder fills in the title and poster and shows an identity badge when the identity
 * flag is "1". It then works out a status, letting an elapsed end time override the server's
 * status, and shows a countdown only for in-progress rows. A row click opens the detail screen
 * with that row's id. ViewHolder looks up the child views once and sizes the poster from the
 * screen width.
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
import com.melnelix.z92waiyu.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyJoinCompetitionRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MyJoinCompetitionRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int type) {
        // The view type is ignored, so every row uses one layout resource.
        return new ViewHolder(viewGroup, 2131493302);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        Map<String, Object> map = mData.get(position);
        String competitionId = map.get("competitionId") == null ? "" : map.get("competitionId").toString();
        String competitionName = map.get("competitionName") == null ? "" : map.get("competitionName").toString();
        String posterPath = map.get("posterPath") == null ? "" : map.get("posterPath").toString();
        // A missing identity defaults to "0", which hides the identity badge.
        String identity = map.get("identity") == null ? "0" : map.get("identity").toString();
        long endTime = map.get("endTime") == null ? 0 : (((Long) map.get("endTime")).longValue());
        // A missing server time falls back to the device clock. A row with no endTime (0)
        // therefore always gets a negative difference and is treated as ended.
        long nowTime = map.get("currentTime") == null ? new Date().getTime() : (((Long) map.get("currentTime")).longValue());//系统时间,默认取手机时间
        // A missing status defaults to "3". No branch matches it, so it falls to the final else
        // and shows the approved text.
        String status = map.get("status") == null ? "3" : map.get("status").toString();

        //填充数据
        vh.titleText.setText(competitionName);
        GlobalUtil.imageLoad(vh.posterImage, "https://media.app-host.example" + posterPath);
        if ("1".equals(identity)) {
            vh.identityText.setVisibility(View.VISIBLE);
        } else {
            vh.identityText.setVisibility(View.GONE);
        }

        // A negative difference overrides any server status with "-1". For example, endTime 1000
        // and currentTime 1500 give -500, so even a row sent as in progress shows the ended text.
        long time = endTime - nowTime;
        //时间已过为结束
        if (time < 0) {
            status = "-1";
        }

        // Only the in-progress status shows timeText. Every other branch hides it, because a
        // reused holder may still show a countdown from a previous row.
        if ("1".equals(status)) {
            vh.statusText.setText("审核中");
            vh.timeText.setVisibility(View.GONE);
        } else if ("0".equals(status)) {
            vh.statusText.setText("比赛中");
            vh.timeText.setText("距离结束：" + DateUtil.formatDays(time));
            vh.timeText.setVisibility(View.VISIBLE);
        } else if ("2".equals(status)) {
            vh.statusText.setText("未通过");
            vh.timeText.setVisibility(View.GONE);
        } else if ("-1".equals(status) || "-2".equals(status)) {
            vh.statusText.setText("已结束");
            vh.timeText.setVisibility(View.GONE);
        } else {
            vh.statusText.setText("已通过");
            vh.timeText.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so the captured id matches the row being shown.
        vh.rootView.setOnClickListener(view -> openDetail(competitionId, view));
    }

    /**
     * 跳转详情页面
     */
    private void openDetail(String competitionId, View view) {
        // Starts the detail activity with the adapter's context and the row's competition id.
        DubCompetitionDetailActivity.start(getContext(), competitionId);
    }

    /**
     * Holds the row's child views, looked up once in onInitializeView and read on each bind.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView posterImage;
        public TextView statusText;
        public TextView titleText;
        public TextView timeText;

        public TextView identityText;


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            posterImage = itemView.findViewById(2131297017);
            statusText = itemView.findViewById(2131298234);
            titleText = itemView.findViewById(R.id.tv_title);
            timeText = itemView.findViewById(2131298526);
            // identityText is shown only when the row's identity value is "1". The poster below
            // gets the same height rule as the other competition lists: (screen width minus 28dp)
            // / 2.
            identityText = itemView.findViewById(2131298490);

            //海报高度按屏幕宽度计算
            LayoutUtils.setLayoutHeight(posterImage, (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 28)) / 2);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
