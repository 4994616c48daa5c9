/*
 * Shows tutorial videos as cover images whose height follows a 16:9 ratio of the usable screen
 * width. Each item is a Map read for coverPath, videoPath and name, and missing keys become empty
 * strings. Tapping a row opens VideoPreviewActivity with that row's video path and name.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.material.activity.VideoPreviewActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 教程Adapter
 *
 */
public class MaterialTutorialAdapter extends RecyclerView.Adapter<MaterialTutorialAdapter.MViewHolder> {

    public Context context;
    public List items;
    public int itemHeight;

    public MaterialTutorialAdapter(Context context, List items){
        this.context = context;
        this.items = items;
        int width = DensityUtil.getDisplayWidth(context);
        // Takes the width minus 28dp and multiplies by 9/16 in integer arithmetic. On a 1080px
        // screen where 28dp is 84px this gives 996*9/16 = 560.
        itemHeight = (int) ((width - DensityUtil.dip2px(context, 28)) * 9 / 16);
        // toString is called on items here, so items must not be null when the adapter is built,
        // even though getItemCount accepts null.
        LogUtil.e("传入的数据:" + items.toString());
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_material_tutorial, parent, false);
        return new MViewHolder(view, itemHeight);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        //从map中取出对应的数据
        Map map = (Map) items.get(position);
        //封面路径
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        //视频路径
        String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();
        String name = map.get("name") != null ? map.get("name").toString() : "";

        // The cover URL is a fixed media host prefix followed by coverPath; an empty coverPath
        // yields the bare prefix.
        GlobalUtil.imageLoadNoDefault(holder.coverImage, "https://media.example" + coverPath);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPreviewActivity.startPreview(context, videoPath, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public static class MViewHolder extends RecyclerView.ViewHolder{

        public View rootView;
        public SelectableRoundedImageView coverImage;

        /**
         * Applies the precomputed height to the cover view, so every cover has the same 16:9 size
         * whatever the image content.
         */
        public MViewHolder(View itemView, int height) {
            super(itemView);
            rootView = itemView;
            coverImage = itemView.findViewById(R.id.coverImage);
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            lp.height = height;
            coverImage.setLayoutParams(lp);
        }
    }
}
