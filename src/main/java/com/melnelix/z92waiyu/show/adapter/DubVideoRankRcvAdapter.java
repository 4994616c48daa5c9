/*
 * Shows a ranking list in which each row has a user's avatar with a level icon and a surround
 * frame, the user's name, and a count. The three image paths go to the avatar view's
 * loadAllImagesNoScheme, while the name and count are set as plain text. Tapping a row passes that
 * row's "dub_id" to the listener.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.StringClickListener;

public class DubVideoRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public StringClickListener listener;
    public DubVideoRankRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> objectMap = mData.get(position);
        // Each value falls back to "" when its key is missing, so a row with no "count" shows an
        // empty count rather than 0.
        String headPicture = objectMap.get("headPicture")==null?"":objectMap.get("headPicture").toString();
        String likeNumber = objectMap.get("count")==null?"":objectMap.get("count").toString();
        String name = objectMap.get("userName")==null?"":objectMap.get("userName").toString();
        String level = objectMap.get("level_icon")==null?"":objectMap.get("level_icon").toString();
        String dub_id = objectMap.get("dub_id")==null?"":objectMap.get("dub_id").toString();
        String faceSurround = objectMap.get("faceSurround")==null?"":objectMap.get("faceSurround").toString();

        // Unlike the image loads in the other adapters here, no media host prefix is added to
        // these paths before the call.
        viewHolder.avatarView.loadAllImagesNoScheme(headPicture, level, faceSurround);
        viewHolder.nameText.setText(name);
        viewHolder.countText.setText(likeNumber);

        // The listener fires even when "dub_id" is missing; in that case it receives "".
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(dub_id);
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder{
        public View rootView;
        public PortraitPendantImageView avatarView;
        public TextView nameText;
        public TextView countText;

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.avatarView = rootView.findViewById(R.id.view_avatar);
            this.nameText = rootView.findViewById(R.id.tv_user_name);
            this.countText = rootView.findViewById(R.id.tv_number);
        }
        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * Replaces any earlier listener. With null set, row taps report nothing.
     */
    public void setListener(StringClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_rank);
    }
}
