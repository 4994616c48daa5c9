/*
 * Lists users from maps with an avatar and a name, tags the row belonging to the signed-in user,
 * and opens that user's profile page on tap. The signed-in id is read from SettingUtil once, when
 * the adapter is built, and compared with each row's user id.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class GroupTaskNotFinishAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public String currentUserId;

    public GroupTaskNotFinishAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
        currentUserId = SettingUtil.getUserId();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Map<String, Object> map = mData.get(position);
        // Missing avatar or name keys give empty strings, so only the media host prefix is loaded
        // and the name is blank.
        String headPicture = map.containsKey("headPicture") ? map.get("headPicture").toString() : "";
        String userName = map.containsKey("userName") ? map.get("userName").toString() : "";
        // The row's user id prefers "user_id", then "create_id", and is otherwise empty. An empty
        // id matches the current user only if that id is empty too.
        final String createId = map.containsKey("user_id") ? map.get("user_id").toString() : map.containsKey("create_id") ? map.get("create_id").toString() : "";
        holder.nameView.setText(userName);
        GlobalUtil.imageLoad(holder.avatar, "https://media.92waiyu.net" + headPicture);
        // The tag appears only on the row whose id equals the id captured at construction.
        if (createId.equals(currentUserId)) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without an id ignore taps; otherwise the profile opens with the row's id
                // and a freshly read current user id.
                if (!TextUtils.isEmpty(createId)) {
                    getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), createId, SettingUtil.getUserId()));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_group_innermest_members_item);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView tagView;
        public TextView subtitleView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            avatar = (CircleImageView) rootView.findViewById(R.id.avatar);
            nameView = (TextView) rootView.findViewById(R.id.name);
            tagView = (TextView) rootView.findViewById(R.id.tag_tv);
            subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
            // The subtitle is hidden on every row this holder creates.
            subtitleView.setVisibility(View.GONE);
        }
    }

}
