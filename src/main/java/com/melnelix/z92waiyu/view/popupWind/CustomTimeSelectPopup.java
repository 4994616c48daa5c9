/*
 * Shows a full-width bottom popup for picking a begin date and an end date, each through its own
 * CustomDatePicker, and passes both timestamps to an OnTimeSelectListener when OK is pressed. show
 * must run before any row is tapped, because onClick reads the anchor view that show stores and
 * returns early if that view has been collected. beginTimestamp and endTimestamp are shared state:
 * zero means unset, picking a begin date can clear the end date, and the end picker's range is
 * derived from the begin date. Dismissal restores the window alpha that show dimmed to 0.7.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomTimeSelectPopup extends PopupWindow
        implements View.OnClickListener {
    private TextView tv_time_begin;
    private TextView tv_time_end;
    private TextView tv_ok;
    /**
     * Millisecond timestamps of the chosen dates, where 0 means not chosen yet; onClick checks
     * this before opening the end picker and before confirming.
     */
    private long beginTimestamp = 0;
    private long endTimestamp = 0;
    private View contentView;
    /**
     * Anchor view for the date pickers, held weakly so the popup does not keep it alive; it is set
     * only on the first call to show.
     */
    private WeakReference<View> targetView;
    private OnTimeSelectListener clickListener;
    private Context context;

    public interface OnTimeSelectListener {
        void select(long begin, long end);
    }

    public CustomTimeSelectPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Without an inflater, init stops here and the popup is left with no content, listeners or
        // dismiss handling.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        contentView = inflater.inflate(R.layout.popup_time_select, null);
        initView();
        setListener();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popup_anim_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
    }

    private void initView() {
        tv_time_begin = contentView.findViewById(R.id.tv_time_begin);
        tv_time_end = contentView.findViewById(R.id.tv_time_end);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setListener() {
        contentView.findViewById(R.id.rl_begin_time).setOnClickListener(this);
        contentView.findViewById(R.id.rl_end_time).setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        View view = targetView.get();
        if (view == null)
            return;
        switch (v.getId()) {
            case R.id.rl_end_time:
                if (beginTimestamp == 0) {
                    ToastUtil.showToast("请先选择开始时间!");
                    return;
                }
                // One day is 86,400,000 ms, so with begin at B the earliest allowed end is B +
                // 86,400,000. A saved end that is earlier than that lowers the minimum to the
                // saved value.
                long oneDayAfterBegin = beginTimestamp + (60 * 60 * 24 * 1000);
                long min;
                if (endTimestamp == 0) {
                    min = oneDayAfterBegin;
                } else {
                    min = Math.min(endTimestamp, oneDayAfterBegin);
                }
                long currentTime = GlobalUtil.getCurrentTime();
                // The upper bound is begin plus the day gap to now, capped at 30 days. A begin 45
                // days ago gives B + 30 days, and one 10 days ago gives B + 10 days.
                int distance = DateUtil.howDay(currentTime - beginTimestamp);
                CustomDatePicker endPicker = new CustomDatePicker(context, timestamp -> {
                    endTimestamp = timestamp;
                    tv_time_end.setText(DateUtil.long2Str(timestamp, "yyyy年MM月dd日"));
                }, min,
                        beginTimestamp + ((distance > 30 ? 30 : distance) * 60 * 60
                                * 24 * 1000L), false, false);
                endPicker.setNeedCancelBg(false);
                endPicker.setScrollLoop(true);
                // The picker opens on the saved end date if there is one, otherwise on the
                // minimum.
                endPicker.show(endTimestamp == 0 ? min : endTimestamp, view);
                break;
            case R.id.rl_begin_time:
                // 通过时间戳初始化日期，毫秒级别
                long now = GlobalUtil.getCurrentTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, which
                    // leaves midnight of today in the default time zone. If parsing fails, now
                    // keeps the full current time.
                    now = format.parse(format.format(now)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long startTime;

                // The latest selectable begin date is two days (172,800,000 ms) before that
                // midnight. The earliest is the fixed start string passed to the picker below.
                startTime = (now - (60 * 60 * 24 * 2 * 1000));

                CustomDatePicker picker = new CustomDatePicker(context, timestamp -> {
                    beginTimestamp = timestamp;
                    tv_time_begin.setText(DateUtil.long2Str(timestamp, "yyyy年MM月dd日"));
                    if (endTimestamp != 0) {
                        // An end date that falls before the new begin or more than 30 days after
                        // it is cleared. The 1000L keeps 30 days (2,592,000,000 ms) from
                        // overflowing int.
                        if (beginTimestamp > endTimestamp || endTimestamp > (beginTimestamp + (60 * 60 * 24 * 30 * 1000L))) {
                            tv_time_end.setText("----年--月--日");
                            endTimestamp = 0;
                        }
                    }
                },
                        DateUtil.str2Long("2016-07-01", false), startTime, false, false);
                picker.setScrollLoop(true);  // 允许循环滚动
                picker.setNeedCancelBg(false);
                // The picker opens on the saved begin date, or on today's midnight when none is
                // set.
                picker.show(beginTimestamp == 0 ? now : beginTimestamp, view);
                break;
            case R.id.tv_ok:
                // Both dates must be set before the listener receives them, and the listener is
                // called before dismiss.
                if (beginTimestamp == 0) {
                    ToastUtil.show("请选择时间跨度的开始时间!");
                    return;
                }
                if (endTimestamp == 0) {
                    ToastUtil.show("请选择时间跨度的结束时间!");
                    return;
                }
                if (clickListener != null) {
                    clickListener.select(beginTimestamp, endTimestamp);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show(View v) {
        if (targetView == null) {
            targetView = new WeakReference<>(v);
        }
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * 设置点击确定时间的监听
     */
    public void setClickListener(OnTimeSelectListener listener) {
        this.clickListener = listener;
    }
}
