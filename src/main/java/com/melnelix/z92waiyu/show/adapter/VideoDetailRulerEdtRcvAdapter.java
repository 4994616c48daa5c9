/*
 * Shows timbre names as text chips, each with the background color stored in its item, falling
 * back to a fixed grey when no color is given. A color that is present must be a string
 * Color.parseColor accepts, or binding throws IllegalArgumentException.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class VideoDetailRulerEdtRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public VideoDetailRulerEdtRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        // This list reads the name from the key "timber", not the "timberName" key that the user
        // timbre list reads.
        String timberName = item.get("timber") == null ? "" : item.get("timber").toString();
        String color = item.get("color") == null ? "#D1D2D8" : item.get("color").toString();
        viewHolder.textView.setText(timberName);
        viewHolder.textView.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_video_detail_ruler_edt);
    }
}
