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

public class ImageListAdapter2 extends RcvBaseAdapter<String> {
    public ImageListAdapter2(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public int getItemCount() {
        // With no data the list still holds the two spacers. For example, three paths give a count
        // of 5, with spacers at positions 0 and 4.
        return mData != null ? mData.size() + 2 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        if ((position == 0) || (position == getItemCount() - 1)) {
            return 0;
        }
        return 1;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ViewHolder2(parent, R.layout.layout_img_list_item2);
        }
        return new ViewHolder(parent, R.layout.layout_img_list_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ViewHolder2) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        // Shift by one to skip the leading spacer, so position 1 reads mData index 0.
        String img = mData.get(position - 1);
        GlobalUtil.imageLoadNoDefault(viewHolder.imageView, "file://" + img);
    }

    public static class ViewHolder2 extends BaseViewHolder {
        public View headerView;

        public ViewHolder2(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            headerView = itemView.findViewById(R.id.rl_header_width);
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            // Spacer width is half of the screen width minus dip2px(46), so the two end spacers
            // together span that remaining width.
            int width = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(headerView.getContext(), 23 * 2)) / 2;
            layoutParams.width = width;
            headerView.setLayoutParams(layoutParams);
        }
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
            // Thumbnails here use a fixed width of 89. Layout params are in pixels, so this does
            // not scale with the screen the way the spacer width does.
            int width = 89;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
