package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.view.customView.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom popup with one wheel each for year, month, day and, when precise time is on, hour and
 * minute. Only moments between the begin and end timestamps can be chosen: each wheel offers just
 * the values that stay in range given the wheels to its left. "确定" hands the chosen moment (at
 * second 0, and at midnight without precise time) to the callback.
 */
public class CustomDatePicker extends PopupWindow {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};
    private final Context context;
    private final Callback callback;
    private final int[] begin;
    private final int[] end;
    private final int[] selected;
    /** First value of each wheel's current list. */
    private final int[] firstValue;
    private final PickerView[] wheels;
    private boolean needCancelBg = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp, boolean cancelable) {
        this(context, callback, beginTimestamp, endTimestamp, cancelable, true);
    }

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp,
                            boolean cancelable, boolean canShowPreciseTime) {
        super(context);
        this.context = context;
        this.callback = callback;
        int levels = canShowPreciseTime ? FIELDS.length : 3;
        begin = toValues(beginTimestamp, levels);
        end = toValues(Math.max(beginTimestamp, endTimestamp), levels);
        selected = begin.clone();
        firstValue = new int[levels];
        wheels = new PickerView[levels];
        setContentView(buildContent());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(cancelable);
        setAnimationStyle(R.style.popup_anim_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(() -> {
            if (needCancelBg) {
                PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            }
        });
    }

    private View buildContent() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(barButton("取消", Color.parseColor("#999999"), v -> dismiss()));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(barButton("确定", Color.parseColor("#0984F8"), v -> confirm()));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(48 * density)));
        LinearLayout row = new LinearLayout(context);
        for (int level = 0; level < wheels.length; level++) {
            final int changed = level;
            PickerView wheel = new PickerView(context);
            wheel.setCanScroll(true);
            wheel.setCanShowAnim(true);
            wheel.setOnSelectListener2((view, text, position) -> {
                selected[changed] = firstValue[changed] + position;
                refreshWheels(changed + 1);
            });
            wheels[level] = wheel;
            // The year wheel is a little wider than the others.
            row.addView(wheel, new LinearLayout.LayoutParams(0, Math.round(200 * density), level == 0 ? 1.4f : 1f));
        }
        root.addView(row);
        return root;
    }

    private TextView barButton(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /** Year, month (1 to 12), day, hour and minute of a timestamp, cut to the first levels. */
    private static int[] toValues(long timestamp, int levels) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int[] values = new int[levels];
        for (int i = 0; i < levels; i++) {
            values[i] = calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
        }
        return values;
    }

    /**
     * Refills the wheels from level `from` on. A wheel starts at the begin value only while every
     * wheel left of it shows the begin value, and likewise ends at the end value; the selection
     * is kept where it still fits and clamped where it does not.
     */
    private void refreshWheels(int from) {
        for (int level = from; level < wheels.length; level++) {
            int min = samePrefix(begin, level) ? begin[level] : lowest(level);
            int max = samePrefix(end, level) ? end[level] : highest(level);
            selected[level] = Math.max(min, Math.min(selected[level], max));
            firstValue[level] = min;
            List<String> labels = new ArrayList<>();
            for (int value = min; value <= max; value++) {
                labels.add(String.format(Locale.CHINA, level == 0 ? "%d%s" : "%02d%s", value, UNITS[level]));
            }
            wheels[level].setDataList(labels);
            wheels[level].setSelected(selected[level] - min);
        }
    }

    private boolean samePrefix(int[] bound, int level) {
        for (int i = 0; i < level; i++) {
            if (selected[i] != bound[i]) {
                return false;
            }
        }
        return true;
    }

    private static int lowest(int level) {
        return level == 1 || level == 2 ? 1 : 0;
    }

    private int highest(int level) {
        switch (level) {
            case 1:
                return 12;
            case 2:
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(selected[0], selected[1] - 1, 1);
                return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    private void confirm() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        for (int i = 0; i < selected.length; i++) {
            calendar.set(FIELDS[i], selected[i] - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
        dismiss();
        if (callback != null) {
            callback.onTimeSelected(calendar.getTimeInMillis());
        }
    }

    public void setScrollLoop(boolean canLoop) {
        for (PickerView wheel : wheels) {
            wheel.setCanScrollLoop(canLoop);
        }
    }

    /**
     * False when this picker opens over a popup that has already dimmed the window: the picker
     * then neither dims it nor restores it on closing.
     */
    public void setNeedCancelBg(boolean needCancelBg) {
        this.needCancelBg = needCancelBg;
    }

    /** Opens at the bottom of the anchor's window with the given moment (kept in range) selected. */
    public void show(long timestamp, View anchor) {
        int[] wanted = toValues(timestamp, wheels.length);
        System.arraycopy(wanted, 0, selected, 0, wanted.length);
        if (compare(selected, begin) < 0) {
            System.arraycopy(begin, 0, selected, 0, begin.length);
        } else if (compare(selected, end) > 0) {
            System.arraycopy(end, 0, selected, 0, end.length);
        }
        refreshWheels(0);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        if (needCancelBg) {
            PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        }
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    public interface Callback {
        void onTimeSelected(long timestamp);
    }
}
