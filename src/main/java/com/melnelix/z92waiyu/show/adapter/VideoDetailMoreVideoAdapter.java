/*
 * Shows further videos as cards with a cover, title and play count, and sends the tapped card's id
 * to a StringClickListener. The card id is videoId when present, otherwise dubId, so one list can
 * hold both kinds of entries.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

import listener.StringClickListener;

public class VideoDetailMoreVideoAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public StringClickListener clickListener;

    public VideoDetailMoreVideoAdapter(Context context, List<Map<String,Object>> data) {
        super(context, data);
    }

    /**
     * The view argument is accepted but only the id is passed on; nothing happens while no
     * listener is set.
     */
    private void onVideoClick(String videoId, View view) {
        if (clickListener != null) {
            clickListener.onClick(videoId);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        String title = item.get("videoName") == null ? "" : item.get("videoName").toString();
        // The play count is shown as its raw string form, with no number formatting; a missing
        // value shows as empty text.
        String playCount = item.get("playCount") == null ? "" : item.get("playCount").toString();
        String cover = item.get("coverPath") == null ? "" : item.get("coverPath").toString();
        String videoId;
        // videoId takes priority; dubId is used only when videoId is missing, and an item with
        // neither reports an empty id.
        if (item.get("videoId") == null) {
            videoId = item.get("dubId") == null ? "" : item.get("dubId").toString();
        } else {
            videoId = item.get("videoId").toString();
        }

        // The cover path is appended to a fixed base URL, so an empty path still produces a
        // request for the bare base.
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://cdn.example" + cover);
        viewHolder.titleText.setText(title);
        viewHolder.playCountText.setText(playCount);
        viewHolder.itemView.setOnClickListener(v -> onVideoClick(videoId, v));
    }

    public void setClickListener(StringClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_detail_more_video);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView playCountText;
        public LinearLayout container;
        public TextView titleText;

        public ViewHolder(ViewGroup parent, int itemRes) {
            super(parent, itemRes);
        }

        /**
         * Sets the holder fields from the inflated root; they remain null until this has run.
         */
        @Override
        public void onInitializeView(View root) {
            itemView = root;
            coverImage = itemView.findViewById(R.id.iv_cover);
            playCountText = itemView.findViewById(R.id.tv_play_count);
            container = itemView.findViewById(R.id.ll_container);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }
}
