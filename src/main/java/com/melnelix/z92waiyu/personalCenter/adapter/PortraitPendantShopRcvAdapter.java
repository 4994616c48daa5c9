/*
 * Lists avatar pendants as a single-choice grid and tracks the chosen row in selectedPosition,
 * where -1 means nothing is chosen. A tap goes through selectItem, which toggles the choice and
 * redraws only the old and new rows through refreshItems. It then tells DubButtonClickListener the
 * pendant's image path and the new position. Each row shows either how long the pendant has left
 * (when showExpiry is set) or its first price in points. The pendant image is loaded from its path
 * behind a fixed host prefix. getSelectedItem and setSelectedPosition read and write the same
 * index that selectItem changes.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import listener.DubButtonClickListener;

/**
 * 头像挂件商店列表Adapter
 */
public class PortraitPendantShopRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Index into mData of the highlighted row, or -1 when none is chosen. Binding compares each
     * row position against it.
     */
    public int selectedPosition = -1;
    public DubButtonClickListener selectionListener;

    /**
     * When true, rows show the time left until expiry instead of a price. Changing it does not
     * redraw the list by itself.
     */
    public boolean showExpiry;

    public void setShowExpiry(boolean showExpiry) {
        this.showExpiry = showExpiry;
    }

    /**
     * Toggles the selection. For example, with 2 selected, tapping 2 clears it to -1 and redraws
     * row 2 only. Tapping 5 sets 5 and redraws rows 2 and 5. On deselect the listener receives -1.
     */
    private void selectItem(int p, String dubId, View v){
        //根据点击事件 取消或者选中列表的条目
        int last = selectedPosition;
        if ((p == last)){
            selectedPosition = -1;
        }else {
            selectedPosition = p;
        }

        //局部刷新item
        refreshItems(last);

        //回调
        if (selectionListener != null){
            selectionListener.onClick(dubId, selectedPosition);
        }

    }

    /**
     * Returns null when nothing is selected. Otherwise it reads mData directly, so the index must
     * still be inside the list.
     */
    public Map<String,Object> getSelectedItem(){
        if (selectedPosition == -1){
            return null;
        }else {
            return mData.get(selectedPosition);
        }
    }

    /**
     * Redraws every row because the row that was highlighted before is not tracked here.
     */
    public void setSelectedPosition(int p){
        selectedPosition = p;
        notifyDataSetChanged();
    }

    /**
     * Redraws the previous row (if any) and the current selection (if any). A value of -1 is
     * skipped on either side so that no invalid position is notified.
     */
    public final void refreshItems(int last){
        if (last != -1){
            notifyItemChanged(last);
        }
        if (selectedPosition != -1){
            notifyItemChanged(selectedPosition);
        }
    }

    public PortraitPendantShopRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    public void setSelectionListener(DubButtonClickListener l){
        this.selectionListener = l;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_portrait_pendant_shop_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int p) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Map<String,Object> p_data = mData.get(p);
        String name = p_data.get("decoratePropName")==null?"":p_data.get("decoratePropName").toString();
        String url = p_data.get("decoratePropPath")==null?"":p_data.get("decoratePropPath").toString();
        if (showExpiry){
            // A missing expireTime defaults to 0, so such an item counts as expired.
            long expireTime = GeneralUtils.getV(p_data, "expireTime", 0L);
            long duration = expireTime - GlobalUtil.getCurrentTime();
            if (duration <= 0){
                holder.expiryView.setText("已过期");
            }else {
                // A positive remainder that gives 0 whole days shows "expiring soon" instead of "0
                // days".
                int day = DateUtil.howDay(duration);
                if (day > 0){
                    holder.expiryView.setText(String.format(Locale.CHINESE, "%d天后过期", day));
                }else {
                    holder.expiryView.setText("即将过期");
                }
            }
        }else {
            //显示积分价格
            String price = "";
            // Clears the text first so that a recycled holder without a price does not keep
            // another row's price.
            holder.expiryView.setText("");
            Object objPrices = p_data.get("prices");
            if (objPrices instanceof List){
                // Only the first entry of a non-empty "prices" list is used. A null integralPrice
                // still gives the text "points" with no number in front.
                List<Map<String, Object>> prices = (List<Map<String, Object>>) objPrices;
                if (!prices.isEmpty()){
                    price = prices.get(0).get("integralPrice")==null?"":prices.get(0).get("integralPrice").toString();
                    holder.expiryView.setText(String.format("%s积分", price));
                }
            }
        }

        // The selected state drives the row's highlight. It is set on every bind so that recycled
        // rows pick up changes to selectedPosition.
        holder.rootView.setSelected(p == selectedPosition);

        holder.nameView.setText(name);
        GlobalUtil.imageLoadWithNull(holder.pendantView.getIvPortraitPendant(), "https://media.dubbing.example" + url);

        // The image path doubles as the id passed to the listener, so the same missing path gives
        // an empty string in both places.
        final String dubId = url;
        holder.rootView.setOnClickListener((v) -> selectItem(p, dubId, v));
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public FrameLayout container;
        public PortraitPendantImageView pendantView;
        public TextView nameView, expiryView;

        @Override
        public void onInitializeView(View view) {
            rootView = view;

            pendantView = rootView.findViewById(R.id.item_portrait_pendant_shop);
            container = rootView.findViewById(R.id.item_portrait_pendant_shop_container);
            nameView = rootView.findViewById(R.id.item_portrait_pendant_shop_name);
            expiryView = rootView.findViewById(R.id.item_portrait_pendant_shop_expire);

            // 高度设置为屏幕宽度的1/3
            LayoutUtils.setLayoutHeight(container, ScreenUtils.getScreenWidth() / 3);

            // Hides the level badge and gives the head picture a 2 dp white border, once per
            // holder rather than on every bind.
            pendantView.getIvLevel().setVisibility(View.GONE);
            pendantView.getIvHeadPic().setBorderWidthDP(2);
            pendantView.getIvHeadPic().setBorderColor(Color.parseColor("#FFFFFF"));
            pendantView.getIvHeadPic().setBackgroundResource(2131230878);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
