/*
 * Shows the listening exercises a user has done, as rows of maps keyed with snake_case names. Each
 * row shows the cover, name, date, time used, and right and wrong counts. Tapping a row opens a
 * confirmation dialog. Confirming dismisses it and starts ListenShowActivity for that row's video
 * id. The cover area size is fixed when each holder is created, from the screen width.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.ListenShowActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class RecyclerListenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list whose elements are cast to Map<String, Object> in onBindViewHolder, so each element
     * must be such a map.
     */
    public List data;
    public Context context;
    /**
     * Read in onCreateViewHolder, so a new value applies only to holders inflated after it is set.
     */
    public int itemLayoutRes = R.layout.item_listen_show;

    public RecyclerListenListAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position gets type 1 and every other position type 0. For example, with 5 rows,
        // position 4 is type 1.
        return position + 1 == getItemCount() ?
                1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //根据viewType的值判断创建的ViewHolder类型
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
            return new EmptyViewHolder(view);
        } else {
            // Both values from getItemViewType, 0 and 1, reach this branch, so the last row is
            // inflated from the same layout as the others.
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            return new ListenItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Map<String, Object> map = (Map<String, Object>) data.get(position);
        if (holder instanceof ListenItemViewHolder) {
            ListenItemViewHolder itemHolder = (ListenItemViewHolder) holder;
            String videoCoverPath = map.get("cover_path").toString();
            String videoName = map.get("video_name").toString();
            String videoId = map.get("video_id") == null ? "" : map.get("video_id").toString();
            // Unboxing casts the stored object to Long, so create_time must hold a Long; any other
            // type throws ClassCastException.
            long createTime = (long) map.get("create_time");
            Object selectError = map.get("select_error");
            Object selectRight = map.get("select_right");
            // A missing used_time becomes "0". A value that is not an integer string makes
            // parseInt throw NumberFormatException.
            int used_time = Integer.parseInt(map.get("used_time") == null ? "0" : map.get("used_time").toString());
            // Both counts are written only when both values are present. Otherwise the two texts
            // are cleared.
            if (selectError != null && selectRight != null) {
                String selectRightStr = selectRight.toString();
                String selectErrorStr = selectError.toString();
                itemHolder.wrongCountText.setText("错误数：" + selectErrorStr);
                itemHolder.rightCountText.setText("正确数：" + selectRightStr);
            } else {
                itemHolder.wrongCountText.setText("");
                itemHolder.rightCountText.setText("");
            }

            GlobalUtil.imageLoad(itemHolder.coverImage, "https://media.dubapp.example" + videoCoverPath);
            itemHolder.nameText.setText(videoName);
            // The creation time is formatted as year-month-day, so rows from the same day show the
            // same date.
            itemHolder.dateText.setText(DateUtil.longToString(createTime, "yyyy-MM-dd"));
            itemHolder.usedTimeText.setText("用时：" + used_time + "秒");

            itemHolder.rootView.setOnClickListener(v -> {
                showRestartDialog(videoId, v);
            });
        }
    }

    private void showRestartDialog(String videoId, View v) {
        GeneralUtils.showToastDialog(context, "", "是否重新进行听力？", "取消", "进入听力", (dialog, which) -> {
            onRestartConfirmed(videoId, dialog, which);
        });
    }

    private void onRestartConfirmed(String videoId, DialogInterface dialog, int which) {
        // The dialog is closed before the new screen starts, so it is not left showing behind it.
        dialog.dismiss();
        ListenShowActivity.start(context, videoId);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ListenItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public TextView usedTimeText;
        public TextView dateText;
        public TextView rightCountText;
        public TextView wrongCountText;
        public FrameLayout coverContainer;

        public ListenItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.image_cover);
            dateText = (TextView) rootView.findViewById(R.id.text_date);
            coverContainer = (FrameLayout) rootView.findViewById(R.id.background_image);
            nameText = (TextView) rootView.findViewById(R.id.text_video_name);
            wrongCountText = (TextView) rootView.findViewById(R.id.text_wrong_count);
            rightCountText = (TextView) rootView.findViewById(R.id.text_right_count);
            usedTimeText = (TextView) rootView.findViewById(R.id.text_used_time);
            int DP12_LEFT = DensityUtil.dip2px(rootView.getContext(), 21);
            double wwow = 1.8;
            //显示宽高比例
            int width_video = (int) ((ScreenUtils.getScreenWidth() / 2 - DP12_LEFT) / wwow);
            int width_top = (ScreenUtils.getScreenWidth() - 2 * DP12_LEFT) / 2;
            // The container gets width_top and width_video as its two sizes, using the values
            // computed above for this screen.
            LayoutUtils.setLayoutParams(coverContainer, width_top, width_video);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
