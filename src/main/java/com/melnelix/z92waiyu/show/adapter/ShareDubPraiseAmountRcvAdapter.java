/*
 * Shows a list of like records, one row per map, with avatar, level icon, name, the time of the
 * like and whether it counted. Every row uses the same layout, so there is a single holder class
 * and no view-type logic; onBindBaseViewHolder reads each map, prefixes image paths with the media
 * host and fills the holder's views.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class ShareDubPraiseAmountRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public ShareDubPraiseAmountRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.share_dub_praise_amount_item_new);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        // validRecommend is read as text; only "0" is treated as valid below, and a missing key
        // becomes the empty string, which shows as invalid.
        String effective = map.get("validRecommend") == null ? "" : map.get("validRecommend").toString();
        // createTime must be a Long for the cast; when absent it becomes 0 before being formatted
        // with the yyyy/MM/dd HH:mm pattern.
        long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");

        GlobalUtil.imageLoad(vh.avatar, "https://media.example" + headPicture);
        GlobalUtil.imageLoadNoDefault(vh.levelIcon, "https://media.example" + levelIcon);
        vh.nameText.setText(userName);
        vh.dateText.setText(DateUtil.longToString(createTime, "yyyy/MM/dd HH:mm"));

        // Text and color are both set in each branch so a recycled row never keeps the previous
        // row's state: "0" gives the valid label in feedbags_color, anything else the invalid
        // label in red_ff4954.
        if ("0".equals(effective)) {
            vh.praiseText.setText("有效点赞");
            vh.praiseText.setTextColor(GeneralUtils.getColors(R.color.feedbags_color));
        } else {
            vh.praiseText.setText("无效点赞");
            vh.praiseText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.red_ff4954));
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView avatar;
        public ImageView levelIcon;
        public TextView nameText;
        public TextView dateText;
        public TextView praiseText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.avatar = rootView.findViewById(R.id.avatar);
            this.levelIcon = rootView.findViewById(R.id.level_icon);
            this.nameText = rootView.findViewById(R.id.name_text);
            this.dateText = rootView.findViewById(R.id.date_text);
            this.praiseText = rootView.findViewById(R.id.praise_text);
        }
    }
}
