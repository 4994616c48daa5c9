/*
 * Lists production items as cards showing cover, title, dub count, date, review status and role
 * rules, each item being a map of fields. Every value is read with a fallback when its key is
 * missing. Every text view is set on each bind, so recycled holders do not keep a previous item's
 * content. Tapping a card opens the video detail screen for its videoId and does nothing when that
 * id is empty.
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

public class MaterialProductionAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MaterialProductionAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * Empty or missing ids are ignored, so items without a video do not open the detail screen.
     */
    private void onVideoClick(String videoId, View view) {
        if (!TextUtils.isEmpty(videoId))
            VideoDetailActivity.startVideoDetail(getContext(), videoId);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_material_production_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> map = mData.get(position);

        String videoId = "";
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        // Without createTime the date shows the current time; a value that is present is cast
        // straight to long.
        long createTime = map.get("createTime") == null ? GlobalUtil.getCurrentTime() : (long) map.get("createTime");
        // A missing dubCount shows as 0.
        String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();
        String status = map.get("elementStatus") == null ? "" : map.get("elementStatus").toString();
        String templateName = map.get("elementName") == null ? "" : map.get("elementName").toString();

        viewHolder.nameText.setText(templateName);
        // The cover is loaded from a fixed host prefix joined to coverPath, so an empty path
        // requests the prefix alone.
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.example" + coverPath);
        viewHolder.dubCountText.setText(String.format("%s人次配音", dubCount));
        viewHolder.dateText.setText(DateUtil.getTimeFormatForYearText(createTime, "MM/dd HH:mm"));


        // Only "-99" gets the failed background. Every other status first resets to the default
        // background, because a recycled holder may still carry the failed or released one.
        if ("-99".equals(status)) {
            viewHolder.statusText.setText("未通过");
            viewHolder.statusText.setBackgroundResource(R.drawable.shape_material_production_status_no_pass_bg);
        } else {
            viewHolder.statusText.setBackgroundResource(R.drawable.shape_material_production_status_bg);
            // Status values outside these cases show no text.
            viewHolder.statusText.setText("");
            // Of the five listed values, only "99" also changes the background, to the released
            // style.
            switch (status) {
                case "0":
                    viewHolder.statusText.setText("已通过");
                    break;
                case "1":
                    viewHolder.statusText.setText("审核中");
                    break;
                case "-2":
                    viewHolder.statusText.setText("转码中");
                    break;
                case "-1":
                    viewHolder.statusText.setText("已过期");
                    break;
                case "99":
                    viewHolder.statusText.setText("已发布");
                    viewHolder.statusText.setBackgroundResource(R.drawable.shape_material_production_status_released_bg);
                    break;
            }
        }
        Object rulesObject = map.get("rules");
        // rules must be a List of maps; any other value, or no value, clears the text. Each rule
        // becomes one line, with sex "0" shown as female and any other value, including a missing
        // one, shown as male. For example, rules A (0) and B (1) give "角色：A（女）" and "角色：B（男）" on
        // two lines.
        if (rulesObject instanceof List) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rulesList = (List<Map<String, Object>>) rulesObject;
            StringBuilder ruleBuilder = new StringBuilder();
            int count = rulesList.size();
            for (int i = 0; i < count; i++) {
                Map<String, Object> ruleMap = rulesList.get(i);
                String ruleName = ruleMap.get("ruleName") == null ? "" : ruleMap.get("ruleName").toString();
                String sex = ruleMap.get("sex") == null ? "" : ruleMap.get("sex").toString();
                ruleBuilder.append("角色：");
                ruleBuilder.append(ruleName);
                ruleBuilder.append("（");
                ruleBuilder.append("0".equals(sex) ? "女" : "男");
                ruleBuilder.append("）");
                // A newline is added only between rules, so the text has no trailing empty line.
                if (i < count - 1)
                    ruleBuilder.append("\n");
            }
            viewHolder.rulesText.setText(ruleBuilder);
        } else {
            viewHolder.rulesText.setText("");
        }

        videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        // A lambda may only capture an effectively final local, and videoId is assigned twice, so
        // it is copied before the listener is set.
        String videoIdFinal = videoId;
        viewHolder.rootView.setOnClickListener(v -> onVideoClick(videoIdFinal, v));
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView dubCountText;
        public TextView dateText;
        public TextView nameText;
        public TextView rulesText;
        public TextView statusText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(android.view.View itemView) {
            rootView = itemView;
            coverImage = rootView.findViewById(R.id.iv_production_cover);
            dubCountText = rootView.findViewById(R.id.tv_dub_count);
            dateText = rootView.findViewById(R.id.tv_date);
            statusText = rootView.findViewById(R.id.tv_status);
            nameText = rootView.findViewById(R.id.tv_title);
            rulesText = rootView.findViewById(R.id.tv_rules);
        }
    }
}
