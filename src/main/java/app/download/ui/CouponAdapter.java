/*
 * Binds a list of coupon maps into rows of the item_coupon_good layout, reusing recycled row views
 * through a CouponHolder stored as each view's tag. For each row, getView reads the name, use
 * type, discount value and begin and end times from the map. It picks the title suffix and the
 * text colour from the use type and formats both times as "yyyy-MM-dd HH:mm". Tapping any row
 * opens the activity built by WXPayEntryActivity.createIntent, whatever coupon the row shows.
 */
package app.download.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw list, so each element must be a Map with String keys, because getView casts it without a
     * check.
     */
    public List items;

    public static class CouponHolder {
        public TextView titleText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView valueText;
        public TextView conditionText;
    }

    public CouponAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only when a new view is inflated and tagged, so a recycled
        // convertView carries one for getTag to return.
        CouponHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new CouponHolder();
            view = View.inflate(context, R.layout.item_coupon_good, null);
            holder.titleText = (TextView) view.findViewById(R.id.coupon_good_title);
            holder.startTimeText = (TextView) view.findViewById(R.id.coupon_good_use_first);
            holder.endTimeText = (TextView) view.findViewById(R.id.coupon_good_use_last);
            holder.valueText = (TextView) view.findViewById(R.id.coupon_good_count);
            holder.conditionText = (TextView) view.findViewById(R.id.coupon_good_condition);
            view.setTag(holder);
        } else {
            holder = (CouponHolder) view.getTag();
        }

        // The position comes from getCount, so it lies within the list; a missing key in the map
        // falls back to empty text or -1 below.
        Map<String, Object> itemMap = (Map<String, Object>) items.get(position);
        String useName = itemMap.get("cardName") == null ? "" : itemMap.get("cardName").toString();
        String useType = itemMap.get("cardUseType") == null ? "" : itemMap.get("cardUseType").toString();
        String discountValue = itemMap.get("discountPrice") == null ? "" : itemMap.get("discountPrice").toString();
        // The cast from Object to long needs the stored value to be a Long. A missing key gives
        // -1, which is still handed to DateUtil.longToString for formatting.
        long useStartTime = itemMap.get("beginTime") == null ? -1 : (long) itemMap.get("beginTime");
        long useEndTime = itemMap.get("endTime") == null ? -1 : (long) itemMap.get("endTime");
        // Only "0" and "1" set the colours; any other value shows the plain name and the recycled
        // row's colours stay as they were.
        if ("0".equals(useType)) {
            holder.titleText.setText(useName + "（不可叠加使用）");
            holder.conditionText.setTextColor(GeneralUtils.getColors(R.color.couponYellow));
            holder.valueText.setTextColor(GeneralUtils.getColors(R.color.couponYellow));
        } else if ("1".equals(useType)) {
            holder.titleText.setText(useName + "（可叠加使用）");
            holder.conditionText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
            holder.valueText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
        } else {
            holder.titleText.setText(useName);
        }
        holder.valueText.setText(String.valueOf(discountValue));
        holder.startTimeText.setText("生效时间：" + DateUtil.longToString(useStartTime, "yyyy-MM-dd HH:mm"));
        holder.endTimeText.setText("过期时间：" + DateUtil.longToString(useEndTime, "yyyy-MM-dd HH:mm"));

        //点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(WXPayEntryActivity.createIntent(context));
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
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
}
