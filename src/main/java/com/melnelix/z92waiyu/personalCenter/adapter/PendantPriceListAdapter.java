/*
 * Lists pendant price options (an integral price and a number of months); one row is marked
 * through the view's selected state. Tapping another row moves selectedIndex, redraws all rows and
 * reports the price and index to the listener. getSelectedItem returns the map at selectedIndex.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

import listener.DubButtonClickListener;

public class PendantPriceListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Starts at 0, so the first option counts as selected before any tap; getSelectedItem
     * therefore needs at least one item.
     */
    public int selectedIndex;

    public PendantPriceListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493416);
    }

    /**
     * A tap on the row that is already selected returns early, so the listener fires only on a
     * change.
     */
    private void onItemSelected(int position, String price, View view) {
        if (position == selectedIndex) {
            return;
        }
        selectedIndex = position;
        notifyDataSetChanged();
        if (null != listener) {
            listener.onClick(price, selectedIndex);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holderNormal, int position) {
        ViewHolder holder = (ViewHolder) holderNormal;
        Map<String, Object> map = mData.get(position);

        String price = map.get("integralPrice") == null ? "" : map.get("integralPrice").toString();
        // months must be an Integer; when absent it defaults to 1 and shows as 1个月.
        int months = map.get("months") == null ? 1 : (int) map.get("months");
        holder.priceView.setText(price);
        holder.monthsView.setText(months + "个月");
        // Setting the selected state on every bind lets the layout's state drawables show the
        // highlight, and lets recycled rows drop it.
        holder.rootView.setSelected(position == selectedIndex);
        holder.rootView.setOnClickListener(view -> onItemSelected(position, price, view));
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView priceView;
        public TextView monthsView;

        public ViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            priceView = (TextView) itemView.findViewById(2131298271);
            monthsView = (TextView) rootView.findViewById(2131298579);
        }
    }

    public DubButtonClickListener listener;

    public Map<String, Object> getSelectedItem() {
        return mData.get(selectedIndex);
    }

    public void setClickListener(DubButtonClickListener listener) {
        this.listener = listener;
    }
}
