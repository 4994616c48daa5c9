// Stand-in for Android-PickerView (com.contrarywind), not served: only the members this app calls.
package com.contrarywind.listener;

/**
 * Told the index a WheelView has settled on after the user turned it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
