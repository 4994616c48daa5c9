/*
 * Lists bounty withdrawal records, each row showing the withdrawal target with a matching icon,
 * the time, a status label and either the amount or a prompt to see details. The base adapter
 * creates ViewHolders that cache their five views, and onBindBaseViewHolder fills them from the
 * map at that position. Every bind also resets the row's click listener, which only opens a dialog
 * with the fail code when the record has failed. All values come from map keys, with defaults used
 * when a key is missing.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

/**
 * 赏金记录（消费）Adapter
 */
public class BountySpendRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public BountySpendRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_bountyspand);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> data = mData.get(position);
        // A missing payForm defaults to "1", which falls to the non-WeChat branch below.
        String payForm = data.get("payForm") == null ? "1" : data.get("payForm").toString();
        String payStatus = data.get("payStatus") == null ? "" : data.get("payStatus").toString();
        String failCode = data.get("failCode") == null ? "" : data.get("failCode").toString();
        long createTime = data.get("createTime") == null ? 0 : (long) data.get("createTime");
        // cashFee must be a boxed Double, and createTime above a boxed Long, or the casts throw
        // ClassCastException.
        double cashFee = data.get("cashFee") == null ? 0d : (double) data.get("cashFee");

        // Only payForm "2" gets the WeChat icon and text; every other value, missing included,
        // gets the other target.
        if ("2".equals(payForm)) {
            viewHolder.iconView.setImageResource(R.mipmap.icon_wxspend);
            viewHolder.targetText.setText("提现至微信");
        } else {
            viewHolder.iconView.setImageResource(R.mipmap.icon_alorwxspend);
            viewHolder.targetText.setText("提现至支付宝");
        }

        viewHolder.timeText.setText(DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));

        // payStatus "0" is shown as arrived and "1" as failed; anything else, including the empty
        // default, is shown as in progress with the amount in red.
        if ("0".equals(payStatus)) {
            viewHolder.statusText.setText("已到帐");
            viewHolder.amountText.setText("-" + cashFee + "元");
            viewHolder.amountText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.red_ff4954));
        } else if ("1".equals(payStatus)) {
            viewHolder.statusText.setText("提现失败");
            // A failed row shows a blue details prompt in place of the amount, pointing at the
            // dialog opened by the row click.
            viewHolder.amountText.setText("查看详情");
            viewHolder.amountText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
        } else {
            viewHolder.statusText.setText("提现中");
            viewHolder.amountText.setText("-" + cashFee + "元");
            viewHolder.amountText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.red_ff4954));
        }

        // Set on every bind, so a recycled view drops the previous row's listener and reads this
        // row's status.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only failed rows react; failCode defaults to "" when absent, so the dialog can
                // open with no text.
                if ("1".equals(payStatus)) {
                    GeneralUtils.showSingleDialog(getContext(), failCode);
                }
            }
        });

    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public ImageView iconView;
        public TextView targetText, timeText, statusText, amountText;

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            iconView = this.itemView.findViewById(R.id.iv_icon_bountyspend);
            targetText = this.itemView.findViewById(R.id.tv_target_bountyspend);
            statusText = this.itemView.findViewById(R.id.tv_status_bountyspend);
            timeText = this.itemView.findViewById(R.id.tv_time_bountyspend);
            amountText = this.itemView.findViewById(R.id.tv_amount_bountyspend);

        }

        public ViewHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
        }
    }
}
