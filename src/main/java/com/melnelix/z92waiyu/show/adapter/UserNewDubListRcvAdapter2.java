/*
 * Shows a user's dub works in the row layout of NetFriendRecommendAdapter.MyViewHolder. bindWorks
 * fills the shared fields; this adapter then writes the formatted play and praise counts and
 * places a tag icon before the play count.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class UserNewDubListRcvAdapter2 extends RcvBaseAdapter<Map<String, Object>> {

    public UserNewDubListRcvAdapter2(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder creates only this holder type.
        NetFriendRecommendAdapter.MyViewHolder viewHolder = (NetFriendRecommendAdapter.MyViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        viewHolder.bindWorks(item);
        // A present value must be an Integer, since the Object is unboxed with a direct (int)
        // cast; a missing key counts as 0.
        int playCount = item.get("playCount") == null ? 0 : (int) item.get("playCount");
        int likeCount = item.get("praiseCount") == null ? 0 : (int) item.get("praiseCount");

        // The play count goes into the view named for comments, and the tag icon drawn on its left
        // marks it.
        viewHolder.commentCountText.setText(TextUtil.intFormatFloat(playCount));
        viewHolder.praiseCountText.setText(TextUtil.intFormatFloat(likeCount));
        GeneralUtils.drawableLeft(viewHolder.commentCountText, R.drawable.show_tag);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new NetFriendRecommendAdapter.MyViewHolder(parent, R.layout.layout_recommend_buy_id2);
    }
}
