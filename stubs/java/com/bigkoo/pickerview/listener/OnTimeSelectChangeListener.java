// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: only the members this app calls.
package com.bigkoo.pickerview.listener;

import java.util.Date;

/**
 * Told the date a time picker shows each time one of its wheels settles.
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
