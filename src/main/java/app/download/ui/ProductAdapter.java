/*
 * Lists purchasable packages and lets the user pick one; each map gives an integral count, a
 * price, an original price and an expiry text. The pick is kept as selectedIndex rather than on
 * the views. A tap on a row's select frame stores its position, rebinds every row so only that
 * frame shows as selected, and passes the row's price string to the StringClickListener.
 * getSelectedItem later returns the map at that index, or null when nothing valid is picked.
 */
package app.download.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import listener.StringClickListener;

public class ProductAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<Map<String, Object>> items;
    public StringClickListener listener;
    public int selectedIndex;  //选中位置下标

    /* view holder 控件对象 */
    public static class ProductHolder {
        public View root;
        public TextView integralText;  //积分数量
        public TextView priceText; //对应订单金额
        public TextView discountText; //折扣
        public TextView expireText;
        public FrameLayout selectFrame;

        public ProductHolder(View root) {
            this.root = root;
            discountText = (TextView) root.findViewById(R.id.item_product_discount);
            integralText = (TextView) root.findViewById(R.id.item_product_integral);
            priceText = (TextView) root.findViewById(R.id.item_product_price);
            expireText = (TextView) root.findViewById(R.id.item_product_expire);
            selectFrame = (FrameLayout) root.findViewById(R.id.item_product_select);
        }
    }

    public ProductAdapter(List<Map<String, Object>> items, Context context) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        // -1 means no package is chosen, and getSelectedItem returns null for it.
        selectedIndex = -1;
    }

    private void selectItem(int position, String price, View v) {
        // Tapping the frame that is already selected does nothing, so the listener is not called
        // twice for the same pick.
        if (v.isSelected()) {
            return;
        }
        selectedIndex = position;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onClick(price);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product, null);
            holder = new ProductHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        Map<String, Object> goodsMap = items.get(position);
        String integral = goodsMap.get("integralCount") == null ? "" : goodsMap.get("integralCount").toString();
        // A missing price or original price defaults to "0", which keeps Double.parseDouble below
        // from receiving an empty string.
        final String price = goodsMap.get("price") == null ? "0" : goodsMap.get("price").toString();
        String originalPrice = goodsMap.get("originalPrice") == null ? "0" : goodsMap.get("originalPrice").toString();
        String expire = goodsMap.get("expireDesc") == null ? "" : goodsMap.get("expireDesc").toString();
        holder.integralText.setText(integral);
        holder.priceText.setText("\u00A5"+price);
        //初始化状态
        holder.selectFrame.setSelected(position == selectedIndex);
        //有效期
        if (TextUtils.isEmpty(expire)) {
            holder.expireText.setVisibility(View.GONE);
        } else {
            holder.expireText.setVisibility(View.VISIBLE);
            holder.expireText.setText(expire);
        }
        //折扣
        if (!price.equals(originalPrice) && !"0".equals(originalPrice)) {
            double discount = (Double.parseDouble(price) / Double.parseDouble(originalPrice)) * 10;
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            holder.discountText.setText(numberFormat.format(discount) + "折");
            holder.discountText.setVisibility(View.VISIBLE);
        } else {
            holder.discountText.setVisibility(View.GONE);
        }
        // The lambda captures this row's position and price, so the tap reports the row it was
        // bound to.
        holder.selectFrame.setOnClickListener(v -> selectItem(position,price,v));
        return convertView;
    }

    public void setListener(StringClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index, without calling the listener; the rows show the new selection after
     * the next rebind.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Map<String, Object> getSelectedItem() {
        if (selectedIndex == -1 || items == null) {
            return null;
        }
        // An index left over from a longer list returns null instead of throwing.
        if (selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }
}
