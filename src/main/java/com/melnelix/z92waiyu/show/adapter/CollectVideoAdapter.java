/*
 * Shows a user's collected videos with a cover, title, a formatted play count and an optional
 * heart status icon, and opens the video detail screen when a row is tapped. setEditMode switches
 * every row into a mode where a select box appears; tapping it records the row in selectedPosition
 * and reports its ids through OnItemActionListener. The caller then calls removeSelected to drop
 * that row from the shared items list and notify the RecyclerView. The cover height is computed
 * once in the constructor and handed to each VideoViewHolder.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CollectVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public Context context;
    public List<Map<String, Object>> items;
    public LayoutInflater inflater;
    public OnItemActionListener listener;
     /**
      * Pixel height given to every cover; it stays 0 if the constructor gets a null context.
      */
     public int itemHeight;
    public boolean editMode = false;
    /**
     * -1 means no row is pending removal; set by a select-box tap and cleared by removeSelected.
     */
    public int selectedPosition = -1;


    /**
     * 构造函数
     */
    public CollectVideoAdapter(Context context, List<Map<String, Object>> list) {
        // With a null context every field is left unset: items and inflater stay null and
        // itemHeight stays 0.
        if (context == null) return;
        this.context = context;
        items = list;
        inflater = LayoutInflater.from(context);
        // Integer pixel math: a 1080px screen at density 3 gives 540 - 63 = 477, and 477 / 1.8
        // truncates to 265.
        int imageWidth = (DensityUtil.getDisplayWidth(context) / 2) - DensityUtil.dip2px(context, 21f);
        itemHeight = (int) (imageWidth / 1.8);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Edit mode cannot be turned on for an empty list. The false return tells the caller nothing
     * changed.
     */
    public boolean setEditMode(boolean editMode) {
        if(editMode && (items == null || items.isEmpty())){
            return false;
        }
        this.editMode = editMode;
        // Rebinds every row so the select boxes and cover loader match the new mode.
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * 创建视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_recyclerview_collect_video, parent, false), itemHeight);
    }

    /**
     * 绑定组件
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    public final void bindItem(VideoViewHolder holder, int position) {
        Map<String, Object> map = items.get(position);
        String videoName = map.get("video_name") == null ? "" : map.get("video_name").toString();
        String coverPath = map.get("cover_path") == null ? "" : map.get("cover_path").toString();
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        String collectId = map.get("collectId") == null ? "" : map.get("collectId").toString();
        // playCount must be stored as a boxed Integer for this cast.
        int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
        String integralActivate = map.get("integralActivate") == null ? "1" : map.get("integralActivate").toString();
        String isActivate = map.get("isActivate") == null ? "1" : map.get("isActivate").toString();

        //封面
        if(editMode) {
            // Which image loader is used depends only on editMode.
            GlobalUtil.imageLoadNoDefault(holder.coverImage, "https://media.92waiyu.net" + coverPath);
        }else{
            GlobalUtil.imageLoad(holder.coverImage, "https://media.92waiyu.net" + coverPath);
        }
        // The icon appears only when integralActivate is "0"; isActivate "0" then shows the
        // unfilled heart and any other value the filled one. Both keys default to "1", so a row
        // missing integralActivate hides the icon.
        if ("0".equals(integralActivate)) {
            if("0".equals(isActivate)){
                holder.statusIcon.setImageResource(R.mipmap.img_unheart);
            }else{
                holder.statusIcon.setImageResource(R.mipmap.img_heart);
            }
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        //标题
        holder.titleText.setText(videoName);
        //播放次数
        if (playCount > 10000) {
            try {
                DecimalFormat df = new DecimalFormat(".#");
                double v = playCount / 10000.0;
                String format = df.format(v);
                holder.playCountText.setText(format + "万");
            } catch (NumberFormatException e) {
                holder.playCountText.setText("");
            }
        } else {
            holder.playCountText.setText(playCount + "");
        }
        //删除
        if(editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            // With no listener set, the box is shown but this bind attaches no click handler to
            // it.
            if(listener != null) {
                holder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the bind-time position before calling back, so a later
                        // removeSelected knows which row to drop.
                        selectedPosition = position;
                        listener.onDeleteClick(videoId, collectId);
                    }
                });
            }
        }else{
            holder.selectBox.setVisibility(View.GONE);
        }

        //item 点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row tap opens the detail screen in edit mode too.
                context.startActivity(VideoDetailActivity.buildIntent(context, videoId));
            }
        });
    }
    /**
     * 删除视频
     */
    public void removeSelected(){
        // No pending selection, nothing to remove.
        if(selectedPosition == -1){
            return;
        }
        // Guards against an index left over after the list shrank or was replaced.
        if(items == null || selectedPosition >= items.size()){
            return;
        }
        items.remove(selectedPosition);
        // Example: with 5 items and position 2 selected, the list shrinks to 4 and row 2 is
        // animated out.
        notifyItemRemoved(selectedPosition);

        // The rows after the removed one are rebound so their click listeners capture the new
        // positions (here 2 rows from index 2). When the last row was removed, no rows follow it
        // and this is skipped.
        if(selectedPosition != items.size()) {
            notifyItemRangeChanged(selectedPosition, items.size() - selectedPosition);
        }

        // Cleared so a repeated call does nothing.
        selectedPosition = -1;
        ToastUtil.show(context, "取消收藏~");
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * ViewHolder
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView statusIcon;
        public TextView titleText;
        public TextView playCountText;
        public SelectableRoundedImageView coverImage;
        public ImageView selectBox;

        /**
         * imageHeight comes from the adapter's itemHeight; the cover's layout height is fixed here
         * once per holder.
         */
        public VideoViewHolder(View itemView, int imageHeight) {
            super(itemView);
            rootView = itemView;
            playCountText = itemView.findViewById(R.id.tv_playcount_collect_video);
            titleText = itemView.findViewById(R.id.tv_name_collect_video);
            coverImage = itemView.findViewById(R.id.iv_ImageView_collect_video);
            selectBox = itemView.findViewById(R.id.iv_select_box);
            statusIcon = itemView.findViewById(R.id.iv_video_staus);
            //设置封面图片大小
            ViewGroup.LayoutParams cover_params = coverImage.getLayoutParams();
            cover_params.height = imageHeight;
            coverImage.setLayoutParams(cover_params);
        }
    }

    /**
     * listener
     **/
    public interface OnItemActionListener {
        /**
         * Receives the video id and collect id of the row whose select box was tapped.
         */
        void onDeleteClick(String videoId, String collectId);
    }

}
