/*
 * Binds each group, held as a string-keyed map, to one discovery row and opens that group's info
 * screen on tap. onCreateBaseViewHolder inflates item_group_discover, and the holder's
 * onInitializeView looks up the five views once. After that, onBindBaseViewHolder only reads mData
 * and writes the text, the avatar image and a click listener.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.txIM.activity.GroupInfoActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class GroupDiscoverAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public GroupDiscoverAdapter(Context context, List<Map<String,Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder only returns this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> stringObjectMap = mData.get(position);
        // Each text field falls back to an empty string when its key is missing or maps to null,
        // so setText never receives null. Any non-null value goes through toString, so a stored
        // number such as 35 shows as "35".
        String group_path = stringObjectMap.get("group_path")==null?"":stringObjectMap.get("group_path").toString();
        String group_name = stringObjectMap.get("group_name")==null?"":stringObjectMap.get("group_name").toString();
        String group_desc = stringObjectMap.get("group_desc")==null?"":stringObjectMap.get("group_desc").toString();
        String week_hot_count = stringObjectMap.get("week_hot_count")==null?"":stringObjectMap.get("week_hot_count").toString();
        String group_user_count = stringObjectMap.get("group_user_count")==null?"":stringObjectMap.get("group_user_count").toString();
        String group_id = stringObjectMap.get("group_id")==null?"":stringObjectMap.get("group_id").toString();
        // Unlike the text fields, this value is cast straight to int, and a missing or null limit
        // becomes 0.
        int user_count_limit = stringObjectMap.get("user_count_limit")==null?0:(int)stringObjectMap.get("user_count_limit");

        // The avatar address is a fixed base prefix followed by group_path, so a missing path
        // loads the bare prefix.
        GlobalUtil.imageLoad(viewHolder.avatarView, "https://media.example"+group_path);
        viewHolder.weekHotView.setText(week_hot_count);
        viewHolder.groupNameView.setText(group_name);
        viewHolder.descriptionView.setText(group_desc);

        // The count is written as "count/limit": 12 members with a limit of 200 shows "12/200",
        // and a missing limit shows "12/0". Without a count this view is cleared.
        if (!"".equals(group_user_count)) {
            viewHolder.userCountView.setText(group_user_count + "/" + user_count_limit);
        } else {
            viewHolder.userCountView.setText("");
        }

        // The listener is replaced on every bind, so a recycled row always opens the group it
        // currently shows. A missing id is passed on as an empty string.
        String finalGroup_id = group_id;
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(GroupInfoActivity.newIntent(getContext(), finalGroup_id));
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_group_discover);
    }

    /**
     * The fields are filled in onInitializeView and are only read by onBindBaseViewHolder.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public SelectableRoundedImageView avatarView;
        public TextView groupNameView;
        public TextView descriptionView;
        public TextView userCountView;
        public TextView weekHotView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            avatarView = rootView.findViewById(R.id.group_avatar);
            groupNameView = rootView.findViewById(R.id.group_name);
            descriptionView = rootView.findViewById(R.id.group_desc);
            userCountView = rootView.findViewById(R.id.group_user_count);
            weekHotView = rootView.findViewById(R.id.week_hot_count);
        }
    }
}
