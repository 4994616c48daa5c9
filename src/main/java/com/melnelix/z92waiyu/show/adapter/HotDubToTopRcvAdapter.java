/*
 * Lists hot dubbing works by reusing DubIndexItemRcvAdapter.WorksViewHolder and its bindWorks for
 * each item map. It reports row taps by position through an ItemClickListener.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class HotDubToTopRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public ItemClickListener listener;
    public HotDubToTopRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * Only the position reaches the listener. With no listener set, taps do nothing.
     */
    private void handleItemClick(int position,View v){
        if(listener != null){
            listener.onClick(position);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder creates only WorksViewHolder instances.
        DubIndexItemRcvAdapter.WorksViewHolder viewHolder = (DubIndexItemRcvAdapter.WorksViewHolder) holder;
        Map<String, Object> objectMap = mData.get(position);
        viewHolder.bindWorks(objectMap);
        // The position is captured at bind time, so the listener gets the index the row had when
        // it was last bound.
        viewHolder.rootView.setOnClickListener(v -> handleItemClick(position,v));
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new DubIndexItemRcvAdapter.WorksViewHolder(parent, R.layout.item_dub_index);
    }
}
