/*
 * Lists points records held as maps, in one of two styles fixed by detailType at construction.
 * Type 0 shows the count with a plus sign and an expiry time. Any other value shows the count with
 * a minus sign, a red colour and the creation time. Both styles take the title from businessIden,
 * falling back to useDesc.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class IntegralDetailRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Compared only against 0, so any non-zero value, not just 1, gives the usage style.
     */
    public int detailType;
    /**
     * @param context    上下文
     * @param listView   列表数据
     * @param detailType 列表项类型 （0：获取积分记录 1：使用积分记录）
     */
    public IntegralDetailRcvAdapter(Context context, List<Map<String, Object>> listView, int detailType) {
        super(context, listView);
        this.detailType = detailType;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        IntegralDetailRcvAdapter.ViewHolder mHolder = (IntegralDetailRcvAdapter.ViewHolder) holder;
        Map<String, Object> data = mData.get(position);
        // businessIden is used when present; useDesc is used only when businessIden is missing,
        // and the title is empty when both are missing.
        String title = data.get("businessIden") == null ? (data.get("useDesc")== null ? "" : data.get("useDesc").toString()) : data.get("businessIden").toString();
        // The count is shown exactly as stored after the sign, so a stored "5" appears as "+5" or
        // "-5".
        String count = data.get("count") == null ? "" : data.get("count").toString();
        mHolder.titleText.setText(title);
        long time;
        if (detailType == 0) {
            mHolder.countText.setText("+" + count);
            mHolder.countText.setTextColor(GeneralUtils.getColors(2131099707));
            // A missing time becomes 0, which is still passed to DateUtil.longToString and shown,
            // not hidden.
            time = data.get("expiryTime") == null ? 0 : (long) data.get("expiryTime");
            mHolder.timeText.setText("有效期至：" + DateUtil.longToString(time, "yyyy-MM-dd HH:mm"));
        } else {
            mHolder.countText.setText("-" + count);
            mHolder.countText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
            // Usage records read createTime instead of expiryTime, so each style depends on a
            // different key being present.
            time = data.get("createTime") == null ? 0 : (long) data.get("createTime");
            mHolder.timeText.setText("使用时间：" + DateUtil.longToString(time, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new IntegralDetailRcvAdapter.ViewHolder(parent, 2131493378);

    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView titleText;
        public TextView timeText;
        public TextView countText;

        public ViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            titleText = rootView.findViewById(2131298337);
            timeText = rootView.findViewById(2131298526);
            countText = rootView.findViewById(2131298178);
        }

    }
}
