/*
 * Feeds a ViewPager with a list of ready-made page views for a carousel. With more than two views
 * the page count is effectively unbounded, and each position maps back onto the list by remainder,
 * so the same View objects are reused as the user keeps swiping. instantiateItem moves a view into
 * the container every time one is needed, and destroyItem leaves views where they are. An empty
 * list gives a count of 0, so no page is ever instantiated.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class GuangGaoPagerAdapter extends PagerAdapter {

    public ArrayList<View> pageViews;

    public GuangGaoPagerAdapter(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        //广告图片多于两张时返回整型最大值，以实现无限轮播
        if (pageViews.size() > 2) {
            return Integer.MAX_VALUE;
        } else {
            return pageViews.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //若position在[0, pageViews.size - 1]之外，对pageViews.size取余保证取值在pageViews.size之内
        position %= pageViews.size();
        // With three views, position 7 maps to 1, and a negative remainder such as -1 is shifted
        // to 2.
        if (position < 0) {
            //保证position符合正常顺序
            position = position + pageViews.size();
        }
        View view = pageViews.get(position);
        ViewParent vp = view.getParent();
        //若view有父布局，先移除View
        if (vp != null) {
            // A view still attached elsewhere must be detached first, because adding a view that
            // already has a parent throws IllegalStateException; with wrapping positions, the same
            // view can be requested while it is still attached.
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Nothing is removed here; a view left in the container is detached again by instantiateItem
     * when its position comes back.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }
}
