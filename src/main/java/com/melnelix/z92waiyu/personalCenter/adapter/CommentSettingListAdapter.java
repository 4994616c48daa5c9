/*
 * Single-choice list of strings: each row shows one string, and the row whose index equals
 * selectedPosition is drawn selected. A tap calls selectItem, which moves the selection, rebinds
 * every row and then passes the index to the registered ItemClickListener. setSelectedPosition
 * redraws the list, while setInitialPosition only stores the index, so it needs to run before the
 * list is first bound. getSelectedItem reads the chosen string back.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import listener.ItemClickListener;

public class CommentSettingListAdapter extends RcvBaseAdapter<String> {

    public CommentSettingListAdapter(Context context, String[] array) {
        super(context, array);
    }
    /**
     * Starts at -2, which matches no row, so nothing is drawn selected and getSelectedItem returns
     * "" until a position is set.
     */
    public int selectedPosition = -2;

    private void selectItem(int position, View v) {
        // Tapping the row that is already selected neither redraws nor notifies the listener.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
        if (null != itemClickListener) {
            itemClickListener.onClick(position);
        }
    }
    public ItemClickListener itemClickListener;

    public String getSelectedItem() {
        // Any index outside the data, such as the initial -2 or one past the end, yields the empty
        // string.
        if (selectedPosition >= 0 && selectedPosition < mData.size()) {
            return mData.get(selectedPosition);
        }
        return "";
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        String p = mData.get(position);
        mHolder.titleText.setText(p);
        if (selectedPosition == position) {
            mHolder.rootView.setSelected(true);
        } else {
            mHolder.rootView.setSelected(false);
        }
        mHolder.rootView.setOnClickListener(v -> selectItem(position, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493290);
    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView titleText;
        public View rootView;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            titleText = itemView.findViewById(2131298337);
        }

        public ViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }
    }
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setInitialPosition(int position) {
        selectedPosition=position;
        // An initial value of -1 is mapped to row 4; any other value is kept as given, with no
        // range check.
        if (position==-1){
            selectedPosition=4;
        }
    }
}
