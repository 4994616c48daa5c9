/*
 * Shows a numbered list of course VIP description lines: the string array is handed to the base
 * adapter as its data, and each row is bound into a plain text holder inflated from
 * item_layout_course_vip_description.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

public class CourseVipDescAdapter extends RcvBaseAdapter<String> {

    public CourseVipDescAdapter(Context context, String[] itemStr) {
        super(context, itemStr);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder textViewHolder = (BaseTextViewHolder) holder;
        // Numbering is 1-based, so the item at position 0 with text "X" shows as "1、X".
        textViewHolder.textView.setText((position + 1) + "、" + mData.get(position));
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_layout_course_vip_description);
    }
}
