/*
 * Shows timbre decoration names as text chips and reports a tapped chip's id, name and position to
 * a DecorateClickListener. The listener is read at click time, so setClickListener can be called
 * before or after rows are bound.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

import listener.DecorateClickListener;

public class VideoDetailRulerTimbreDecorateRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public DecorateClickListener clickListener;

    private void onDecorateClick(String id, String name, int position, View view) {
        if (clickListener != null) {
            clickListener.onSelect(id, name, position);
        }
    }

    public VideoDetailRulerTimbreDecorateRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        // Missing bedeck or bedeckId keys become empty strings, so the listener never receives a
        // null id or name.
        String text = map.get("bedeck") == null ? "" : map.get("bedeck").toString();
        String id = map.get("bedeckId") == null ? "" : map.get("bedeckId").toString();

        viewHolder.textView.setText(text);
        // The position is captured when the row is bound; if items move without the row being
        // bound again, a tap reports the old position.
        viewHolder.rootView.setOnClickListener(view -> onDecorateClick(id, text, position, view));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_video_detail_ruler_timbre_decorate);
    }

    public void setClickListener(DecorateClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
