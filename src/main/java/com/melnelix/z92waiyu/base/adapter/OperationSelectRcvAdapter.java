/*
 * Shows plain strings, one per row, in the shared BaseTextViewHolder and forwards each tap to
 * clickListener with the row's text and data index. Rows keep no state of their own; the click
 * lambda captures the item and the position at bind time.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;

import java.util.List;

import listener.DubButtonClickListener;

public class OperationSelectRcvAdapter extends RcvBaseAdapter<String> {


    public OperationSelectRcvAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;

        final String item = mData.get(position);

        viewHolder.textView.setText(item);

        // position is a data index, because the base adapter already removed any header offset; it
        // is captured when the row is bound.
        viewHolder.rootView.setOnClickListener(v -> onItemClick(item, position, v));

    }

    /**
     * With no clickListener set, the tap does nothing.
     */
    private void onItemClick(String item, int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(item, position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.rcv_operation_select_item);
    }

    public DubButtonClickListener clickListener;

    public void setClickListener(DubButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
