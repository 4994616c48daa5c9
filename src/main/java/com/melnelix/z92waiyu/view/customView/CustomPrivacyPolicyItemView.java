package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the privacy settings: a title on the left and the permission state ("已开启" or
 * "去设置") on the right. The row's android:tag names what it is about (for example 相机), and
 * appendTitle puts a lead-in before that name.
 */
public class CustomPrivacyPolicyItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView tipsView;

    public CustomPrivacyPolicyItemView(Context context) {
        this(context, null);
    }

    public CustomPrivacyPolicyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        setPadding(Math.round(15 * density), Math.round(16 * density), Math.round(15 * density), Math.round(16 * density));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setText(name());
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setTextColor(Color.parseColor("#999999"));
        setTips("去设置");
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private String name() {
        return getTag() == null ? "" : getTag().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Example: "允许App使用" on the 相机 row shows "允许App使用相机". */
    public void appendTitle(String leadIn) {
        titleView.setText(leadIn + name());
    }

    public void setTips(String tips) {
        tipsView.setText(tips + " >");
    }
}
