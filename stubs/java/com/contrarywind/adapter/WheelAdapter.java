// Stand-in for Android-PickerView (com.contrarywind), not served: only the members this app calls.
package com.contrarywind.adapter;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
