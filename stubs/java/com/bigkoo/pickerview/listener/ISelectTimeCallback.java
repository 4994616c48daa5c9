// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: only the members this app calls.
package com.bigkoo.pickerview.listener;

/**
 * Told by a WheelTime that one of its wheels has settled; WheelTime.getTime has the new value.
 */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
