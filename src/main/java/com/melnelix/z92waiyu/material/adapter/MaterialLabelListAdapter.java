/*
 * Shows the chosen labels, each with a delete icon, optionally followed by an add row. When
 * showAddButton is true, the count gains one and the last position becomes view type 0, a text row
 * built from the hot-label layout. All other positions are type 1 label rows bound from mData at
 * the same index. Deleting removes the label from the data before telling the delete listener, and
 * the add row only forwards its tap.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseTextViewHolder;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.material.model.MaterialLabelInfo;

import java.util.List;

import listener.ItemClickListener;

public class MaterialLabelListAdapter extends RcvBaseAdapter<MaterialLabelInfo> {

    public ItemClickListener onDeleteClickListener;
    public ItemClickListener onAddClickListener;
    /**
     * Changing this alters the item count and the last row's type. The setter does not notify the
     * adapter, so the caller refreshes the list afterwards.
     */
    public boolean showAddButton;

    public MaterialLabelListAdapter(Context context, List<MaterialLabelInfo> list) {
        super(context, list);
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setOnAddClickListener(ItemClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    public void setOnDeleteClickListener(ItemClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with two labels and the add button on, the count is 3 and only position 2
        // is type 0.
        if (showAddButton && (position == getItemCount() - 1)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null list still yields the add row alone when the button is shown.
        if (mData == null)
            return showAddButton?1:0;
        return mData.size() + (showAddButton?1:0);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BaseTextViewHolder(parent, R.layout.layout_hot_label_list_item);
        } else {
            return new ViewHolder(parent, R.layout.layout_material_label_list_item);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            MaterialLabelInfo labelInfo = mData.get(position);

            String labelName = labelInfo.getLabelName() == null ? "" : labelInfo.getLabelName();
            viewHolder.labelText.setText(labelName);
            viewHolder.deleteIcon.setOnClickListener(v -> onLabelDeleteClick(position, v));
        }else if (holder instanceof BaseTextViewHolder){
            BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
            viewHolder.textView.setText("+ 添加");
            viewHolder.rootView.setOnClickListener(v -> onAddClick(position, v));
        }
    }

    private void onLabelDeleteClick(int position, View view) {
        // Remove first, then notify, so the listener sees data that no longer holds the label. It
        // receives the index the row was bound with.
        removeData(position);
        if (onDeleteClickListener != null) onDeleteClickListener.onClick(position);
    }

    private void onAddClick(int position, View view) {
        if (onAddClickListener != null)onAddClickListener.onClick(position);
    }

    public static class ViewHolder extends BaseViewHolder {
        public ImageView deleteIcon;
        public TextView labelText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            labelText = itemView.findViewById(R.id.tv_label_name);
        }
    }
}
