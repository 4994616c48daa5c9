/*
 * Shows a grid of recordings and sets for choosing videos, recording each pick in the shared
 * static TaskSelectVideoUtil.videoList, which is capped at 50 entries. Each row is first
 * classified as "video" or "set": videos get a checkbox and play icon, and sets get a set badge
 * instead. Checking a box appends a SelectedVideo and posts a VideoSelectEvent carrying
 * selectType; unchecking removes every entry with that videoId. On rebind, the checkbox first
 * follows checkedStates by position and is then overridden by membership in the shared list.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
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

public class DubVideoSelectRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Keyed by adapter position, not by video id. Only positions whose box was checked are stored;
     * unchecking removes the key rather than storing false.
     */
    public Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * May stay null; row taps are then ignored.
     */
    public ItemClickListener clickListener;
    /**
     * Copied into every VideoSelectEvent this adapter posts.
     */
    public int selectType;

    public DubVideoSelectRcvAdapter(Context context, List<Map<String, Object>> data, int type) {
        super(context, data);
        this.selectType = type;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_record_select);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        bindContent((ContentViewHolder) holder, position);
    }

    public final void bindContent(ContentViewHolder viewHolder, int position) {
        Map<String, Object> contentMap = mData.get(position);

        // Cover and name are fetched with GeneralUtils.getStringV over several candidate keys,
        // because rows may carry different field names.
        String coverPath = GeneralUtils.getStringV(contentMap, "cover_path", "coverPath", "set_cover_path");
        String mp4Path = contentMap.get("video_path") == null ? "" : contentMap.get("video_path").toString();
        String videoName = GeneralUtils.getStringV(contentMap, "video_name", "name", "set_name", "setName");
        // A key that is present with a null value counts as missing. When neither key has a
        // value, "--" is used.
        String playCount = contentMap.get("video_play_count") != null ? contentMap.get("video_play_count").toString()
                : (contentMap.get("play_count") != null ? contentMap.get("play_count").toString() : "--");
        String videoId = GeneralUtils.getStringV(contentMap, "video_id", "id");
        // Examples: {type: "album"} gives "album" here and then "video" below. A row holding both
        // set_id and video_id gives "set", because set_id is checked first.
        String contentType = "";
        // These checks decide contentType first. Any result other than "set" becomes "video", and
        // when these all miss a row is a set only if "setId" exists.
        if (contentMap.containsKey("set_id")) {
            contentType = "set";
        } else if (contentMap.containsKey("video_id")) {
            contentType = "video";
        } else if (contentMap.get("type") != null) {
            contentType = contentMap.get("type").toString();
        }
        // An item without a known type but with a setId is also shown as a set
        if (TextUtils.isEmpty(contentType) && contentMap.containsKey("setId")) {
            contentType = "set";
        } else if (!"set".equals(contentType)) {
            contentType = "video";
        }

        viewHolder.titleView.setText(videoName);
        GlobalUtil.imageLoad(viewHolder.coverView, "https://media.example" + coverPath);
        // After normalisation, contentType is always "video" or "set", so exactly one branch runs
        // and recycled views never keep stale visibility.
        if ("video".equals(contentType)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.setIconView.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else if ("set".equals(contentType)) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.setIconView.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setVisibility(View.GONE);
        }
        // Recreated on every bind and captures this row's position and field values. The box's new
        // state is read after the click has toggled it.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    // The cap is checked before adding. With 49 entries the pick goes through and
                    // makes 50; at 50 the box is unchecked again and a toast is shown.
                    if (TaskSelectVideoUtil.videoList.size() < 50) {
                        checkedStates.put(position, true);
                        SelectedVideo selectedVideo = new SelectedVideo();
                        selectedVideo.setPlayCount(playCount);
                        selectedVideo.setVideoName(videoName);
                        selectedVideo.setVideoId(videoId);
                        selectedVideo.setAuthor("");
                        selectedVideo.setFilePath(coverPath);
                        selectedVideo.setMp4Path(mp4Path);
                        TaskSelectVideoUtil.videoList.add(selectedVideo);

                        // Posted after the list has been changed, so subscribers reading
                        // TaskSelectVideoUtil.videoList see the new pick.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new VideoSelectEvent(selectType));
                    } else {
                        checkBox.setChecked(false);
                        ToastUtil.showToast("您最多只能选择50个视频!");
                    }
                } else {
                    checkedStates.remove(position);
                    // Each matching entry is removed, and j-- keeps the index on the element that
                    // shifted into slot j, so duplicates are all removed. One event is posted per
                    // removed entry.
                    for (int j = 0; j < TaskSelectVideoUtil.videoList.size(); j++) {
                        if (videoId.equals(TaskSelectVideoUtil.videoList.get(j).getVideoId())) {
                            TaskSelectVideoUtil.videoList.remove(j);
                            j--;
                            org.greenrobot.eventbus.EventBus.getDefault().post(new VideoSelectEvent(selectType));
                        }
                    }
                }
            }
        });

        // The position map sets the first guess. It is overridden below whenever the shared list
        // is non-empty.
        if (checkedStates != null && checkedStates.containsKey(position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        // If videoId is found, the box ends checked. If the list is non-empty and lacks this id,
        // the first mismatch unchecks it and it stays unchecked. Example: position 3 is in
        // checkedStates but the list holds only other ids, so the box ends unchecked. An empty
        // list leaves the position-based state unchanged.
        for (int j = 0; j < TaskSelectVideoUtil.videoList.size(); j++) {
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(j).getVideoId())) {
                viewHolder.checkBox.setChecked(true);
                break;
            } else {
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                }
            }
        }

        // A tap on the whole row is separate from the checkbox and only forwards the position to
        // clickListener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(position);
                }
            }
        });
    }

    /**
     * Clears only the position map; TaskSelectVideoUtil.videoList is untouched, so rebinding still
     * checks any videos listed there.
     */
    public void clearChecked() {
        checkedStates.clear();
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public static class ContentViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView coverView;
        public TextView setIconView;
        public RelativeLayout cardLayout;
        public CheckBox checkBox;
        public TextView titleView;
        public View playIcon;

        public ContentViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverView = this.itemView.findViewById(2131297124);
            setIconView = this.itemView.findViewById(R.id.tv_set_icon);
            cardLayout = this.itemView.findViewById(R.id.rl_cover);
            checkBox = this.itemView.findViewById(R.id.cb_select);
            titleView = this.itemView.findViewById(R.id.tv_title);
            playIcon = this.itemView.findViewById(R.id.iv_play_area);

            // Card height is (half the display width − 21dp) / 1.8. Example: 1080px at density 3
            // gives 540 − 63 = 477, so 265px.
            int width = DensityUtil.getDisplayWidth(itemView.getContext()) / 2 - DensityUtil.dip2px(itemView.getContext(), 21);
            int height = (int) (width / 1.8);
            LayoutUtils.setLayoutHeight(cardLayout, height);
        }

    }

}
