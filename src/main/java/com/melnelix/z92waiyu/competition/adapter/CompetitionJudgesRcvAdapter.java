/*
 * Displays judges as a read-only list of avatars and names. Each row's headPicture is appended to
 * the fixed media host prefix, and its userName is set on the name view. Either field falls back
 * to "" when missing, and rows get no click handling.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public CompetitionJudgesRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every row, whatever the viewType.
        return new ViewHolder(parent, 2131493298);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String userImg = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        GlobalUtil.imageLoad(viewHolder.avatarImage, "https://media.app.example" + userImg);
        viewHolder.userNameText.setText(userName);
    }

    /**
     * Resolves the avatar and name views once per holder, so each bind only sets their content.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView avatarImage;
        public TextView userNameText;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            this.avatarImage = rootView.findViewById(2131297083);
            this.userNameText = rootView.findViewById(2131298570);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
