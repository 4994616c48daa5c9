/*
 * Shows share targets as icon-and-title cells built from ShareItemInfo. A tap passes the item's id
 * and its data index to clickListener. The ViewHolder looks up the icon and title views once in
 * onInitializeView. onBindBaseViewHolder fills them and attaches a lambda that captures the id and
 * position at bind time.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.model.ShareItemInfo;

import java.util.List;

import listener.DubButtonClickListener;

public class ShareRcvAdapter extends RcvBaseAdapter<ShareItemInfo> {


    public ShareRcvAdapter(Context context, List<ShareItemInfo> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        ShareItemInfo item = mData.get(position);

        // getResId is passed to setImageResource, so it must be a drawable resource id.
        viewHolder.icon.setImageResource(item.getResId());
        viewHolder.title.setText(item.getName());

        // The id is read at bind time, so the click reports the value the item had when the row
        // was last bound.
        String id = item.getId();

        viewHolder.root.setOnClickListener(v -> onItemClick(id, position, v));

    }


    /**
     * With no clickListener set, the tap does nothing.
     */
    private void onItemClick(String id, int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(id, position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.rcv_share_item);
    }

    public DubButtonClickListener clickListener;

    public void setClickListener(DubButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends BaseViewHolder {
        public View root;
        /** 图标 */
        public ImageView icon;
        /** 文字 */
        public TextView title;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            root = itemView;
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            // root is the same view as itemView, so the title is looked up in the item's own
            // layout.
            title = (TextView) root.findViewById(R.id.tv_title);
        }
    }

}
