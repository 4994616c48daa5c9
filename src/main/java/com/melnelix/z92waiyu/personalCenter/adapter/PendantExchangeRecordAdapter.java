/*
 * Shows a history of pendant exchanges; each row is labeled as self-use or gift and shows the prop
 * name and the exchange time. Gift details appear only when giveUserNo is present: the recipient's
 * name and number, plus a remark line when the remark is non-empty.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class PendantExchangeRecordAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public PendantExchangeRecordAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493415);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holderNormal, int position) {
        ViewHolder holder = (ViewHolder) holderNormal;
        Map<String, Object> map = mData.get(position);

        // An absent recordType counts as "0", self-use; any other value is shown as a gift.
        String recordType = map.get("recordType") == null ? "0" :map.get("recordType").toString();
        String decoratePropName =  map.get("decoratePropName") == null ? "" :map.get("decoratePropName").toString();
        String giveUserNo =  map.get("giveUserNo") == null ? "" :map.get("giveUserNo").toString();

        // createTime is read through GeneralUtils.getV, with the current time as the fallback
        // argument.
        long exchangeTime = GeneralUtils.getV(map, "createTime", GlobalUtil.getCurrentTime());

        if ("0".equals(recordType)) {
            // 自用记录
            holder.typeView.setText("自用");
            holder.typeView.setBackgroundResource(2131231019);
        } else {
            // 赠送记录
            holder.typeView.setText("赠送");
            holder.typeView.setBackgroundResource(2131231021);
        }

        holder.propNameView.setText(decoratePropName);

        // The HH pattern gives a 24-hour clock, after the 兑换时间： label.
        holder.exchangeTimeView.setText(String.format("兑换时间：%s",
                DateUtil.long2Str(exchangeTime, "yyyy.MM.dd HH:mm")));
        // Both gift views are set shown or hidden on every branch, because a recycled holder keeps
        // the previous row's visibility.
        if (!TextUtils.isEmpty(giveUserNo)) {
            String giveUserName =  map.get("giveUserName") == null ? "" :map.get("giveUserName").toString();
            holder.giveUserView.setText(String.format("赠送给：%s（%s）", giveUserName, giveUserNo));

            // The remark line is shown only for a non-empty remark, even on a gift row.
            String giveRemark = map.get("giveRemark") == null ? "" :map.get("giveRemark").toString();
            if (TextUtils.isEmpty(giveRemark)) {
                holder.giveRemarkView.setVisibility(View.GONE);
            } else {
                holder.giveRemarkView.setVisibility(View.VISIBLE);
                holder.giveRemarkView.setText(giveRemark);
            }

            holder.giveUserView.setVisibility(View.VISIBLE);
        } else {
            holder.giveRemarkView.setVisibility(View.GONE);
            holder.giveUserView.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public TextView typeView;
        public TextView propNameView;
        public TextView exchangeTimeView;
        public TextView giveUserView;
        public TextView giveRemarkView;

        public ViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            typeView = (TextView) itemView.findViewById(2131298394);
            propNameView = (TextView) rootView.findViewById(2131298374);
            exchangeTimeView = (TextView) rootView.findViewById(2131298223);
            giveUserView = (TextView) rootView.findViewById(2131298246);
            giveRemarkView = (TextView) rootView.findViewById(2131298245);
        }
    }
}
