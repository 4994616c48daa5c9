/*
 * Shows recommended works using raw, untyped lists and maps. Its holder extends the works holder
 * from DubIndexItemRcvAdapter, so bindWorks fills the shared works part of each row. This adapter
 * then adds the comment and praise counts.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class NetFriendRecommendAdapter extends RcvBaseAdapter {

    public NetFriendRecommendAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(parent, 2131493412);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Only MyViewHolder is ever created here; the check skips binding for any other holder
        // type.
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            Map item = (Map) mData.get(position);
            viewHolder.bindWorks(item);
            // Missing counts show as 0; present values must be Integer because of the int cast.
            int commentCount = item.get("commentCount") == null ? 0 : (int) item.get("commentCount");
            int praiseCount = item.get("praiseCount") == null ? 0 : (int) item.get("praiseCount");
            viewHolder.commentCountText.setText(TextUtil.intFormatFloat(commentCount));
            viewHolder.praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));
        }
    }

    /**
     * Reuses the works row layout logic and adds two counter text views.
     */
    public static class MyViewHolder extends DubIndexItemRcvAdapter.WorksViewHolder {
        public TextView commentCountText;
        public TextView praiseCountText;

        @Override
        public void onInitializeView(View view) {
            // The parent's setup runs first, so its views are ready before the two counters are
            // looked up.
            super.onInitializeView(view);
            commentCountText = this.itemView.findViewById(2131298137);
            praiseCountText = this.itemView.findViewById(2131298384);
        }

        public MyViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
