/*
 * Lists bounty income records, one map per row, showing the detail text, whether a system or user
 * action made the change, a signed and coloured amount, and the creation time. The base adapter
 * creates each ViewHolder, which looks up its four text views once, and onBindBaseViewHolder fills
 * them from the map at that position. Missing keys fall back to defaults: an empty detail, type
 * "0" and amount 0.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class BountyIncomeRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public BountyIncomeRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_recyclerview_bounty);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> data = mData.get(position);
        String recordDetail = data.get("recordDetail") == null ? "" : data.get("recordDetail").toString();
        // A missing actionType defaults to "0", which shows the system-operation label.
        String actionType = data.get("actionType") == null ? "0" : data.get("actionType").toString();
        String changeType = data.get("changeType") == null ? "0" : data.get("changeType").toString();
        // The cast needs a boxed Long in the map; any other number type throws ClassCastException
        // here.
        long createTime = data.get("createTime") == null ? 0 : (long) data.get("createTime");
        // Likewise amount has to be stored as a Double.
        double amount = data.get("amount") == null ? 0d : (double) data.get("amount");

        viewHolder.detailText.setText(recordDetail);
        viewHolder.typeText.setText("0".equals(actionType) ? "系统操作" : "用户操作");

        // changeType "0", including a missing key, shows a plus sign in blue; any other value
        // shows a minus in red. For amount 12.5 the text is "+12.5元", and 3 shows as "+3.0元"
        // because the double is printed as is.
        if ("0".equals(changeType)) {
            viewHolder.amountText.setText("+" + amount + "元");
            viewHolder.amountText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
        } else {
            viewHolder.amountText.setText("-" + amount + "元");
            viewHolder.amountText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.red_ff4954));
        }

        // Two-digit year format, so a record is shown like "24-03-05 14:30".
        viewHolder.timeText.setText(DateUtil.longToString(createTime, "yy-MM-dd HH:mm"));


    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public TextView detailText, timeText, typeText, amountText;

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            detailText = this.itemView.findViewById(R.id.tv_detail_bounty);
            timeText = this.itemView.findViewById(R.id.tv_time_bounty);
            typeText = this.itemView.findViewById(R.id.tv_operationType_bounty);
            amountText = this.itemView.findViewById(R.id.tv_amount_bounty);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
        }
    }
}
