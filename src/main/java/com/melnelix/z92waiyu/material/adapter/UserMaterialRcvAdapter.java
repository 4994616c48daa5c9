/*
 * Binds each row of a user's uploaded-material list, where every item is a raw Map, into a card
 * with name, cover, dub count, creation time and a summary of roles. onCreateBaseViewHolder
 * inflates the item layout into an MViewHolder whose onInitializeView caches the child views.
 * onBindBaseViewHolder then reads the map for that position, fills those views, and attaches a
 * click listener that opens the video detail screen through playVideo. Missing keys fall back to
 * an empty string, "0" or the current time, so no view is set from a null.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class UserMaterialRcvAdapter extends RcvBaseAdapter {
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder in this adapter only ever creates
        // MViewHolder.
        MViewHolder viewHolder = (MViewHolder) holder;
        Map map = (Map) mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        // A row with no createTime shows the moment it was bound.
        long createTime = map.get("createTime") == null ? GlobalUtil.getCurrentTime() : (long) map.get("createTime");
        String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();

        viewHolder.nameText.setText(videoName);
        // The stored coverPath is appended to a fixed media host, so it is expected to be a path
        // relative to that host.
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.dubbing.example" + coverPath);
        // For example, a dubCount of 12 shows "12人次配音", and a missing count shows 0.
        viewHolder.dubCountText.setText(String.format("%s人次配音", dubCount));
        viewHolder.timeText.setText(DateUtil.getTimeFormatForYearText(createTime, "MM/dd HH:mm"));
        Object rulesObject = map.get("rules");
        if (rulesObject instanceof List) {
            List rules = (List) rulesObject;
            StringBuilder builder = new StringBuilder();
            int size = rules.size();
            // For example, rules [{ruleName A, sex 0}, {ruleName B, sex 1}] give "角色：A（女）" and
            // "角色：B（男）" on two lines; any sex other than "0", including a missing one, is labelled
            // 男.
            for (int i = 0; i < size; i++) {
                Map rule = (Map) rules.get(i);
                String ruleName = rule.get("ruleName") == null ? "" : rule.get("ruleName").toString();
                String sex = rule.get("sex") == null ? "" : rule.get("sex").toString();
                builder.append("角色：").append(ruleName).append("（").append("0".equals(sex) ? "女" : "男").append("）");
                // The newline goes only between entries, so the text never ends with a blank line.
                if (i < size - 1) {
                    builder.append("\n");
                }
            }
            viewHolder.rulesText.setText(builder);
        } else {
            // Holders are recycled, so the text is cleared explicitly; otherwise a row without
            // rules would keep the roles of an earlier row.
            viewHolder.rulesText.setText("");
        }

        // The listener captures this bind's videoId, so a recycled holder always opens its current
        // row.
        viewHolder.itemView.setOnClickListener(v -> playVideo(videoId, v));
    }

    private void playVideo(String videoId, View v) {
        // Rows with no videoId ignore taps.
        if (!TextUtils.isEmpty(videoId)) {
            VideoDetailActivity.startVideoDetail(getContext(), videoId);
        }
    }

    public UserMaterialRcvAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MViewHolder(parent, R.layout.item_user_material_rcv);
    }


    public static class MViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView dubCountText, timeText, extraText, nameText, rulesText;

        public MViewHolder(ViewGroup parent, int item_layout_id) {
            super(parent, item_layout_id);
        }


        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;

            coverImage = itemView.findViewById(R.id.cover_image);
            dubCountText = this.itemView.findViewById(R.id.dubCount);
            timeText = this.itemView.findViewById(R.id.time);
            extraText = this.itemView.findViewById(R.id.extra);
            nameText = this.itemView.findViewById(R.id.name);
            rulesText = this.itemView.findViewById(R.id.rules);
        }
    }


}
