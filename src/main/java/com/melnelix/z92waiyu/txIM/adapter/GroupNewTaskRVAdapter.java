/*
 * Binds rows of video and video-set maps into a grid where video rows carry a checkbox that adds
 * or removes a SelectedVideo in the shared static list TaskSelectVideoUtil.videoList. Each bind
 * reads the row's fields from alternative map keys and decides whether it is a "set" or a "video"
 * row. It then restores the tick from the position-keyed selectedMap, and the shared list's
 * contents override that. The shared list is capped at six entries, and the optional check and
 * click listeners are told about changes by position.
 */
package com.melnelix.z92waiyu.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ItemClickListener;
import listener.OnItemCheckListener;

public class GroupNewTaskRVAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Ticked positions in this adapter, keyed by adapter position rather than video id, so they
     * only line up with rows while the data order stays the same.
     */
    public Map<Integer, Boolean> selectedMap=new HashMap<>();
    public ItemClickListener itemClickListener;
    public OnItemCheckListener checkListener;

    public GroupNewTaskRVAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }
    /**
     * Empties only the local position map; entries already added to TaskSelectVideoUtil.videoList
     * stay there.
     */
    public void clearSelection(){
        selectedMap.clear();
    }
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {

        ContentViewHolder holder = (ContentViewHolder) baseHolder;
        bindVideoItem(holder,position);
    }
    public final void bindVideoItem(ContentViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);
        // Cover path, name and id each come from GeneralUtils.getStringV over a list of
        // alternative keys, so maps from different sources can share this binder.
        String filePath = GeneralUtils.getStringV(map, "cover_path", "coverPath", "set_cover_path");
        String mp4Path = map.get("video_path") == null ? "" : map.get("video_path").toString() ;
        String videoName = GeneralUtils.getStringV(map, "video_name", "name", "set_name", "setName");
        // The play count prefers "video_play_count", then "play_count", and falls back to "--"
        // when neither key exists.
        String playCount;
        if (map.containsKey("video_play_count")) {
            playCount = map.get("video_play_count").toString();
        } else if (!map.containsKey("play_count")) {
            playCount = "--";
        } else {
            playCount = map.get("play_count").toString();
        }
        String videoId = GeneralUtils.getStringV(map, "video_id", "id");
        // A "set_id" key means a set and a "video_id" key means a video; otherwise the map's own
        // "type" value is used. If that leaves it empty, "setId" marks a set and anything else
        // defaults to video, so a map holding only "id" and "name" binds as a video.
        String type = "";
        if (map.containsKey("set_id")) {
            type = "set";
        } else if (map.containsKey("video_id")) {
            // 标记为视频
            type = "video";
        } else {
            if (map.get("type")!=null){
                type=map.get("type").toString();
            }
        }
        if (TextUtils.isEmpty(type) && map.containsKey("setId")) {
            type = "set";
        }else if (TextUtils.isEmpty(type)) {
            type = "video";
        }

        holder.nameView.setText(videoName);
        GlobalUtil.imageLoad(holder.coverImage,"https://media.92waiyu.net"+filePath);
        // Only video rows can be ticked; set rows hide the checkbox and mask and show the play
        // count instead.
        if ("video".equals(type)) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.playCountView.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.VISIBLE);
        } else if ("set".equals(type)) {
            holder.checkBox.setVisibility(View.GONE);
            holder.playCountView.setVisibility(View.VISIBLE);
            holder.extraView.setVisibility(View.GONE);
        }
        String finalPlayCount = playCount;
        String finalVideoName = videoName;
        String finalFilePath = filePath;
        String finalVideoId = videoId;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox= (CheckBox) view;
                // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
                // is the new state the user asked for.
                if (checkBox.isChecked())
                {
                    selectedMap.put(position,true);
                    // The cap counts the shared list rather than selectedMap, so videos picked
                    // elsewhere count too; with six already stored, a seventh tick is undone and a
                    // toast is shown.
                    if (TaskSelectVideoUtil.videoList.size()>=6)
                    {

                        checkBox.setChecked(false);
                        selectedMap.remove(position);
                        ToastUtil.showToast("您最多只能选择6个视频!");
                    }else {
                        //选择
                        SelectedVideo selectedVideo=new SelectedVideo();
                        selectedVideo.setPlayCount(finalPlayCount);
                        selectedVideo.setVideoName(finalVideoName);
                        selectedVideo.setVideoId(finalVideoId);
                        selectedVideo.setAuthor("");
                        selectedVideo.setFilePath(finalFilePath);
                        selectedVideo.setMp4Path(mp4Path);
                        TaskSelectVideoUtil.videoList.add(selectedVideo);
                        if (checkListener!=null)
                            checkListener.onItemCheck(position,true);
                    }
                }else {
                    // Unticking removes every shared-list entry whose id matches this row's id.
                    selectedMap.remove(position);
                    for (int i=0;i<TaskSelectVideoUtil.videoList.size();i++)
                    {
                        if (finalVideoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId()))
                        {
                            TaskSelectVideoUtil.videoList.remove(i);
                            if (checkListener!=null)
                                checkListener.onItemCheck(position,true);
                        }

                    }
                }
            }
        });
        // The tick is restored from selectedMap first, and that result stands when the shared list
        // is empty because the loop below then never runs.
        if (selectedMap!=null && selectedMap.containsKey(position))
        {
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }
        // When the shared list has entries, a matching id leaves the box ticked and stops the
        // loop. If no entry matches, the box ends unticked even if selectedMap had it.
        for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++)
        {
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId()))
            {
                holder.checkBox.setChecked(true);
                break;
            }else {
                if (holder.checkBox.isChecked())
                    holder.checkBox.setChecked(false);
            }
        }
        // Whole-row taps report the bound position to itemClickListener, separately from checkbox
        // taps.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });

    }
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_show);
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView playCountView;
        public RelativeLayout contentLayout;
        public CheckBox checkBox;
        public TextView nameView;
        public View extraView;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            coverImage = (SelectableRoundedImageView) rootView.findViewById(R.id.cover);
            playCountView = (TextView) rootView.findViewById(R.id.value_play_count);
            contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
            checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
            nameView = (TextView) rootView.findViewById(R.id.name);
            extraView = (View) rootView.findViewById(R.id.mask);
            int mScreenWidth=DensityUtil.getDisplayWidth(rootView.getContext());
            int mRawWidth=DensityUtil.dip2px(rootView.getContext(),21);
            // Content height is half the screen width minus 21dp, divided by 1.8; for example, a
            // 1080 px screen where 21dp is 63 px gives (540 − 63) / 1.8 ≈ 265 px.
            int mAspectWidth = mScreenWidth/2 - mRawWidth;
            double height = mAspectWidth / 1.8;
            LayoutUtils.setLayoutHeight(contentLayout, (int) height);
        }
    }

}
