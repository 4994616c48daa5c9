/*
 * Changes AppBarLayout fling handling so that a fling follows the direction of the last drag.
 * onNestedPreScroll records whether the last dy was positive. onNestedFling flips velocityY when
 * its sign disagrees with that record. For a negative velocity it then finds a RecyclerView,
 * either the target itself or the first one nested in it, and marks the fling consumed when the
 * list is scrolled past its first few items.
 */
package com.melnelix.z92waiyu.music.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * True when the most recent pre-scroll had dy > 0.
     */
    public boolean lastScrollUp = false;

    public FlingBehavior() {
    }

    @Nullable
    public final RecyclerView findRecyclerView(ViewGroup view) {
        // Depth-first search in child order that returns the first RecyclerView it finds, or null
        // when the subtree has none.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            } else if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                                 @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Example: lastScrollUp is false and velocityY is 800, so the velocity becomes -800.
        if (velocityY > 0 && lastScrollUp == false || velocityY < 0 && lastScrollUp == true) {
            // If the sign of velocity and scrolling don't match, invert the velocity so that it scrolls the correct way
            velocityY *= -1;
        }

        if (!(target instanceof RecyclerView) && velocityY < 0) {
            final RecyclerView found = findRecyclerView((ViewGroup) target);
            if (found != null) {
                target = found;
            }
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            // If the first attached child is at adapter position 5, consumed becomes true; at
            // position 2 it becomes false.
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            consumed = childAdapterPosition > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after the default handling, for use by the next fling.
        lastScrollUp = dy > 0;
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
