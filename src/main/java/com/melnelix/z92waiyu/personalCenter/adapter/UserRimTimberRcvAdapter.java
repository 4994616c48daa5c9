/*
 * Shows each timbre entry as a single line of text holding its name and ratio, separated by a
 * space. For example, {"timberName": "A", "ratio": "50%"} shows "A 50%". A missing field becomes
 * an empty string, so a row with only a ratio starts with a space.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class UserRimTimberRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public UserRimTimberRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.layout_textview_6);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int p) {
        BaseTextViewHolder holder = (BaseTextViewHolder) baseHolder;

        Map<String, Object> map = mData.get(p);
        String timerName = map.get("timberName") == null ? "" : map.get("timberName").toString();
        String ratio = map.get("ratio") == null ? "" : map.get("ratio").toString();
        holder.textView.setText(String.format("%s %s", timerName, ratio));
    }
}
