/*
 * Displays the shared static TaskSelectVideoUtil.videoList as chosen-video tiles followed by one
 * extra "add" tile. Positions below the list size use view type 0 and bind a SelectedVideo's cover
 * and name, while the final position uses type 1 and only inflates the add layout. Deleting a tile
 * removes the entry from that shared list and then refreshes this adapter. Both holders compute
 * their tile height from the display width when they are created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;

public class SelectedVideoAdapter extends BaseAdapter {

    public Context context;


    public SelectedVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One more than the list size, to make room for the trailing add tile. With 3 selected
        // videos the count is 4, and position 3 is the add tile.
        return TaskSelectVideoUtil.videoList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return TaskSelectVideoUtil.videoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep video tiles and the add tile in separate recycling pools, so
        // getVideoView always receives a view whose tag is a SelectedVideoHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < TaskSelectVideoUtil.videoList.size())
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        int type = getItemViewType(i);
        if (type == 0) {
            v = getVideoView(i, v, viewGroup);
        } else if (type == 1) {
            v = getAddView(i, v, viewGroup);
        }
        return v;
    }

    public final View getVideoView(final int i, View view, ViewGroup viewGroup) {
        View v = view;
        SelectedVideoHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.selected_video_item, null);
            holder = new SelectedVideoHolder(v, context);
            v.setTag(holder);
        } else {
            holder = (SelectedVideoHolder) v.getTag();
        }
        SelectedVideo video = TaskSelectVideoUtil.videoList.get(i);
        // A missing path or name becomes an empty string. VideoSelectAdapter stores the cover path
        // in filePath, and it is appended to a fixed media host here to load the cover.
        String coverUrl = video.getFilePath() == null ? "" : video.getFilePath();
        String videoName = video.getVideoName() == null ? "" : video.getVideoName();
        GlobalUtil.imageLoad(holder.coverImage, "https://media.app.example" + coverUrl);
        holder.nameText.setText(videoName);

        // The listener is replaced on every bind, so it removes the index most recently bound to
        // this tile. notifyDataSetChanged then rebinds all tiles with their shifted positions.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskSelectVideoUtil.videoList.remove(i);
                notifyDataSetChanged();
            }
        });

        return v;
    }

    public final View getAddView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.selected_addview_item, null);
            v.setTag(new AddHolder(v, context));
        }
        return v;
    }

    public static class SelectedVideoHolder {
        public View itemView;
        public View container;
        public SelectableRoundedImageView coverImage;
        public ImageView deleteButton;
        public TextView nameText;

        public SelectedVideoHolder(View rootView, Context context) {
            itemView = rootView;
            container = itemView.findViewById(R.id.container);
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.video_cover);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_video);
            nameText = (TextView) itemView.findViewById(R.id.title);
            //初始好布局高度
            int width = DensityUtil.getDisplayWidth(context);
            int padding = DensityUtil.dip2px(context, 17 + 4.0f);
            double height = (width / 2 - padding) / 1.8;

            LayoutUtils.setLayoutHeight(container, (int) height);
        }
    }

    public static class AddHolder {
        public View itemView;
        public View addButton;

        public AddHolder(View rootView, Context context) {
            itemView = rootView;
            addButton = itemView.findViewById(R.id.add_wrap);
            //初始好布局高度
            int width = DensityUtil.getDisplayWidth(context);
            int padding = DensityUtil.dip2px(context, 17 + 4.0f);
            double height = (width / 2 - padding) / 1.8;

            ViewGroup.LayoutParams layoutParams = addButton.getLayoutParams();
            layoutParams.height = (int) height;
        }
    }
}
