package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;

public class ImageListAdapter extends RcvBaseAdapter<String> {
    public ImageListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_img_list_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String img = mData.get(position);
        GlobalUtil.imageLoadNoDefault(viewHolder.imageView,"file://"+img);
    }

    public static class ViewHolder extends BaseViewHolder {
        public ImageView imageView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            imageView = itemView.findViewById(R.id.item_cover);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Width is (screen width − 2 × dip2px(30)) / 5. For example, on a 1080 px screen where
            // dip2px returns 90, this gives (1080 − 180) / 5 = 180 px per image.
            int width = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(imageView.getContext(), 30) * 2) / 5;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
