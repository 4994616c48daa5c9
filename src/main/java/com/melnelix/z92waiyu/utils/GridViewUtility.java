package com.melnelix.z92waiyu.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sets a GridView's or ListView's height to show all its rows (inside a scrolling page).
 */
public class GridViewUtility {

    /** Height of the rows: each first item of a row of columns, measured at the view's width once it is laid out. */
    private static int rowsHeight(ViewGroup parent, ListAdapter adapter, int columns) {
        int height = 0;
        int widthSpec = parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i += Math.max(1, columns)) {
            View item = adapter.getView(i, null, parent);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        return height;
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) return;
        int rows = (adapter.getCount() + columns - 1) / columns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = rowsHeight(gridView, adapter, columns) + Math.max(0, rows - 1) * gridView.getVerticalSpacing();
        gridView.setLayoutParams(params);
    }

    public static void setListHeightBasedOnChildren(ListView listView, int columns) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = rowsHeight(listView, adapter, columns) + Math.max(0, adapter.getCount() - 1) * listView.getDividerHeight();
        listView.setLayoutParams(params);
    }
}
