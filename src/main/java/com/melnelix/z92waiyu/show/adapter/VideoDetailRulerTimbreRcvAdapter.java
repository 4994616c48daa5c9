/*
 * Fills a RecyclerView with colored text cells, one per timbre map, and reports a tapped row to an
 * optional TimbreSelectListener. Each bind reads the row's name, id and color from its map, and
 * the click handler passes those same three values back out, so the listener receives exactly what
 * the row shows.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

import callback.TimbreSelectListener;

/**
 * @description 配音详情界面尺子音色适配器
 */
public class VideoDetailRulerTimbreRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * While this is null, taps on rows are ignored.
     */
    public TimbreSelectListener timbreListener;

    public VideoDetailRulerTimbreRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setTimbreListener(TimbreSelectListener listener) {
        this.timbreListener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_timber_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        final Map<String, Object> map = mData.get(position);
        // Absent values become an empty string, so a map without "timberName" shows a blank cell
        // instead of failing on toString.
        final String timberName = map.get("timberName") == null ? "" : map.get("timberName").toString();
        final String timberId = map.get("timberId") == null ? "" : map.get("timberId").toString();
        final String color = map.get("color") == null ? "#D1D2D8" : map.get("color").toString();
        viewHolder.textView.setText(timberName);
        // The stored color must be text Color.parseColor accepts, such as "#D1D2D8". Any other
        // text makes it throw IllegalArgumentException, because "#D1D2D8" is only used when the
        // key is null.
        viewHolder.textView.setBackgroundColor(Color.parseColor(color));
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the rows were bound
                // still receives taps.
                if (timbreListener != null) {
                    timbreListener.onTimbreSelected(timberId, timberName, color);
                }
            }
        });
    }
}
