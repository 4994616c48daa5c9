/*
 * Shows a list of description strings, one per row, each set as the text of the row's single text
 * view. There is no click handling or selection, so the list only displays whatever strings it was
 * given.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;

public class MyBonusPointsDescAdapter extends RcvBaseAdapter<String> {

    public MyBonusPointsDescAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        String desc = mData.get(position);
        // The string is used as-is, so an empty entry gives an empty row.
        mHolder.descText.setText(desc);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493377);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView descText;

        public ViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            // The description view is looked up once when the holder is created and reused on
            // every rebind.
            descText = rootView.findViewById(2131298337);
        }

    }
}
