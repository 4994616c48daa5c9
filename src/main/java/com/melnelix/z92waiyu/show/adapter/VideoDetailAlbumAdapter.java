/*
 * Shows a video's album entries as text tiles and reports the tapped entry's videoId to an
 * OnAlbumClickListener. There is no constructor, so callers must set the public items, inflater
 * and itemClickListener fields directly, and inflater must be set before the first row is created.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;

import java.util.List;
import java.util.Map;

public class VideoDetailAlbumAdapter extends RecyclerView.Adapter<VideoDetailAlbumAdapter.ViewHolder> {

    public List<Map<String, Object>> items;
    public LayoutInflater inflater;
    public OnAlbumClickListener itemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with no parent, so the RecyclerView supplies the row's layout params instead of
        // the parent.
        View view = inflater.inflate(R.layout.item_video_detail_album, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> item = items.get(position);
        String itemId = item.get("videoId") == null ? "" : item.get("videoId").toString();
        String title = item.get("videoName") == null ? "" : item.get("videoName").toString();

        // Background and text color are set again on every bind, giving each tile the same style
        // whatever it showed before.
        holder.titleText.setBackgroundResource(R.drawable.shape_video_detail_album);
        holder.titleText.setTextColor(Color.parseColor("#000832"));
        holder.titleText.setText(title);
        // The listener is checked at bind time: rows bound before it is set get no click handler
        // until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(itemId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null items list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.tv);
        }
    }

    public interface OnAlbumClickListener {
        void onClick(String id);
    }
}
