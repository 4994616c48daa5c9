/*
 * Shows special videos as cards, with an optional header view at position 0 ahead of the data
 * rows. Each card reads one map from data and shows a cover image sized from the screen width, the
 * name, the formatted play count, an optional activation badge and a horizontal row of tags from
 * SpecialRulerSexRcvAdapter. Tapping a card opens the video detail screen when the card has a
 * video id. The header and data setters refresh the whole list.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class SpecialGridViewAdapter extends RecyclerView.Adapter {
    public Context context;
    public View headerView;
    public List<Map<String, Object>> data;
    /**
     * Cover height in pixels, computed once in the constructor and passed to every card holder.
     */
    public double coverHeight;

    public SpecialGridViewAdapter(Context context) {
        this.context = context;
        computeCoverHeight(context);
    }

    /**
     * Takes half the display width (integer division), subtracts a 21dp margin and divides by 1.8.
     * For a 1080px display at density 3, the margin is 63, so (540 - 63) / 1.8 = 265.
     */
    public final void computeCoverHeight(Context context) {
        int displayWidth = DensityUtil.getDisplayWidth(context);
        int margin =  DensityUtil.dip2px(context, 21f);
        int columns = 2;
        coverHeight = ((displayWidth / columns) - margin) / 1.8;
    }

    /**
     * Once set, the header occupies position 0 and every data row shifts down by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public static Context getAdapterContext(SpecialGridViewAdapter adapter) {
        return adapter.context;
    }

    /**
     * Type 0 is the header and type 1 is a card; onCreateViewHolder returns null for any other
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.headerView != null) {
            if (position == 0) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (this.headerView != null) {
            return this.data == null ? 1 : 1 + this.data.size();
        }
        return this.data == null ? 0 : this.data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(this.headerView);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.special_video_item_view, null);
            return new ViewHolder(view, coverHeight);
        }
        else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        int localPos = position;
        if (this.headerView != null) {
            localPos = this.headerView == null ? position : (position - 1);
        }
        Map<String, Object> screeningBean = this.data.get(localPos);
        String coverPath = screeningBean.get("coverPath") == null ? "" : screeningBean.get("coverPath").toString();
        String videoName = screeningBean.get("videoName") == null ? "" : screeningBean.get("videoName").toString();
        // A missing activation flag defaults to "1", so the badge shows only when
        // "integralActivate" is exactly "0". The badge then uses the "must" icon when "isActivate"
        // is also "0", and the plain icon otherwise.
        String integralActivate = screeningBean.get("integralActivate") == null ? "1" : screeningBean.get("integralActivate").toString();
        String isActivate = screeningBean.get("isActivate") == null ? "1" : screeningBean.get("isActivate").toString();
        String videoId = screeningBean.get("videoId") == null ? "" : screeningBean.get("videoId").toString();

        // A missing play count shows as 0; the count passes through TextUtil.formatCount as a
        // double.
        int playCount = screeningBean.get("playCount") == null ? 0 : (int) screeningBean.get("playCount");
        viewHolder.playCountView.setText(TextUtil.formatCount(Double.parseDouble(String.valueOf(playCount))));
        viewHolder.nameView.setText(videoName);
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://media.example" + coverPath);
        if("0".equals(integralActivate)){
            if("0".equals(isActivate)){
                viewHolder.integralIcon.setImageResource(R.mipmap.week_course_must_learn_channel_must_icon);
            }else {
                viewHolder.integralIcon.setImageResource(R.mipmap.week_course_must_learn_channel_icon);
            }
            viewHolder.integralIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.integralIcon.setVisibility(View.GONE);
        }
        // The tag row shows only when "sexs" is a non-empty list; a missing value, any other type
        // or an empty list hides it. Each holder builds its horizontal tag adapter once and later
        // just swaps the list.
        Object sexs = screeningBean.get("sexs");
        if (sexs instanceof List) { //可能为空，或者不为空
            List<Integer> sexList = (List<Integer>) sexs;
            if(sexList.size() == 0){
                viewHolder.sexLayout.setVisibility(View.GONE);
            }else {
                RecyclerView.Adapter adapter = viewHolder.sexRecycler.getAdapter();
                if (adapter == null) {
                    viewHolder.sexRecycler.setHasFixedSize(true);
                    viewHolder.sexRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    viewHolder.sexRecycler.setAdapter(new SpecialRulerSexRcvAdapter(context, sexList));
                } else {
                    SpecialRulerSexRcvAdapter rcvAdapter = (SpecialRulerSexRcvAdapter) adapter;
                    rcvAdapter.setmData(sexList);
                }
                viewHolder.sexLayout.setVisibility(View.VISIBLE);
            }
        }else {
            viewHolder.sexLayout.setVisibility(View.GONE);
        }
        // The listener is set on every bind to capture this card's id; an empty id makes the tap
        // do nothing.
        viewHolder.itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoId)){
                    Intent intent = VideoDetailActivity.buildIntent(getAdapterContext(SpecialGridViewAdapter.this), videoId);
                    getAdapterContext(SpecialGridViewAdapter.this).startActivity(intent);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemRootView;
        public SelectableRoundedImageView coverImage;
        public LinearLayout infoLayout;
        public LinearLayout sexLayout;
        public TextView playCountView;
        public ImageView integralIcon;
        public TextView nameView;
        public RecyclerView sexRecycler;

        /**
         * Applies the precomputed cover height to the image's existing layout params, truncated to
         * whole pixels, for example 265.0 becomes 265.
         */
        public ViewHolder(View itemView, double coverHeight) {
            super(itemView);
            itemRootView = itemView;
            this.coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.image_view_of_cover);
            this.playCountView = (TextView) itemView.findViewById(R.id.text_view_of_play_count);
            this.nameView = (TextView) itemView.findViewById(R.id.text_view_of_video_name);
            infoLayout =  itemView.findViewById(R.id.info_container);
            integralIcon = itemView.findViewById(R.id.integral_icon);
            sexLayout = itemView.findViewById(R.id.sex_container);
            sexRecycler = itemView.findViewById(R.id.sex_recycler_view);

            ViewGroup.LayoutParams params = this.coverImage.getLayoutParams();
            params.height = (int) coverHeight;
            this.coverImage.setLayoutParams(params);
        }

    }

    /**
     * Wraps the shared header view; it is never bound.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
