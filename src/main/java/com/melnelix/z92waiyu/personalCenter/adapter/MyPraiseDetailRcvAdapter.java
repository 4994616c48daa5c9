/*
 * Shows a string array as text tabs and highlights the one at selectedPosition, which starts at 0.
 * Tapping a different tab moves the selection, redraws every row and reports the tab text and
 * index to the DubButtonClickListener. Tapping the current tab does nothing.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import listener.DubButtonClickListener;

public class MyPraiseDetailRcvAdapter extends RcvBaseAdapter<String> {

    public DubButtonClickListener listener;
    /**
     * 当前选中的Item的指针
     */
    public int selectedPosition = 0;

    public MyPraiseDetailRcvAdapter(Context context, String[] data) {
        super(context, data);
    }

    /**
     * Ignores the current index. Otherwise a full refresh is needed, because both the old and the
     * new tab change their look.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition == this.selectedPosition) return;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, 2131493453);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holderNormal, final int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) holderNormal;
        final String type = mData.get(position);
        holder.textView.setText(type);
        // The selected tab gets the highlight color and background. The others clear the
        // background so a recycled view loses the highlight.
        if (selectedPosition == position) {
            holder.textView.setTextColor(GeneralUtils.getColors(2131099690));
            holder.textView.setBackgroundResource(2131230971);
        } else {
            holder.textView.setTextColor(GeneralUtils.getColors(2131099949));
            holder.textView.setBackground(null);
        }

    /*
        设置点击事件
     */
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called only after the selection has changed, so it sees the new
                // state.
                if (position != selectedPosition) {
                    setSelectedPosition(position);
                    if (null != listener) {
                        listener.onClick(type, position);
                    }
                }
            }
        });
    }

    public void setListener(DubButtonClickListener listener) {
        this.listener = listener;
    }
}
