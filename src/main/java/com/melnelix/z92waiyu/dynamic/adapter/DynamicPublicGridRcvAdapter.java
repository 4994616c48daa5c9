/*
 * Drives a grid of picked local images for a post, followed by an add tile while fewer than four
 * are picked. getItemCount trims the backing list and sizes the grid, and onBindBaseViewHolder
 * treats the position just past the list as the add tile. Taps go to addListener or itemListener
 * with the tapped position. Cells are sized square from imageSize when holders are created.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import listener.ItemClickListener;

public class DynamicPublicGridRcvAdapter extends RcvBaseAdapter<ImageItem> {

    public ItemClickListener addListener;
    public ItemClickListener itemListener;
    /**
     * Read only in onCreateBaseViewHolder, so it must be set before the first holders are created;
     * later changes affect only new holders.
     */
    public int imageSize;

    protected DynamicPublicGridRcvAdapter() {
        super(null);
    }

    public static ItemClickListener getAddListener(DynamicPublicGridRcvAdapter adapter) {
        return adapter.addListener;
    }

    public static ItemClickListener getItemListener(DynamicPublicGridRcvAdapter adapter) {
        return adapter.itemListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.dynamic_item_public_image_view_rcv, imageSize);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder imageHolder = (ViewHolder) holder;
        // The slot after the last image is the add tile: with 2 images the count is 3, and
        // position 2 shows the upload icon.
        if (position == mData.size()) {
            imageHolder.imageView.setImageResource(R.mipmap.icon_upload_image);
            imageHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        addListener.onClick(position);
                    }
                }
            });
        } else {
            ImageItem item = mData.get(position);
            GlobalUtil.imageLoad(imageHolder.imageView, "file://" + item.path);
            imageHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onClick(position);
                    }
                }
            });
        }
    }

    // Keeps at most four images and adds a trailing "add" slot while fewer are selected.
    @Override
    public int getItemCount() {
        int size = mData != null ? mData.size() : 0;
        if (mData != null && mData.size() > 4) {
            // Removes from the end down to index 4, so the earlier indexes stay valid. Six images
            // lose indexes 5 and 4 and leave 4, and the grid then shows no add tile.
            for (int i = mData.size() - 1; i > 3; i--) {
                mData.remove(i);
            }
            size  = mData.size();
        }
        // Because the trimming changes mData itself, any code holding the same list sees at most
        // four entries after a count query.
        return size < 4 ? size + 1 : size;
    }


    public static class ViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView imageView;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId, int size) {
            super(parent, layoutId, size);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            imageView = (SelectableRoundedImageView) itemView.findViewById(R.id.image_item_grid);
            // Width and height are both set to the inherited height, which makes each image
            // square.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

}
