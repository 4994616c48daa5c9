/*
 * Shows reward point options as a single-choice list: each row displays its map's "count" value,
 * tapping a row moves the highlight, and getSelectedCount reads the selected row's count back for
 * the caller.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class DubCommentRewardIntegralAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Index of the highlighted row; it starts at 0, so the first option counts as selected until
     * the user taps another.
     */
    public int selectedPosition = 0;
    public DubCommentRewardIntegralAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, 2131493421);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final BaseTextViewHolder holder = (BaseTextViewHolder) baseHolder;
        Map<String, Object> currentIntegral = mData.get(position);
        String integral = currentIntegral.get("count") == null ? "" : currentIntegral.get("count").toString();
        holder.textView.setText(integral);
        // Every bind sets the selected flag explicitly, so a recycled row never keeps an old
        // highlight.
        holder.rootView.setSelected(selectedPosition == position);
        holder.rootView.setOnClickListener(v -> selectPosition(position, v));
    }

    private void selectPosition(int position, View v) {
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        // Rebinding every row clears the previous row's selected flag and sets the new one's.
        notifyDataSetChanged();
    }
    public String getSelectedCount(){
        Map<String, Object> currentIntegral = mData.get(selectedPosition);
        // Needs a non-empty list, since it indexes mData directly; a missing count gives "10"
        // here, while the row itself shows an empty label.
        return currentIntegral.get("count") == null ? "10" : currentIntegral.get("count").toString();
    }
}
