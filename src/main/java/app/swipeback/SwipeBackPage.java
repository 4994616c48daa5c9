/*
 * Pairs an Activity with a ParallaxBackLayout and pushes every constructed page onto one static
 * stack shared by all pages. The page just below the top of that stack counts as the previous
 * page. Each page therefore has to call removeFromStack when it goes away, or later pages will
 * still see it as their predecessor.
 */
package app.swipeback;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import com.mirageengine.mobile.parallaxback.ParallaxBackLayout;

import java.util.Stack;

public class SwipeBackPage {
    public Activity activity;
    public ParallaxBackLayout parallaxLayout;
    public static final Stack<SwipeBackPage> pageStack = new Stack<>();

    public SwipeBackPage(Activity activity) {
        this.activity = activity;
        parallaxLayout = new ParallaxBackLayout(this.activity);
        pageStack.push(this);
    }

    public void drawContent(Canvas canvas) {
        View old = getParallaxLayout().getContentView();
        old.draw(canvas);
    }

    public View findViewById(int id) {
        if (parallaxLayout != null)
            return parallaxLayout.findViewById(id);
        return null;
    }

    public SwipeBackPage getPreviousPage() {
        // With pages A, B and C pushed in that order, the size is 3 and elementAt(1) returns B.
        if (pageStack.size() >= 2)
            return pageStack.elementAt(pageStack.size() - 2);
        else
            return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public ParallaxBackLayout getParallaxLayout() {
        return parallaxLayout;
    }

    public boolean hasPreviousPage() {
        return pageStack.size() >= 2;
    }

    /**
     * 从对象栈中去除
     */
    public void removeFromStack() {
        pageStack.remove(this);
    }

    public void finishWithSlide() {
        parallaxLayout.attachPage(this);
    }

    public void resetLayout() {
        getParallaxLayout().reset();
    }

    public void setGestureEnabled(boolean enabled) {
        getParallaxLayout().setEnableGesture(enabled);
    }
}
