/*
 * Lists the competitions the user created, with each row drawn from one server map.
 * onBindBaseViewHolder turns the status code into a status text and decides which of the modify
 * button, the code block and the remark line appear. It then wires the row's actions: copying the
 * competition number, opening the detail screen from the row, and, for rejected entries, opening
 * the modify screen. ViewHolder finds the child views once and sizes the poster from the screen
 * width.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.z92waiyu.competition.activity.DubCompetitionModifyActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class MyCreateCompetitionRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MyCreateCompetitionRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int type) {
        // The view type is ignored, so every row uses the same layout resource.
        return new ViewHolder(viewGroup, 2131493301);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        Map<String, Object> map = mData.get(position);
        String competitionId = map.get("competitionId") == null ? "" : map.get("competitionId").toString();
        String competitionNo = map.get("competitionNo") == null ? "" : map.get("competitionNo").toString();
        String competitionName = map.get("competitionName") == null ? "" : map.get("competitionName").toString();
        String posterPath = map.get("posterPath") == null ? "" : map.get("posterPath").toString();
        // A missing status defaults to "0", which selects the in-progress branch. The other
        // missing fields become empty strings.
        String status = map.get("status") == null ? "0" : map.get("status").toString();
        String remark = map.get("remark") == null ? "" : map.get("remark").toString();

        //填充数据
        vh.titleText.setText(competitionName);
        GlobalUtil.imageLoad(vh.posterImage, "https://media.app-host.example" + posterPath);
        // Each branch sets the visibility of modifyText, codeLayout and remarkText, because a
        // reused holder may still show views from another status. Under review, status "1", hides
        // the code and shows the remark after a notice prefix, e.g. remark "bring id" becomes
        // "注意：bring id".
        if ("1".equals(status)) {
            vh.statusText.setText("审核中");
            vh.modifyText.setVisibility(View.GONE);
            vh.codeLayout.setVisibility(View.GONE);
            vh.remarkText.setVisibility(View.VISIBLE);
            vh.remarkText.setText(String.format("注意：%s", remark));
        } else if ("0".equals(status)) {
            vh.statusText.setText("比赛中");
            vh.modifyText.setVisibility(View.GONE);
            vh.codeLayout.setVisibility(View.VISIBLE);
            vh.codeText.setText(competitionNo);
            if (TextUtils.isEmpty(remark)) {
                vh.remarkText.setVisibility(View.GONE);
            } else {
                vh.remarkText.setVisibility(View.VISIBLE);
                vh.remarkText.setText(remark);
            }
        } else if ("2".equals(status)) {
            vh.statusText.setText("未通过");
            vh.modifyText.setVisibility(View.VISIBLE);
            vh.codeLayout.setVisibility(View.GONE);
            vh.remarkText.setVisibility(View.VISIBLE);
            vh.remarkText.setText(String.format("未通过原因：%s", remark));
            vh.modifyText.setOnClickListener(view -> openModify(competitionId, view));
        } else if ("3".equals(status)) {
            // Approved shows both the code block with the competition number and the remark with
            // the notice prefix.
            vh.statusText.setText("已通过");
            vh.modifyText.setVisibility(View.GONE);
            vh.codeLayout.setVisibility(View.VISIBLE);
            vh.remarkText.setVisibility(View.VISIBLE);
            vh.remarkText.setText(String.format("注意：%s", remark));
            vh.codeText.setText(competitionNo);
        } else if ("-1".equals(status) || "-2".equals(status)) {
            vh.statusText.setText("已结束");
            vh.modifyText.setVisibility(View.GONE);
            vh.codeLayout.setVisibility(View.GONE);
            //已结束分支
            if (TextUtils.isEmpty(remark)) {
                vh.remarkText.setVisibility(View.GONE);
            } else {
                vh.remarkText.setVisibility(View.VISIBLE);
                vh.remarkText.setText(remark);
            }
        }

        // The copy and row listeners are set on every bind, whatever the status, so that they
        // capture this row's number and id rather than those of the holder's previous row.
        vh.copyText.setOnClickListener(view -> copyCode(competitionNo, view));
        vh.rootView.setOnClickListener(view -> openDetail(competitionId, view));
    }

    /**
     * 赛事修改
     */
    private void openModify(String competitionId, View view) {
        // Opens the modify screen for the given competition id, using the adapter's context.
        DubCompetitionModifyActivity.start(getContext(), competitionId);
    }

    /**
     * 复制赛事编码
     */
    private void copyCode(String competitionCode, View view) {
        //复制赛事编码
        GeneralUtils.copyContent(getContext(), competitionCode, "赛事编码已复制至粘贴板");
    }

    /**
     * 跳转详情
     */
    private void openDetail(String competitionId, View view) {
        // Starts the detail activity for the given competition id from the adapter's context.
        DubCompetitionDetailActivity.start(getContext(), competitionId);
    }

    /**
     * Holds the row's child views, found once in onInitializeView and read by onBindBaseViewHolder
     * on every bind.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView posterImage;
        public TextView statusText;
        public TextView titleText;
        public TextView remarkText;
        public TextView modifyText;
        public TextView codeText;
        public TextView copyText;
        public View codeLayout;


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            posterImage = itemView.findViewById(2131297017);
            statusText = itemView.findViewById(2131298234);
            titleText = itemView.findViewById(R.id.tv_title);
            remarkText = itemView.findViewById(2131298526);
            modifyText = itemView.findViewById(2131298490);
            codeText = itemView.findViewById(2131298145);
            copyText = itemView.findViewById(2131298153);
            // codeLayout is shown or hidden as a whole by the status branches, while codeText only
            // receives the competition number.
            codeLayout = itemView.findViewById(2131297253);

            //海报高度按屏幕宽度计算
            LayoutUtils.setLayoutHeight(posterImage, (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 28)) / 2);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
