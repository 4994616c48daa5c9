/*
 * Lists videos a user can pick for dubbing, each with its cover, title and formatted play count.
 * Tapping anywhere on a row passes that row's videoId to selectListener, or does nothing if no
 * listener is set.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

import listener.StringClickListener;

public class CompetitionSelectVideoToDubAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public StringClickListener selectListener;

    public CompetitionSelectVideoToDubAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setSelectListener(StringClickListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Only the id is forwarded; the view is not used.
     */
    private void onVideoClick(String videoId, View view) {
        if (selectListener != null) {
            selectListener.onClick(videoId);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // All rows share a single layout, and viewType is ignored.
        return new ViewHolder(parent, 2131493306);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        // The play count is read from the playCount key.
        String browseCount = map.get("playCount") == null ? "" : map.get("playCount").toString();
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.app.example" + coverPath);
        viewHolder.videoNameText.setText(videoName);
        // The count is parsed as a double, so input such as "1234" or "1.2E3" is accepted, and the
        // number is then formatted by TextUtil.formatCount.
        viewHolder.playCountText.setText(TextUtil.formatCount(Double.parseDouble(browseCount)));

        // The whole row is the tap target, and the lambda captures this row's videoId at bind
        // time.
        viewHolder.rootView.setOnClickListener(v -> {
            onVideoClick(videoId, v);
        });
    }

    /**
     * Caches the cover, play-count and title views once per holder.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView playCountText;
        public TextView videoNameText;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            this.coverImage = rootView.findViewById(2131297079);
            this.playCountText = rootView.findViewById(2131298379);
            this.videoNameText = rootView.findViewById(2131298583);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
