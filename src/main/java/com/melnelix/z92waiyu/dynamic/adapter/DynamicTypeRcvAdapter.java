/*
 * Shows a list of string tabs and marks the tab at selectedPosition as selected. Tapping a
 * different tab moves the selection, rebinds every row so the old tab clears, and then reports the
 * new index to listener, while tapping the tab already selected does nothing.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import listener.ItemClickListener;

public class DynamicTypeRcvAdapter extends RcvBaseAdapter<String> {

    /**
     * Starts at 0, so the first tab is selected before any tap; because the field is public,
     * setting it directly changes the highlight with no callback.
     */
    public int selectedPosition = 0;

    public ItemClickListener listener;

    /**
     * Protected, so instances can only be made by subclasses or by code in this package.
     */
    protected DynamicTypeRcvAdapter() {
        super(null);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493340);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder base_holder, final int position) {
        ViewHolder holder = (ViewHolder) base_holder;
        holder.titleView.setText(mData.get(position));
        if (position == selectedPosition) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full rebind is used because the handler holds only its own index, and
                // refreshing every row updates both the old and the new tab; the listener fires
                // after the selection has changed.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;

        public TextView titleView;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View root) {
            itemView = root;
            titleView = (TextView) root.findViewById(2131298554);
        }
    }
}
