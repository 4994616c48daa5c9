/*
 * Shows a row of background thumbnails and keeps one of them marked as selected. Each bound row
 * loads its thumbnail from the media host plus the item's "thumbnail" path, and shows the
 * indicator only when its position equals selectedPosition. A click on an unmarked row passes the
 * item's "templatePath" and position to the listener, then moves the mark, which redraws both the
 * old row and the new one.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class DubShareBgSelectAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public DubButtonClickListener listener;

    /**
     * Index of the marked row. It starts at 0, so the first item is marked before any click, and
     * -1 means no row is marked.
     */
    public int selectedPosition = 0;

    public DubShareBgSelectAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }
    /**
     * The old row is refreshed before the field changes and the new row after it, so both redraw
     * with the right indicator. Moving from 2 to 5 rebinds rows 2 and 5.
     */
    public void setSelectedPosition(int position) {

        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
    /**
     * Returns early when nothing is marked. Otherwise it sets -1 and rebinds only the row that was
     * marked, so its indicator hides.
     */
    public void clearSelection() {
        int old = selectedPosition;
        if(old == -1){
            return;
        }
        selectedPosition = -1;
        notifyItemChanged(old);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;


        Map<String,Object> objectMap = mData.get(position);
        String path = objectMap.get("thumbnail") == null ? "" : objectMap.get("thumbnail").toString();
        String templatePath = objectMap.get("templatePath") == null ? "" : objectMap.get("templatePath").toString();
        String newPath = "https://media.dubapp.example"+path;

        // 仅在图片地址变化时重新加载，避免重复加载
        Object tag = viewHolder.thumbnail.getTag();
        if(tag==null){
            GlobalUtil.imageLoad(viewHolder.thumbnail,newPath);
            viewHolder.thumbnail.setTag(path);
        }else{
            if(!tag.toString().equals(path)){
                GlobalUtil.imageLoad(viewHolder.thumbnail,newPath);
                viewHolder.thumbnail.setTag(path);
            }
        }
        if (selectedPosition == position) {
            viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            // 未选中：隐藏选中标记
            viewHolder.selectedIndicator.setVisibility(View.GONE);

        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the marked row does nothing, so the listener is not called again for
                // the current choice.
                if (selectedPosition == position) {
                    return;
                }
                // The listener runs before setSelectedPosition, so during the callback
                // selectedPosition still holds the previous index. With no listener set, a click
                // only moves the mark.
                if(listener != null){
                    listener.onClick(templatePath,position);
                }
                setSelectedPosition(position);

            }
        });
    }

    public static class ViewHolder extends BaseViewHolder{
        public View rootView;
        public SelectableRoundedImageView thumbnail; // 封面缩略图
        public TextView selectedIndicator;
        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.thumbnail = rootView.findViewById(R.id.img_dub_index_item);
            this.selectedIndicator = rootView.findViewById(R.id.tv_selected_indicator);
        }
        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    public void setListener(DubButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dub_share_bg_select);
    }
}
