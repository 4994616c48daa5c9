/*
 * Shows quick comment phrases as colored text chips and reports a tapped phrase, with its
 * position, to itemClickListener. Colors come from a fixed five-entry palette. Its order is
 * shuffled when the adapter is built and again whenever setmData replaces the data, so each data
 * set gets a new color order.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listener.DubButtonClickListener;

///快速评论选项
public class DubFastCommentRcvAdapter extends RcvBaseAdapter<String> {
    public DubButtonClickListener itemClickListener;
    /**
     * Arrays.asList gives a fixed-size list, which Collections.shuffle can still reorder in place
     * because it only swaps elements.
     */
    public List<String> colors;

    public DubFastCommentRcvAdapter(Context context, List<String> mData) {
        super(context, mData);
        colors = Arrays.asList("#006FFF", "#FF7D00", "#FF4954", "#36CC95", "#17B5C6");
        Collections.shuffle(colors);
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, 2131493324);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final BaseTextViewHolder holder = (BaseTextViewHolder) baseHolder;
        final String string = mData.get(position);
        holder.textView.setText(string);
        // The first five rows get the shuffled colors in order; later rows cycle through them
        // again, so a recycled view never keeps a color from its previous row.
        if(position < colors.size()){
            holder.textView.setTextColor(Color.parseColor(colors.get(position)));
        } else {
            // With five colors, row 7 uses colors.get(7 % 5), which is colors.get(2).
            holder.textView.setTextColor(Color.parseColor(colors.get(position % colors.size())));
        }
        holder.textView.setOnClickListener(v -> dispatchClick(string,position,v));
    }

    private void dispatchClick(String string,int postion,View view){
        // Taps are dropped until setItemClickListener is called.
        if(itemClickListener != null){
            itemClickListener.onClick(string,postion);
        }
    }

    @Override
    public void setmData(List<String> mData) {
        // Reshuffled before the new data is handed over, so rows bound from it use the new order.
        Collections.shuffle(colors);
        super.setmData(mData);
    }

    public void setItemClickListener(DubButtonClickListener listener) {
        this.itemClickListener = listener;
    }
}
