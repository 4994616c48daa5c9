/*
 * Shows picked images as square thumbnails and opens a full preview when one is tapped. The
 * constructor fixes each cell's side at one third of the display width. onCreateBaseViewHolder
 * passes that size into every ViewHolder, and onInitializeView applies it to the image view.
 * onBindBaseViewHolder loads the item's path into the image and wires the cell's click to
 * ImagePreviewPopupWindow, which receives a copy of the whole list and the tapped index.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.view.popupWind.ImagePreviewPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格展示图片适配器
 */
public class NineGridRcvAdapter extends RcvBaseAdapter<ImageItem> {



    /** 图片大小 */
    public int itemSize = 0;

    public NineGridRcvAdapter(Context context, List<ImageItem> list) {
        super(context, list);
        // Integer division drops any remainder, so a 1080-pixel-wide display gives 360-pixel
        // cells; the value is computed once, here.
        itemSize = DensityUtil.getDisplayWidth(getContext()) / 3;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final ImageItem item = mData.get(position);
        GlobalUtil.imageLoad(viewHolder.image, item.path);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ArrayList is handed to the preview, so the popup gets its own list object
                // rather than the adapter's mData reference.
                ArrayList<ImageItem> images = new ArrayList<>();
                images.addAll(mData);
                // position is the data index captured when the row was bound; the base adapter has
                // already removed any header offset, and here it serves as the preview's starting
                // image.
                ImagePreviewPopupWindow window = new ImagePreviewPopupWindow(getContext(), images, position, true);
                window.show(v);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.grid_image_view, itemSize);
    }


    public static class ViewHolder extends BaseViewHolder {
        /** 图片view */
        public SelectableRoundedImageView image;
        public View container;

        public ViewHolder(ViewGroup parent, int layoutId, int Height) {
            super(parent, layoutId, Height);
        }

        @Override
        public void onInitializeView(View itemView) {
            container = itemView;
            image = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_image);
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            // Width and height both take the same value, height, so the thumbnail is square.
            lp.width = lp.height = height;
            image.setLayoutParams(lp);
        }
    }

}
