/*
 * Shows the personal-center menu as a list, where each row has an icon, a name and a badge for new
 * messages. Tapping a row reports that row's item id, not its position, to the StringClickListener
 * that was set. The lookup helpers scan the adapter's mData list in order and act on the first row
 * whose item id equals the given one. They return -1, false or nothing when mData is null. A null
 * itemId argument throws a NullPointerException as soon as the list is non-empty, because the
 * comparison calls equals on it.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.personalCenter.model.PersonItemInfo;

import java.util.List;

import listener.StringClickListener;

public class PersonalCenterItemRcvAdapter extends RcvBaseAdapter<PersonItemInfo> {

    /**
     * Receives the id of a tapped row. It may stay null, and then taps do nothing.
     */
    public StringClickListener itemClickListener;

    /**
     * Passes the click to the listener only when one is set. The view argument is not used.
     */
    private void dispatchClick(String itemId, View v) {
        if (itemClickListener != null) itemClickListener.onClick(itemId);
    }

    /**
     * Scans linearly and returns the index of the first match. For example, ids [a, b, c] with "b"
     * return 1, and "d" returns -1.
     */
    public int findItemPosition(String itemId) {
        if (mData == null) return -1;

        for (int i = 0; i < mData.size(); i++) {
            if (itemId.equals(mData.get(i).getItemId())) return i;
        }
        return -1;
    }

    public boolean containsItem(String itemId) {
        if (mData == null) return false;

        for (PersonItemInfo itemInfo : mData) {
            if (itemId.equals(itemInfo.getItemId())) return true;
        }
        return false;
    }

    /**
     * Removes only the first row with a matching id. The break matters because the base remove(i)
     * shifts later rows down, so the loop index would no longer line up with the list.
     */
    public void removeItemById(String itemId) {
        if (mData == null) return;

        for (int i = 0; i < mData.size(); i++) {
            if (itemId.equals(mData.get(i).getItemId())) {
                remove(i);
                break;
            }
        }
    }

    public PersonalCenterItemRcvAdapter(Context context, List<PersonItemInfo> dataList) {
        super(context, dataList);
    }

    public void setItemClickListener(StringClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_personal_center_2);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int p) {
        ViewHolder holder = (ViewHolder) baseHolder;

        PersonItemInfo item = mData.get(p);

        holder.nameView.setText(item.getItemName());
        holder.iconView.setImageResource(item.getIconId());
        // Sets the badge in both cases (VISIBLE or GONE) because holders are recycled, and a badge
        // from an earlier row would otherwise stay on screen.
        holder.badgeView.setVisibility(item.isNewMessage() ? View.VISIBLE : View.GONE);

        // Captures the id at bind time, so a later tap reports the item this row was bound to.
        final String itemId = item.getItemId();
        holder.rootView.setOnClickListener((v) -> dispatchClick(itemId, v));
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public ImageView iconView;
        public TextView nameView, badgeView;

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iconView = rootView.findViewById(R.id.item_personal_center_icon);
            nameView = rootView.findViewById(R.id.item_personal_center_item_name);
            badgeView = rootView.findViewById(R.id.tv_news_status);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
