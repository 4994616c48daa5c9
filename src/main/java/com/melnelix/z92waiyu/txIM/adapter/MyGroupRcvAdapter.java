/*
 * Binds the user's group maps into rows built with GroupDiscoverAdapter's holder and
 * layout_group_item, showing avatar, name, description and member count. Tapping a row opens
 * GroupConversationActivity for that group. Creation and binding must keep using the same holder
 * class, because the bind casts to it.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.txIM.activity.GroupConversationActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * 我的圈子RcView适配器
 */
public class MyGroupRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MyGroupRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        GroupDiscoverAdapter.ViewHolder holder = (GroupDiscoverAdapter.ViewHolder) baseHolder;
        Map<String, Object> map = mData.get(position);
        // Each missing string value becomes an empty string, so a group without an id still opens
        // the conversation screen with "".
        String groupPath = map.get("groupPath") == null ? "" : map.get("groupPath").toString();
        String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();
        String groupDesc = map.get("groupDesc") == null ? "" : map.get("groupDesc").toString();
        String groupUserCount = map.get("groupUserCount") == null ? "" : map.get("groupUserCount").toString();
        String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
        // The limit must be stored as an Integer for the cast; a missing limit counts as 0, which
        // shows, for example, "35/0".
        int userCountLimit = map.get("userCountLimit") == null ? 0 : (int) map.get("userCountLimit");
        GlobalUtil.imageLoad(holder.avatarView,"https://media.92waiyu.net"+groupPath);
        holder.groupNameView.setText(groupName);
        holder.descriptionView.setText(groupDesc);
        // For example, 35 members with a limit of 50 shows "35/50". A missing count clears the
        // text.
        if (!"".equals(groupUserCount)) {
            holder.userCountView.setText(groupUserCount + "/" + userCountLimit);
        } else {
            holder.userCountView.setText("");
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id and name captured at bind time are passed, so later edits to the map only
                // take effect after a rebind.
                GroupConversationActivity.start(getContext(), groupId, groupName);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new GroupDiscoverAdapter.ViewHolder(parent, R.layout.layout_group_item);
    }

}
