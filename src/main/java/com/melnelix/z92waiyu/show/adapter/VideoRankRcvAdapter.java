/*
 * Shows a ranking of user dubs, one row per map, reusing the row holder type declared in
 * DubVideoRankRcvAdapter. Each bind pulls the avatar picture, level icon, frame, name and count
 * from the map, with empty strings for absent keys. It hands the three image values to the avatar
 * view in one call. Tapping a row starts UserDubVideoDetailActivity for that row's "dub_id", using
 * the adapter's context.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * @description 用户配音界面配音排行榜适配器
 */
public class VideoRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {


    public VideoRankRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Rows are built with DubVideoRankRcvAdapter's nested holder, and onBindBaseViewHolder
        // casts to that same type. Changing one without the other causes a ClassCastException.
        return new DubVideoRankRcvAdapter.ViewHolder(parent, R.layout.item_video_show_rank_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final DubVideoRankRcvAdapter.ViewHolder viewHolder = (DubVideoRankRcvAdapter.ViewHolder) holder;
        final Map<String, Object> map = mData.get(position);
        // The keys mix camelCase and snake_case ("level_icon", "dub_id") and must match the data
        // exactly, or the value quietly becomes "".
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        final String count = map.get("count") == null ? "" : map.get("count").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String levelIcon = map.get("level_icon") == null ? "" : map.get("level_icon").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();
        final String dubId = map.get("dub_id") == null ? "" : map.get("dub_id").toString();
        viewHolder.avatarView.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
        viewHolder.nameText.setText(userName);
        viewHolder.countText.setText(count);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dubId is fixed when the row is bound. A row whose map lacks "dub_id" still opens
                // the detail screen, with an empty id.
                getContext().startActivity(UserDubVideoDetailActivity.createIntent(getContext(), dubId));
            }
        });
    }

}
