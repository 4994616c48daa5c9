/*
 * Binds comment rows in a recycler list, where each row's data is a Map holding content, userName,
 * createTime and headPicture. The base adapter calls onCreateBaseViewHolder to inflate
 * item_layout_comment, and ViewHolder looks up its child views once in onInitializeView.
 * onBindBaseViewHolder then reads the Map at that position from mData and copies its values into
 * those views.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends RcvBaseAdapter<Map> {

    public CommentAdapter(Context context, List<Map> datas) {
        super(context, datas);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder vh, int position) {
        ViewHolder holder = (ViewHolder) vh;

        Map map = mData.get(position);
        String content = (String) map.get("content");
        String userName = (String) map.get("userName");
        // createTime must be present as a Long holding epoch milliseconds, which is what new Date
        // expects; the cast unboxes it, so a missing key or another number type fails here.
        long createTime = (long) map.get("createTime");
        String headPicture = (String) map.get("headPicture");

        holder.userNameView.setText(userName);
        holder.contentView.setText(content);
        // The pattern gives a date and a 24-hour time with seconds, formatted in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sd = sdf.format(new Date(createTime));
        holder.timeView.setText(sd);
        // headPicture is appended directly to a fixed media host prefix, so the value has to carry
        // its own leading path separator.
        GlobalUtil.imageLoad(holder.avatarView, "https://media.app.example" + headPicture);

    }

    public static class ViewHolder extends BaseViewHolder {
        public CircleImageView avatarView;
        public TextView userNameView;
        public View rootView;
        public TextView timeView;
        public TextView contentView;

        @Override
        public void onInitializeView(View itemView) {
            // rootView keeps the whole row, and the child views are resolved by id once per holder
            // so every later bind can reuse them.
            rootView = itemView;
            avatarView = rootView.findViewById(R.id.headPortraitView);
            userNameView = rootView.findViewById(R.id.userNameView);
            timeView = rootView.findViewById(R.id.timeView);
            contentView = rootView.findViewById(R.id.contentView);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_layout_comment);
    }
}
