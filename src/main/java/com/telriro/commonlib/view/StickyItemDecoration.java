/*
 * Draws a pinned header over a RecyclerView that uses a LinearLayoutManager. Each onDrawOver pass
 * scans the visible children for views the callback marks as sticky. It binds one reused
 * ViewHolder of the sticky view type to the position that should be pinned, and draws that view at
 * the top, shifted upward when the next sticky item pushes into it. Absolute positions of sticky
 * items seen so far are kept in stickyPositions, which is emptied whenever the first visible item
 * is position 0.
 */
package com.telriro.commonlib.view;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sticky.StickyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 吸顶 ItemDecoration
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {


    public StickyCallback stickyCallback;

    public RecyclerView.ViewHolder headerHolder;

    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public View headerView;

    public int headerHeight;

    public int headerOffset;

    /**
     * Position currently bound into headerHolder; starting at NO_POSITION makes the first
     * bindHeader call always bind.
     */
    public int boundPosition = RecyclerView.NO_POSITION;

    public boolean hasStickyItem;

    public List<Integer> stickyPositions = new ArrayList<>();

    public LinearLayoutManager layoutManager;


    /**
     * Rebinds only when the position changes and a holder exists, so headerHeight is refreshed
     * only on a new position. The header is measured at the list's width, and its height is read
     * from the laid-out bounds.
     */
    public final void bindHeader(int position, int recyclerViewWidth) {
        if (boundPosition != position && null != headerHolder) {
            boundPosition = position;
            adapter.onBindViewHolder(headerHolder, position);
            measureHeader(recyclerViewWidth);
            headerHeight = headerHolder.itemView.getBottom() - headerHolder.itemView.getTop();
        }
    }


    /**
     * Duplicates are skipped, so the list holds positions in the order first seen; onDrawOver
     * relies on that order when it takes the entry before the current one.
     */
    public final void recordStickyPosition(int childPosition) {
        int absolutePosition = toAbsolutePosition(childPosition);
        if (!stickyPositions.contains(absolutePosition)) {
            stickyPositions.add(absolutePosition);
        }
    }

    /**
     * Adds the child index to the first visible adapter position, for example first visible 10 and
     * child index 3 give 13.
     */
    public final int toAbsolutePosition(int childPosition) {
        return layoutManager.findFirstVisibleItemPosition() + childPosition;
    }


    public final void resetStickyPositions() {
        // 列表回到顶部时清空
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            stickyPositions.clear();
        }
    }

    /**
     * Translating by -headerOffset moves the header up by that many pixels. Restoring the saved
     * count leaves the canvas unchanged for later drawing.
     */
    public final void drawHeader(Canvas canvas) {
        if (headerView == null) return;
        int saveCount = canvas.save();
        canvas.translate(0, -headerOffset);
        headerView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }


    // 返回可见区域内的第二个吸顶条目，不足两个时返回 null
    public final View findNextStickyView(RecyclerView recyclerView) {
        // The loop stops at the second sticky child. For example, with sticky children at indices
        // 1 and 4 it returns the child at index 4.
        final int _stickyCount = 2;
        View findView = null;
        int stickyCount = 0;
        for (int i = 0, len = recyclerView.getChildCount(); i < len; i++) {
            View itemView = recyclerView.getChildAt(i);
            if (stickyCallback.isStickyView(itemView)) {
                findView = itemView;
                stickyCount++;
            }
            if (stickyCount == _stickyCount) break;
        }
        return stickyCount >= _stickyCount ? findView : null;
    }


    public final void measureHeader(int width) {
        // Measures again only when a layout was requested. A positive fixed height is used
        // exactly; otherwise the height is unspecified, so the view takes its own height.
        if (null == headerView || !headerView.isLayoutRequested()) return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec;
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (null != lp && lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }


    public final void initHeader(RecyclerView parent) {
        // The holder is created once. After an adapter has been stored, later calls return early
        // even if the list's adapter changes.
        if (null != adapter) return;
        adapter = parent.getAdapter();
        if (null == adapter) return;
        headerHolder = adapter.onCreateViewHolder(parent, stickyCallback.getStickyViewType());
        headerView = headerHolder.itemView;
    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getAdapter() == null) return;
        if (parent.getAdapter().getItemCount() <= 0) return;
        // The cast throws ClassCastException for any other layout manager type.
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        hasStickyItem = false;
        resetStickyPositions();
        for (int i = 0, len = parent.getChildCount(); i < len; i++) {
            View childView = parent.getChildAt(i);
            if (!stickyCallback.isStickyView(childView)) continue;

            hasStickyItem = true;
            initHeader(parent);
            recordStickyPosition(i);

            // A sticky child at or above the top edge means the first visible position is pinned.
            if (childView.getTop() <= 0) {
                bindHeader(layoutManager.findFirstVisibleItemPosition(), parent.getMeasuredWidth());
            } else if (stickyPositions.size() > 0) {
                if (stickyPositions.size() == 1) {
                    bindHeader(stickyPositions.get(0), parent.getMeasuredWidth());
                } else {
                    int position = toAbsolutePosition(i);
                    int lastIndexOf = stickyPositions.lastIndexOf(position);
                    if (lastIndexOf >= 1) {
                        bindHeader(stickyPositions.get(lastIndexOf - 1), parent.getMeasuredWidth());
                    }
                }
            }
            // With headerHeight 100 and the child's top at 40, the offset is 60, so the header's
            // bottom meets the child's top.
            if (childView.getTop() > 0 && childView.getTop() <= headerHeight) {
                // 吸顶条目将 Header 向上顶出
                headerOffset = headerHeight - childView.getTop();
            } else {
                headerOffset = 0;
                // The first sticky child is not touching the header, so the second visible sticky
                // child may push it instead.
                View nextStickyView = findNextStickyView(parent);
                if (null != nextStickyView) {
                    // 再次检查顶部
                    if (nextStickyView.getTop() <= headerHeight) {
                        headerOffset = headerHeight - nextStickyView.getTop();
                    }
                }
            }
            drawHeader(c);
            // Only the first visible sticky child is handled in each pass.
            break;
        }
        // With no sticky child visible, the header keeps its last bound content. At the end of the
        // list it rebinds to the last recorded position. For example, first visible 40 plus 10
        // children equals an item count of 50.
        if (!hasStickyItem) {
            headerOffset = 0;
            // 列表已滑到底部时显示最后一个吸顶条目
            if ((layoutManager.findFirstVisibleItemPosition() + parent.getChildCount()) == parent.getAdapter().getItemCount() && stickyPositions.size() > 0) {
                bindHeader(stickyPositions.get(stickyPositions.size() - 1), parent.getMeasuredWidth());
            }
            drawHeader(c);
        }
    }
}
