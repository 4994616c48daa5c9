// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.ISelectTimeCallback;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Six wheels of a date and time (year, month, day, hour, minute, second), found in the given view by
 * the ids year, month, day, hour, min and second; a missing wheel keeps the value set last. Years,
 * months and days are limited to the range given, and the month and day wheels follow the chosen
 * year and month.
 */
public class WheelTime {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private final WheelView[] wheels = new WheelView[6];
    /** The chosen values; the month counts from 1. */
    private final int[] values = {1900, 1, 1, 0, 0, 0};
    /** The value at index 0 of each wheel. */
    private final int[] firsts = new int[6];
    private int startYear = 1900;
    private int endYear = 2100;
    private Calendar startDate;
    private Calendar endDate;
    private ISelectTimeCallback selectChangeCallback;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        Context context = view.getContext();
        for (int unit = 0; unit < wheels.length; unit++) {
            int id = context.getResources().getIdentifier(WHEEL_IDS[unit], "id", context.getPackageName());
            WheelView wheel = id == 0 ? null : view.findViewById(id);
            if (wheel == null) {
                continue;
            }
            wheels[unit] = wheel;
            wheel.setGravity(gravity);
            wheel.setTextSize(textSize);
            wheel.setVisibility(type[unit] ? View.VISIBLE : View.GONE);
            final int chosenUnit = unit;
            wheel.setOnItemSelectedListener(index -> {
                values[chosenUnit] = firsts[chosenUnit] + index;
                for (int later = chosenUnit + 1; later <= DAY; later++) {
                    fill(later);
                }
                if (selectChangeCallback != null) {
                    selectChangeCallback.onTimeSelectChanged();
                }
            });
        }
    }

    /** Shows the given time; month counts from 0 as in Calendar. */
    public void setPicker(int year, int month, int day, int hour, int minute, int second) {
        int[] given = {year, month + 1, day, hour, minute, second};
        System.arraycopy(given, 0, values, 0, values.length);
        for (int unit = 0; unit < wheels.length; unit++) {
            fill(unit);
        }
    }

    public String getTime() {
        return String.format(Locale.US, "%d-%d-%d %d:%d:%d",
                values[0], values[1], values[2], values[3], values[4], values[5]);
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        selectChangeCallback = callback;
    }

    /** The stand-in shows Gregorian dates only. */
    public void setLunarMode(boolean lunar) {
    }

    public void setRangDate(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        if (start != null) {
            startYear = start.get(Calendar.YEAR);
        }
        if (end != null) {
            endYear = end.get(Calendar.YEAR);
        }
    }

    public void setStartYear(int year) {
        startYear = year;
    }

    public void setEndYear(int year) {
        endYear = year;
    }

    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        String[] labels = {year, month, day, hours, minutes, seconds};
        for (int unit = 0; unit < wheels.length; unit++) {
            // A null label leaves that wheel without a label in this stub, unlike the library,
            // which then falls back to its own default unit text for that wheel.
            if (wheels[unit] != null && labels[unit] != null) {
                wheels[unit].setLabel(labels[unit]);
            }
        }
    }

    public void setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
        int[] offsets = {year, month, day, hours, minutes, seconds};
        for (int unit = 0; unit < wheels.length; unit++) {
            if (wheels[unit] != null) {
                wheels[unit].setTextXOffset(offsets[unit]);
            }
        }
    }

    public void setItemsVisible(int count) {
        each(wheel -> wheel.setItemsVisibleCount(count));
    }

    public void setAlphaGradient(boolean gradient) {
        each(wheel -> wheel.setAlphaGradient(gradient));
    }

    public void setCyclic(boolean cyclic) {
        each(wheel -> wheel.setCyclic(cyclic));
    }

    public void setDividerColor(int color) {
        each(wheel -> wheel.setDividerColor(color));
    }

    public void setDividerType(WheelView.DividerType type) {
        each(wheel -> wheel.setDividerType(type));
    }

    public void setLineSpacingMultiplier(float multiplier) {
        each(wheel -> wheel.setLineSpacingMultiplier(multiplier));
    }

    public void setTextColorOut(int color) {
        each(wheel -> wheel.setTextColorOut(color));
    }

    public void setTextColorCenter(int color) {
        each(wheel -> wheel.setTextColorCenter(color));
    }

    public void isCenterLabel(boolean centerLabel) {
        each(wheel -> wheel.isCenterLabel(centerLabel));
    }

    private void each(Consumer<WheelView> action) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                action.accept(wheel);
            }
        }
    }

    /** Sets the range of one wheel from the range dates and the units before it, keeping its value inside. */
    private void fill(int unit) {
        int low = 0;
        int high = unit == 3 ? 23 : 59;
        if (unit == YEAR) {
            low = startYear;
            high = endYear;
        } else if (unit == MONTH) {
            low = sameUntil(startDate, MONTH) ? startDate.get(Calendar.MONTH) + 1 : 1;
            high = sameUntil(endDate, MONTH) ? endDate.get(Calendar.MONTH) + 1 : 12;
        } else if (unit == DAY) {
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(values[YEAR], values[MONTH] - 1, 1);
            low = sameUntil(startDate, DAY) ? startDate.get(Calendar.DAY_OF_MONTH) : 1;
            high = sameUntil(endDate, DAY) ? endDate.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        values[unit] = Math.max(low, Math.min(high, values[unit]));
        firsts[unit] = low;
        if (wheels[unit] != null) {
            List<Integer> items = new ArrayList<>();
            for (int value = low; value <= high; value++) {
                items.add(value);
            }
            wheels[unit].setAdapter(new ArrayWheelAdapter<>(items));
            wheels[unit].setCurrentItem(values[unit] - low);
        }
    }

    /** Whether the chosen year (and month, for the day wheel) equal those of the bound. */
    private boolean sameUntil(Calendar bound, int unit) {
        return bound != null && values[YEAR] == bound.get(Calendar.YEAR)
                && (unit == MONTH || values[MONTH] == bound.get(Calendar.MONTH) + 1);
    }
}
