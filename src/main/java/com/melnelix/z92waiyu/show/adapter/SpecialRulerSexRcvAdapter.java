/*
 * Shows a list of integer codes as tags with one label, text colour and background each. Code 0
 * gets the first style and any other value gets the second. The red colour comes from the imported
 * R of the other package, while the layout, drawables and blue colour come from the app's own R.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;

public class SpecialRulerSexRcvAdapter extends RcvBaseAdapter<Integer> {

    public SpecialRulerSexRcvAdapter(Context context, List<Integer> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, com.melnelix.z92waiyu.R.layout.special_ruler_sex_item_view);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder subHolder = (BaseTextViewHolder) holder;
        // The Integer is unboxed here, and the check below is exact: 0 gets the first label, and
        // every other value, such as 1 or 2, gets the second.
        int sex = mData.get(position);
        if (sex == 0) {
            subHolder.textView.setText("女");
            subHolder.textView.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
            subHolder.textView.setBackgroundResource(com.melnelix.z92waiyu.R.drawable.sex_woman);
        }else {
            subHolder.textView.setText("男");
            subHolder.textView.setTextColor(GeneralUtils.getColors(com.melnelix.z92waiyu.R.color.blue_4c9cfc));
            subHolder.textView.setBackgroundResource(com.melnelix.z92waiyu.R.drawable.sex_man);
        }
    }

}
