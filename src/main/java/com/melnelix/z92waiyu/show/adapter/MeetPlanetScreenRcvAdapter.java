/*
 * Shows a grid of coloured tag chips, each with a check icon, for choosing at most two tags.
 * Binding colours and labels the chip and sets the icon from the item's "isSelected" flag. A row
 * tap toggles the tag in a set owned by the caller and writes the new state back into the item
 * map. Because the state is stored in the map, a recycled row shows the same selection when it is
 * bound again.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.RTextView;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetPlanetScreenRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Shared with the caller, who reads the chosen ids from it; the adapter adds and removes ids
     * in this same set.
     */
    public Set<String> selectedTags;

    public MeetPlanetScreenRcvAdapter(Context context, List<Map<String, Object>> data, Set<String> selectedTags) {
        super(context, data);
        this.selectedTags = selectedTags;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493399);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        // "c" must be a colour string that Color.parseColor accepts, like the default, or
        // parseColor throws IllegalArgumentException. A missing name shows "音色".
        String color = item.get("c") == null ? "#D1D2D8" : item.get("c").toString();
        String name = item.get("name") == null ? "音色" : item.get("name").toString();
        String id = item.get("id") == null ? "" : item.get("id").toString();
        boolean isSelected = item.get("isSelected") == null ? false : (boolean) item.get("isSelected");
        //赋值
        viewHolder.tagText.setBackgroundColorNormal(Color.parseColor(color));
        viewHolder.tagText.setText(name);
        //是否选中
        viewHolder.checkIcon.setSelected(isSelected);
        //监听事件
        viewHolder.itemView.setOnClickListener(view -> {
            toggleSelection(viewHolder.checkIcon, id, position, view);
        });
    }

    //点击切换事件
    private void toggleSelection(ImageView selectionIcon, String id, int position, View view) {
        boolean isSelected = !selectionIcon.isSelected();
        if (isSelected) {
            if (selectedTags.size() >= 2) {
                ToastUtil.showToast("最多只能选择两个!");
                return;
            }
            // Set.add ignores an id that is already present, so two items with the same id share
            // one slot.
            selectedTags.add(id);
        } else {
            selectedTags.remove(id);
        }
        // Stored in the map so that a later bind of this position restores the check state.
        mData.get(position).put("isSelected", isSelected);
        selectionIcon.setSelected(isSelected);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public RTextView tagText;
        public ImageView checkIcon;

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            tagText = itemView.findViewById(2131298513);
            checkIcon = itemView.findViewById(2131297122);
        }

        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
    }
}
