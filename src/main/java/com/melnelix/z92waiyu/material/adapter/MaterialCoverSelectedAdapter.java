/*
 * Shows local cover images where one cover at a time is marked as selected. selectedPosition
 * decides which row's check icon is in the selected state. Tapping a check icon moves the
 * selection and rebinds only the old and new rows, and getSelectedPosition lets the caller read
 * the choice.
 */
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
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.List;

public class MaterialCoverSelectedAdapter extends RcvBaseAdapter<String> {

    /**
     * Defaults to the first cover before the user taps anything.
     */
    public int selectedPosition = 0;

    public MaterialCoverSelectedAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_material_cover_selected_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.checkIcon.setSelected(selectedPosition == position);
        String imagePath = mData.get(position);
        GlobalUtil.imageLoadNoLoadingPic(viewHolder.coverImage, "file://" + imagePath);
        viewHolder.checkIcon.setOnClickListener(v -> selectCover(position, v));
    }

    private void selectCover(int position, View view) {
        if (selectedPosition == position)
            return;
        // Keep the old index so both rows refresh. For example, choosing 2 while 0 is selected
        // rebinds row 0 (unchecked) and row 2 (checked).
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView coverImage;
        public ImageView checkIcon;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(android.view.View itemView) {
            rootView = itemView;
            coverImage = rootView.findViewById(R.id.iv_cover);
            checkIcon = rootView.findViewById(R.id.iv_check);
            // Width is a quarter of the screen minus dip2px(20), and only the height is applied,
            // at 0.5625 of that width. For example, 1080 px with dip2px(20) = 60 gives 1020 / 4 =
            // 255 and a height of 143.
            int coverWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 20)) / 4;
            int coverHeight = (int) ((float) coverWidth * 0.5625F);
            LayoutUtils.setLayoutHeight(coverImage, coverHeight);
        }
    }
}
