/*
 * Lists the videos held in the shared static list TaskSelectVideoUtil.videoList, which the adapter
 * reads for every count, item and row. It also removes entries from that list directly. Each row
 * shows a thumbnail and a name. Tapping the thumbnail plays the video's mp4 path in
 * MediaPlayerActivity as a network video. Deleting removes the entry, calls notifyDataSetChanged
 * and then tells the optional ItemDeleteListener which position went. Because the data lives
 * outside the adapter, other code that changes videoList must call notifyDataSetChanged on this
 * adapter.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;

import listener.ItemDeleteListener;

public class SelectedVideoAdapter2 extends BaseAdapter {

    public Context context;
    public ItemDeleteListener deleteListener;

    public SelectedVideoAdapter2(Context context) {
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoHolder holder;
        if (convertView == null) {
            // The view is inflated without a parent, and the holder is kept in the tag so recycled
            // rows skip both the lookups and the height calculation.
            convertView = LayoutInflater.from(context).inflate(R.layout.video_item2, null);
            holder = new VideoHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }

        //获取数据
        SelectedVideo data = TaskSelectVideoUtil.videoList.get(position);
        String filePath = data.getFilePath();
        String videoName = data.getVideoName();

        // A null path becomes an empty path and a null name becomes a double-dash placeholder, so
        // null is never written into these views.
        if (filePath == null) {
            filePath = "";
        }

        if (videoName == null) {
            videoName = "--";
        }

        holder.nameView.setText(videoName);
        GlobalUtil.imageLoad(holder.thumbnail, "https://media.example" + filePath);

        //设置监听
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is removed by the position captured when this row was bound. The
                // notify call then rebinds the remaining rows with their shifted positions before
                // the listener is told.
                TaskSelectVideoUtil.videoList.remove(position);
                notifyDataSetChanged();
                if (deleteListener != null)
                    deleteListener.itemDelete(position);
            }
        });
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is looked up at tap time, and a null mp4 path makes the tap do nothing.
                String mp4Path = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
                if (mp4Path != null)
                    context.startActivity(MediaPlayerActivity.newIntent(context, mp4Path, "NETWORK_VIDEO", -1));
            }
        });
        return convertView;
    }

    public static class VideoHolder {

        public View itemView;
        public RelativeLayout container;
        public TextView nameView;
        public SelectableRoundedImageView thumbnail;
        public ImageView deleteButton;

        /**
         * The context is used only to measure the screen for the row height.
         */
        public VideoHolder(View convertView, Context context) {
            itemView = convertView;
            thumbnail = itemView.findViewById(R.id.thumbnail);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            container = itemView.findViewById(R.id.rl_video_container);
            nameView = itemView.findViewById(R.id.video_name);

            int displayWidth = DensityUtil.getDisplayWidth(context);
            int padding = DensityUtil.dip2px(context, 21);

            // The container height is half the screen width, less 21dp, divided by 1.8. For a
            // 1080px-wide screen at density 3, that is (540 - 63) / 1.8, which truncates to 265px.
            int size = (int) ((displayWidth / 2 - padding) / 1.8);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            // Only the height is written, into the container's existing params object; the width
            // stays as the layout defines it.
            lp.height = size;
        }
    }


    @Override
    public int getCount() {
        return TaskSelectVideoUtil.videoList.size();
    }

    @Override
    public Object getItem(int i) {
        return TaskSelectVideoUtil.videoList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDeleteListener(ItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
