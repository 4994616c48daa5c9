/*
 * Answers horizontal boundary questions for a touch point. It walks down the view tree to the
 * deepest child under the point, checking each visible view's horizontal scroll room on the way.
 * The two overrides feed the inherited touchPoint and checkSelf into these checks.
 */
package ui.scroll;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import boundary.ScrollHandlerBase;
import util.ScrollUtils;

/** 水平方向的滑动边界判断 **/
public class ScrollTouchHelper extends ScrollHandlerBase {

    //========================================================================================
    // 滑动判断

    /** 视图是否可以向前滚动（水平方向） **/
    public static boolean canScrollForward(@NonNull View view) {
        // Direction 1 asks whether content can still move toward its end, and -1 asks whether it
        // can move toward its start.
        return view.canScrollHorizontally(1);
    }

    /** 视图是否可以向后滚动（水平方向） **/
    public static boolean canScrollBackward(@NonNull View view) {
        return view.canScrollHorizontally(-1);
    }

    /** 判断坐标点处的视图: 可见且可向前滚动, 或坐标点所在子view标记为"fixed"时返回false,
     * 否则返回checkSelf或视图能否向后滚动 **/
    public static boolean canScrollAtPoint(@NonNull View view, PointF point, boolean checkSelf) {
        // Any visible view on the path that can still scroll forward ends the search with false,
        // before its children are looked at.
        if(canScrollForward(view) && view.getVisibility() == View.VISIBLE) return false;
        // Views flagged by ScrollUtils.isIgnored are judged on their own, without descending into
        // their children.
        if(view instanceof ViewGroup && point != null && !ScrollUtils.isIgnored(view)) {
            //查找坐标点所在的子view
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            PointF offset = new PointF();
            // Walks from the last child down. Only the first child containing the point is
            // examined.
            for(int i = count; i > 0; i -- ) {
                View child = group.getChildAt(i - 1);
                if(ScrollUtils.isPointInChild(group, child, point.x, point.y, offset)) {
                    if("fixed".equals(child.getTag())) return false;
                    // The point is shifted into the child's coordinates for the recursive call and
                    // shifted back afterwards, so the caller's PointF is unchanged.
                    point.offset(offset.x, offset.y);
                    boolean ret = canScrollAtPoint(child, point, checkSelf);
                    point.offset(-offset.x, -offset.y);
                    return ret;
                }
            }
        }

        // At the deepest view, the result is true when checkSelf is set or the view can still
        // scroll backward.
        return checkSelf || canScrollBackward(view);
    }

    /** 判断坐标点处的视图: 可见且可向后滚动, 或坐标点所在子view标记为"fixed"时返回false, 否则返回true **/
    public static boolean canScrollBackwardAtPoint(@NonNull View view, PointF point) {
        if(canScrollBackward(view) && view.getVisibility() == View.VISIBLE) return false;
        // Unlike canScrollAtPoint there is no isIgnored check, so groups are descended into
        // whenever a point is given.
        if(view instanceof ViewGroup && point != null) {
            //从最上层开始查找坐标点所在的子view
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            PointF offset = new PointF();
            for(int i = count; i > 0; i -- ) {
                View child = group.getChildAt(i - 1);
                if(ScrollUtils.isPointInChild(group, child, point.x, point.y, offset)) {
                    if("fixed".equals(child.getTag())) return false;
                    point.offset(offset.x, offset.y);
                    boolean ret = canScrollBackwardAtPoint(child, point);
                    point.offset(-offset.x, -offset.y);
                    return ret;
                }
            }
        }
        // Reaching a leaf, or a spot no child covers, without meeting a blocking view gives true.
        return true;
    }

    //========================================================================================
    // ScrollHandlerBase

    @Override
    public boolean canScrollForwardAtTouch(View view) {
        // Reads the inherited touchPoint and checkSelf as they stand at call time; a null
        // touchPoint limits the check to this view.
        return canScrollAtPoint(view, touchPoint, checkSelf);
    }

    @Override
    public boolean canScrollBackwardAtTouch(View view) {
        return canScrollBackwardAtPoint(view, touchPoint);
    }
}
