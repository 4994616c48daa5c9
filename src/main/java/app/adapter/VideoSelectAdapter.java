/*
 * Lists videos and video sets from string-keyed maps and lets the user tick individual videos into
 * the shared TaskSelectVideoUtil.videoList, the same list SelectedVideoAdapter displays. Each bind
 * reads the row's fields and fills the cover, the title and an optional horizontal "sexs" strip.
 * It shows a checkbox for type "video" and a name label for type "set", then installs click
 * listeners. Ticking adds a SelectedVideo unless six are already chosen, and unticking removes
 * every entry with the same video id. The optional OnVideoCheckListener hears each change, and
 * checkbox state is rebuilt from the shared list on every bind.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.OnVideoCheckListener;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.show.adapter.SpecialRulerSexRcvAdapter;
import com.melnelix.z92waiyu.txIM.model.SelectedVideo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class VideoSelectAdapter extends BaseAdapter {

    public Context context;
    public List<Map<String, Object>> items;
    /**
     * Optional; every notification is skipped while it is null.
     */
    public OnVideoCheckListener listener;


    public VideoSelectAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnVideoCheckListener listener) {
        this.listener = listener;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v = view;
        VideoHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.video_select_item, null);
            holder = new VideoHolder(v, context);
            v.setTag(holder);
        } else {
            holder = (VideoHolder) v.getTag();
        }
        Map<String, Object> item = items.get(i);
        // The name falls back to "--" when its key is missing. videoId prefers "videoId", then
        // "video_id", then "".
        String name = item.containsKey("videoName") ? item.get("videoName").toString() : "--";
        final String coverPath = item.containsKey("coverPath") ? item.get("coverPath").toString() : "";
        // The playable path is looked up through GeneralUtils.getStringV under the keys videoPath,
        // file_path and filePath.
        final String mp4Path = GeneralUtils.getStringV(item, "videoPath", "file_path", "filePath");
        final String type = item.containsKey("type") ? item.get("type").toString() : "";
        final String videoId = item.get("videoId") == null ? item.containsKey("video_id") ? item.get("video_id").toString() : "" : item.get("videoId").toString();
        final String videoName = name;

        holder.titleText.setText(name);
        GlobalUtil.imageLoad(holder.coverImage, "https://media.app.example" + coverPath);
        // Only a non-empty List under "sexs" shows the strip; an empty list or any other value
        // hides the whole strip.
        if (item.get("sexs") instanceof List<?>) {
            List sexItems = (List) item.get("sexs");
            if (sexItems.size() == 0)
                holder.sexLayout.setVisibility(View.GONE);//隐藏整个性色谱组件
            else {
                // The RecyclerView keeps its adapter across recycled rows, so it is set up once
                // and later binds only swap the data through setmData.
                if (holder.sexList.getAdapter() == null) { //第一次加载
                    holder.sexList.setHasFixedSize(true);
                    holder.sexList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    SpecialRulerSexRcvAdapter sexColorRcvAdapter = new SpecialRulerSexRcvAdapter(context, sexItems);
                    holder.sexList.setAdapter(sexColorRcvAdapter);
                } else {  //如果已经有adapter 只需要更新数据源
                    ((SpecialRulerSexRcvAdapter) holder.sexList.getAdapter()).setmData(sexItems);
                }
                holder.sexLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.sexLayout.setVisibility(View.GONE);
        }
        // A "video" row can be ticked, while a "set" row shows its name label instead of a
        // checkbox.
        if ("video".equals(type)) { // 视频
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
        } else if ("set".equals(type)) { // 视频集
            holder.checkBox.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
        }


        //选择
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // By the time onClick runs the box has already toggled, so isChecked reports the
                // new state.
                if (checkBox.isChecked()) {
                    // The limit counts every entry in the shared list. With six already there, the
                    // new tick is undone and a toast reports the maximum of six.
                    if (TaskSelectVideoUtil.videoList.size() >= 6) {
                        checkBox.setChecked(false);
                        ToastUtil.show(context, "您最多只能选择6个视频!");
                    } else {
                        SelectedVideo selectedVideo = new SelectedVideo();
                        selectedVideo.setVideoId(videoId);
                        // The cover path goes into filePath, which SelectedVideoAdapter appends to
                        // the media host to show the cover. Author and play count get placeholder
                        // values.
                        selectedVideo.setFilePath(coverPath);
                        selectedVideo.setVideoName(videoName);
                        selectedVideo.setAuthor("");
                        selectedVideo.setPlayCount("--");
                        selectedVideo.setMp4Path(mp4Path);
                        TaskSelectVideoUtil.videoList.add(selectedVideo);
                        if (listener != null)
                            listener.onVideoChecked(i, true);
                    }
                } else {
                    // Every entry with this id is removed. j-- re-examines the slot that the next
                    // element shifted into, and the listener is called once per removal.
                    for (int j = 0; j < TaskSelectVideoUtil.videoList.size(); j++) {
                        if (videoId.equals(TaskSelectVideoUtil.videoList.get(j).getVideoId())) {
                            TaskSelectVideoUtil.videoList.remove(j);
                            j--;
                            if (listener != null)
                                listener.onVideoChecked(i, false);
                        }
                    }
                }
            }
        });
        // setChecked does not fire the click listener above, so restoring the state from the
        // shared list adds or removes nothing. Example: with ids A, B and C selected, a row for B
        // ends checked and a row for D ends unchecked.
        holder.checkBox.setChecked(false);
        for (int j = 0; j < TaskSelectVideoUtil.videoList.size(); j++) {    //恢复选中状态
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(j).getVideoId())) {
                holder.checkBox.setChecked(true);
                break;
            } else
                holder.checkBox.setChecked(false);
        }

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview opens MediaPlayerActivity with the playable path, the "NETWORK_VIDEO"
                // mode string, the name and -1. A row without a path only shows a toast.
                if (!TextUtils.isEmpty(mp4Path)) {
                    context.startActivity(MediaPlayerActivity.newIntentWithName(context, mp4Path, "NETWORK_VIDEO", videoName, -1));
                } else {
                    ToastUtil.show(context, "暂无法预览该视频~");
                }
            }
        });

        return v;
    }

    public static class VideoHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public RelativeLayout container;
        public CheckBox checkBox;
        public TextView titleText;

        public LinearLayout sexLayout;
        public RecyclerView sexList;

        public VideoHolder(View rootView, Context context) {
            itemView = rootView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.video_cover);
            nameText = (TextView) itemView.findViewById(R.id.sequence_name);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            checkBox = (CheckBox) itemView.findViewById(R.id.selection_checkbox);
            titleText = (TextView) itemView.findViewById(R.id.title);

            sexLayout = (LinearLayout) itemView.findViewById(R.id.two_sex_linear);
            sexList = (RecyclerView) itemView.findViewById(R.id.selection_sexlist);            //初始好布局高度
            int width = DensityUtil.getDisplayWidth(context);
            int padding = DensityUtil.dip2px(context, 17 + 4.0f);
            // Uses the same sizing as SelectedVideoAdapter's holders: half the display width minus
            // the converted padding, divided by 1.8.
            double height = (width / 2 - padding) / 1.8;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = (int) height;
        }
    }
}
