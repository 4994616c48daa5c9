/*
 * Shows a user's timbres as colored text chips. Each row reads a name, id and color from its map,
 * paints the chip with that color, and on tap passes all three to the TimbreSelectListener if one
 * is set.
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

public class UserTimbreRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * No setter is shown; callers assign this public field, and it is read at click time so it can
     * be set after binding.
     */
    public TimbreSelectListener timbreClickListener;

    public UserTimbreRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    private void onTimbreClick(String timbreId, String timbreName, String timbreColor, View v) {
        if (timbreClickListener != null) {
            timbreClickListener.onSelect(timbreId, timbreName, timbreColor);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder mHolder = (BaseTextViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        String timbreName = item.get("timberName") == null ? "" : item.get("timberName").toString();
        String timbreId = item.get("timberId") == null ? "" : item.get("timberId").toString();
        // A missing color falls back to a fixed grey; a value that is present must be a string
        // Color.parseColor accepts, or binding throws IllegalArgumentException.
        String timbreColor = item.get("color") == null ? "#D1D2D8" : item.get("color").toString();

        mHolder.textView.setText(timbreName);
        mHolder.textView.setBackgroundColor(Color.parseColor(timbreColor));
        // The lambda captures this row's values at bind time, so a tap reports the item that was
        // bound, not a later state of the map.
        mHolder.rootView.setOnClickListener(v -> onTimbreClick(timbreId, timbreName, timbreColor, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.layout_user_timbre);
    }
}
