/*
 * Shows cover thumbnails of the videos held in the shared list TaskSelectVideoUtil.videoList, or
 * maxCount placeholder images while that list is empty. The list is read live on every count and
 * bind, so the adapter has to be notified after the list changes. Every tap is forwarded to the
 * listener as index 0.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;

import listener.ItemClickListener;

public class GroupNewTaskSelectedVideoAdapter extends RecyclerView.Adapter
{
    public Context context;
    /**
     * Set once in each constructor from the shared list's size and not updated afterwards.
     */
    public boolean hasVideos=false;
    public int maxCount=6;
    public ItemClickListener listener;
    public GroupNewTaskSelectedVideoAdapter(Context context) {
        this.context = context;
        if (TaskSelectVideoUtil.videoList.size()>0)
            hasVideos=true;
    }
    @Override
    public int getItemCount() {
        // For example, three selected videos give three items, and none gives maxCount
        // placeholders: six unless the second constructor set another value.
        if (TaskSelectVideoUtil.videoList.size()>0)
        {
            return TaskSelectVideoUtil.videoList.size();
        }else {
            return maxCount;
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (TaskSelectVideoUtil.videoList.size()>0)
        {
            SelectedVideo selectedVideo = TaskSelectVideoUtil.videoList.get(position);
            // A missing file path becomes an empty string before the media host prefix is added.
            String filePath = selectedVideo.getFilePath() == null ? "" : selectedVideo.getFilePath();
            GlobalUtil.imageLoad(((ViewHolder) holder).coverImage,"https://media.92waiyu.net"+filePath);
        }else {
            if (holder instanceof ViewHolder)
                ((ViewHolder) holder).coverImage.setImageResource(R.drawable.ic_image);
        }
        ((ViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 0 whichever slot was tapped, so the listener cannot tell slots apart.
                if (listener!=null)
                    listener.onClick(0);
            }
        });

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_selected_videos, null, false);
        return new ViewHolder(contentView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            coverImage = (SelectableRoundedImageView) rootView.findViewById(R.id.image);
        }
    }
    public GroupNewTaskSelectedVideoAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        if (TaskSelectVideoUtil.videoList.size()>0)
            hasVideos=true;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
