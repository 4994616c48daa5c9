/*
 * Shows each string from the list as the text of a single text view laid out from show_item_text.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;

public class TextRcvAdapter extends RcvBaseAdapter<String> {

    public TextRcvAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.show_item_text);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Every row uses BaseTextViewHolder, so this cast matches what onCreateBaseViewHolder
        // returns.
        BaseTextViewHolder subHolder = (BaseTextViewHolder) holder;
        subHolder.textView.setText(mData.get(position));
    }

}
