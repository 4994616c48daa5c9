/*
 * Renders a list of tabs, each a text with a left drawable, and tracks a single selected data
 * index in selectedPosition. Binding marks the selected row with setSelected and a background
 * shape and clears both on every other row. A tap calls onReSelect when the tapped index is
 * already selected and onSelect otherwise, then stores the new index and rebinds every row.
 * setSelectedPosition changes the selection without calling the listener.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.model.TabLayoutItemInfo;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.view.customView.MyTabLayout;

import java.util.List;

public class TabLayoutListAdapter extends RcvBaseAdapter<TabLayoutItemInfo> {

    /**
     * Starts at 0, so the first tab is shown as selected before any tap. There is no range check:
     * an index beyond the list leaves no tab highlighted.
     */
    public int selectedPosition = 0;

    public TabLayoutListAdapter(Context context, List<TabLayoutItemInfo> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        TabLayoutItemInfo item = mData.get(position);
        viewHolder.textView.setText(item.getText());
        GeneralUtils.drawableLeft(viewHolder.textView, item.getResId());


        // Both branches are needed because holders are recycled; without the else, a reused view
        // would keep an old highlight.
        if (selectedPosition == position) {
            viewHolder.rootView.setSelected(true);
            viewHolder.textView.setBackgroundResource(R.drawable.shape_tab_item_bg);
        } else {
            viewHolder.rootView.setSelected(false);
            viewHolder.textView.setBackground(null);
        }

        viewHolder.rootView.setOnClickListener(v -> onTabClick(position, v));
    }

    /**
     * 设置选中的位置
     * @param position position
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }





    private void onTabClick(int position, View view) {
        if (listener != null) {
            // The comparison runs before selectedPosition is updated, which is how a repeat tap is
            // detected. With tab 2 selected, tapping 2 calls onReSelect(2), while tapping 3 calls
            // onSelect(3) and selects 3.
            if (selectedPosition == position) {
                listener.onReSelect(position);
            } else {
                listener.onSelect(position);
            }
        }
        // The selection moves even when no listener is set.
        selectedPosition = position;
        // A full refresh rebinds both the previously selected row and the new one.
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.base_tab_layout_rcv_item);
    }


    public MyTabLayout.OnItemSelectListener listener;

    public void setListener(MyTabLayout.OnItemSelectListener listener) {
        this.listener = listener;
    }
}
