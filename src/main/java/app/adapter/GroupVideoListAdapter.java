/*
 * Lists the videos of one work as checkable rows; each row shows the same shared cover and title
 * with its own publish time. Only the row at selectedPosition is drawn checked. Checkbox taps are
 * reported to an OnItemCheckListener, and the owner makes a choice stick by calling
 * setSelectedPosition, which refreshes all rows. Tapping the cover plays the row's videoPath in
 * MediaPlayerActivity.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

import listener.OnItemCheckListener;

public class GroupVideoListAdapter extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> items;
    public OnItemCheckListener checkListener;
    /**
     * One cover and one title are shared by every row; only the time and the video path differ per
     * item.
     */
    public String coverPath, title;
    /**
     * A value of -1 means no row is checked.
     */
    public int selectedPosition = -1;

    public GroupVideoListAdapter(Context context, List<Map<String, Object>> items, String coverPath, String title) {
        this.context = context;
        this.items = items;
        this.coverPath = coverPath;
        this.title = title;
    }

    /**
     * Refreshes the whole list, so the previously checked row is cleared and the new one is drawn
     * checked.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        VideoItemViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_video_work_list, null);
            holder = new VideoItemViewHolder(view, context);
            view.setTag(holder);
        } else {
            holder = (VideoItemViewHolder) view.getTag();
        }
        // The checked state is reset from selectedPosition on every bind, so a tap that the owner
        // does not confirm through setSelectedPosition is undone on the next refresh.
        if (position == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        Map<String, Object> videoInfo = items.get(position);
        // A missing key yields an Integer 0, which matches neither branch below and leaves
        // createTime at 0. A Double such as 1.6E12 is rounded to the nearest long.
        long createTime = 0;
        // 时间可能以Long或Double形式保存
        Object createTimeValue = videoInfo.containsKey("createTime") ? videoInfo.get("createTime") : 0;
        if (createTimeValue instanceof Long) {
            createTime = (Long) createTimeValue;
        } else if (createTimeValue instanceof Double) {
            createTime = Math.round((Double) createTimeValue);
        }
        // Every "/Video" substring is removed, so "/Video/a.mp4" becomes "/a.mp4"; a missing path
        // becomes an empty string, which disables playback.
        String videoPath = videoInfo.get("videoPath") == null ? "" : videoInfo.get("videoPath").toString().replace("/Video", "");

        holder.timeText.setText("发布时间：" + DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));
        holder.titleText.setText(title);
        GlobalUtil.imageLoad(holder.coverImage, "https://media.example" + coverPath);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the box's state after the tap; with no listener set, the tap only
                // toggles the box visually.
                if (((CheckBox) view).isChecked()) {
                    if (checkListener != null) {
                        checkListener.onItemCheck(position, true);
                    }
                } else {
                    if (checkListener != null) {
                        checkListener.onItemCheck(position, false);
                    }
                }
            }
        });

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(videoPath)) {
                    context.startActivity(MediaPlayerActivity.newIntent(context, videoPath, "NETWORK_VIDEO", -1));
                }
            }
        });
        return view;
    }

    public static class VideoItemViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public CheckBox checkBox;
        public TextView timeText, titleText;
        public RelativeLayout container;

        public VideoItemViewHolder(View v, Context context) {
            itemView = v;
            coverImage = v.findViewById(R.id.iv_video_work_list_adapter_roundeimage);
            checkBox = v.findViewById(R.id.cb_adapter_check_button);
            timeText = v.findViewById(R.id.tv_adapter_video_work_time_name);
            titleText = v.findViewById(R.id.tv_adapter_video_work_list_title);
            container = v.findViewById(R.id.rl_video_work_list_adapter_container);
            //屏幕宽度
            int displayWidth = DensityUtil.getDisplayWidth(context);
            int margin = DensityUtil.dip2px(context, 12);
            // Sizes the row for half the screen minus a 12dp margin at a 1.8 aspect ratio; for
            // example, a width of 1080 and a margin of 36 gives (540 - 36) / 1.8 = 280 pixels.
            container.getLayoutParams().height = (int) ((displayWidth / 2 - margin) / 1.8);
        }
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }
}
