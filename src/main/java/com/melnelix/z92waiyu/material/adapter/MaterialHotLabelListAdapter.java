/*
 * Shows a list of hot labels, each a map whose labelName value fills a text row, and reports taps
 * by position through an optional listener.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class MaterialHotLabelListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public ItemClickListener onLabelClickListener;

    public MaterialHotLabelListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    public void setOnLabelClickListener(ItemClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    /**
     * Does nothing until setOnLabelClickListener is called. The position passed is the one the row
     * was bound with.
     */
    private void onLabelClick(int position, View view) {
        if (onLabelClickListener != null) {
            onLabelClickListener.onClick(position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Uses the shared text holder, whose textView and rootView are filled in by
        // onBindBaseViewHolder.
        return new BaseTextViewHolder(parent, R.layout.layout_hot_label_list_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        // A missing labelName shows an empty row; any other value is shown through toString.
        String labelName = map.get("labelName") == null ? "" : map.get("labelName").toString();

        viewHolder.textView.setText(labelName);
        viewHolder.rootView.setOnClickListener(v -> onLabelClick(position, v));
    }
}
