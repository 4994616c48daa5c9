/*
 * Renders each label record's labelName as a tappable text item and reports the tapped name to
 * labelClickListener.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.Map;

import listener.StringClickListener;

public class DynamicLabelAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Read at tap time, not bind time, so it can be set or replaced after rows are bound; while it
     * is null, taps do nothing.
     */
    public StringClickListener labelClickListener;

    protected DynamicLabelAdapter() {
        super(null);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_label_view_rcv);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast has no type check, so every holder must come from onCreateBaseViewHolder. A
        // missing labelName shows, and is reported, as an empty string.
        final ViewHolder labelHolder = (ViewHolder) holder;
        Map map = mData.get(position);
        final String labelName = map.get("labelName") == null ? "" : map.get("labelName").toString();
        labelHolder.labelView.setText(labelName);

        labelHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLabelClick(labelName, v);
            }
        });
    }

    private void onLabelClick(String labelName, View v) {
        // The check runs on each tap, so a listener cleared to null after binding simply stops the
        // callbacks.
        if (labelClickListener != null) {
            labelClickListener.onClick(labelName);
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView labelView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            // Only the label text view gets a listener; rootView is stored without one.
            labelView = (TextView) itemView.findViewById(R.id.text_label_item);
        }
    }

}
