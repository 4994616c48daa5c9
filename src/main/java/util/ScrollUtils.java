package util;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ScrollingView;

/**
 * Touch points and scrolling inside a view tree.
 */
public class ScrollUtils {

    /**
     * Whether the point (x, y) in group's coordinates falls on the visible child; if so and
     * outOffset is given, outOffset becomes the shift from group's to child's coordinates.
     */
    public static boolean isPointInChild(ViewGroup group, View child, float x, float y, PointF outOffset) {
        if (child.getVisibility() != View.VISIBLE) return false;
        float localX = x + group.getScrollX() - child.getLeft();
        float localY = y + group.getScrollY() - child.getTop();
        boolean inside = localX >= 0 && localY >= 0 && localX < child.getWidth() && localY < child.getHeight();
        if (inside && outOffset != null) outOffset.set(localX - x, localY - y);
        return inside;
    }

    /** A view that scrolls by itself: its children are not looked into. */
    public static boolean isIgnored(View view) {
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView || view instanceof NestedScrollingChild;
    }

    public static void scrollListBy(AbsListView listView, int y) {
        listView.scrollListBy(y);
    }
}
