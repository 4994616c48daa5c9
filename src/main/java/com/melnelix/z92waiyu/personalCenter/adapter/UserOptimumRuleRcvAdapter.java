/*
 * Shows a list of rule strings, one per row, in a bordered text view. All rows use the single
 * color given to the constructor for both the text and the border.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.view.customView.BorderTextView;

import java.util.List;

public class UserOptimumRuleRcvAdapter extends RcvBaseAdapter<String> {

    /**
     * Color int applied to each row's text and stroke. Changing it after creation only affects
     * rows bound afterwards.
     */
    public int textColor;

    public UserOptimumRuleRcvAdapter(Context context, List<String> dataList, int color) {
        super(context, dataList);
        this.textColor = color;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_layout_5);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int p) {
        ViewHolder holder = (ViewHolder) baseHolder;
        String rule = mData.get(p);
        // Rebinds text and both colors each time, so recycled rows always match the current entry.
        holder.ruleView.setText(rule);
        holder.ruleView.setTextColor(textColor);
        holder.ruleView.setStrokeColor(textColor);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public BorderTextView ruleView;

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            ruleView = rootView.findViewById(R.id.item_innovate_video_class);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
