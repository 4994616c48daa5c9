package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline for cutting a video into subtitle segments. The view is laid out wider than its parent
 * (the video length plus one visible width) and scrolls its own content under a fixed playhead in
 * the middle of the visible part, so every point of the video can be brought under the playhead.
 * Positions are scales from 0 (start of the video) to 1 (end).
 *
 * Saved segments (nodes) are drawn as blue blocks. setDraw(true, -1) starts a new segment from the
 * end of the segment before the playhead (or the start) to the playhead; modifyNode edits a saved
 * one. While editing, the segment is orange and can only cover the free gap around it: dragging
 * reports through onCanCut whether the playhead may become its new start or end, and
 * removeLeftBoundary / removeRightBoundary move that edge to the playhead. setDraw(false, id)
 * saves the segment under id; finishDraw drops the segment being edited.
 */
public class CustomScrollView extends View {
    private final Paint nodePaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Node> nodes = new ArrayList<>();
    private boolean canTouch = true;
    private boolean draw;
    private int currId = -1;
    private float leftScale;
    private float rightScale;
    private float gapStart;
    private float gapEnd = 1;
    private float lastX;
    private OnScrollListener scrollListener;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nodePaint.setColor(Color.parseColor("#660984F8"));
        selectionPaint.setColor(Color.parseColor("#66FF9800"));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public boolean isDraw() {
        return draw;
    }

    /** Id of the saved segment being edited; -1 when none is (including while adding one). */
    public int getCurrId() {
        return currId;
    }

    public float getLeftScale() {
        return leftScale;
    }

    public float getRightScale() {
        return rightScale;
    }

    /** Width of the part shown by the parent. */
    private int visibleWidth() {
        View parent = (View) getParent();
        if (parent == null) {
            return getWidth();
        }
        return Math.min(getWidth(), parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight());
    }

    /** Scroll range in px, which stands for the whole video. */
    private int length() {
        return Math.max(0, getWidth() - visibleWidth());
    }

    /** Where the playhead is. */
    private float scale() {
        int length = length();
        return length == 0 ? 0 : (float) getScrollX() / length;
    }

    private float xOf(float scale) {
        return visibleWidth() / 2f + scale * length();
    }

    private void scrollToScale(float scale) {
        scrollTo(Math.round(Math.max(0, Math.min(1, scale)) * length()), 0);
    }

    /** Follows playback (or the list): no boundary changes, reported through onAutoScroll. */
    public void automaticScroll(float scale) {
        int old = getScrollX();
        scrollToScale(scale);
        if (scrollListener != null) {
            scrollListener.onAutoScroll(getScrollX(), old, scale());
        }
    }

    /**
     * Sets the start (which 0) or the end (which 1) of the segment being edited, kept inside its
     * gap and on its side of the other edge, and brings that point under the playhead.
     */
    public void manualScroll(int which, float scale) {
        if (draw) {
            if (which == 0) {
                leftScale = Math.max(gapStart, Math.min(scale, rightScale));
            } else {
                rightScale = Math.max(leftScale, Math.min(scale, gapEnd));
            }
        }
        moveTo(scale);
    }

    private void moveTo(float scale) {
        int old = getScrollX();
        scrollToScale(scale);
        invalidate();
        if (scrollListener != null) {
            scrollListener.onScroll(getScrollX(), old, scale());
        }
    }

    /**
     * true starts a new segment and returns false, changing nothing, if the playhead stands inside
     * a saved segment or right at the end of the one before it. false saves the segment being
     * edited under id (replacing a saved one with that id) and stops editing.
     */
    public boolean setDraw(boolean isDraw, int id) {
        if (isDraw) {
            float playhead = scale();
            float start = 0;
            float end = 1;
            for (Node node : nodes) {
                if (node.start < playhead && playhead < node.end) {
                    return false;
                }
                if (node.end <= playhead) {
                    start = Math.max(start, node.end);
                } else {
                    end = Math.min(end, node.start);
                }
            }
            if (playhead <= start) {
                return false;
            }
            startEditing(-1, start, end, start, playhead);
            return true;
        }
        if (draw) {
            removeNode(id);
            nodes.add(new Node(id, leftScale, rightScale));
        }
        stopEditing();
        return true;
    }

    /** Edits the saved segment with this id; unknown ids are ignored. */
    public void modifyNode(int id) {
        Node target = findNode(id);
        if (target == null) {
            return;
        }
        float start = 0;
        float end = 1;
        for (Node node : nodes) {
            if (node == target) {
                continue;
            }
            if (node.end <= target.start) {
                start = Math.max(start, node.end);
            } else if (node.start >= target.end) {
                end = Math.min(end, node.start);
            }
        }
        startEditing(id, start, end, target.start, target.end);
        moveTo(target.start);
    }

    /** Stops editing and drops the edited segment, deleting it if it was saved. */
    public void finishDraw() {
        if (currId != -1) {
            removeNode(currId);
        }
        stopEditing();
    }

    /** Moves the start of the edited segment to the playhead. */
    public void removeLeftBoundary() {
        if (!draw) {
            return;
        }
        leftScale = Math.max(gapStart, Math.min(scale(), rightScale));
        invalidate();
        if (scrollListener != null) {
            scrollListener.onSelectTimeNote(leftScale, -1);
        }
    }

    /** Moves the end of the edited segment to the playhead. */
    public void removeRightBoundary() {
        if (!draw) {
            return;
        }
        rightScale = Math.max(leftScale, Math.min(scale(), gapEnd));
        invalidate();
        if (scrollListener != null) {
            scrollListener.onSelectTimeNote(-1, rightScale);
        }
    }

    private void startEditing(int id, float start, float end, float left, float right) {
        draw = true;
        currId = id;
        gapStart = start;
        gapEnd = end;
        leftScale = left;
        rightScale = right;
        invalidate();
        if (scrollListener != null) {
            scrollListener.onBoundary(scale(), gapStart, gapEnd);
        }
    }

    private void stopEditing() {
        draw = false;
        currId = -1;
        invalidate();
    }

    private Node findNode(int id) {
        for (Node node : nodes) {
            if (node.id == id) {
                return node;
            }
        }
        return null;
    }

    private void removeNode(int id) {
        Node node = findNode(id);
        if (node != null) {
            nodes.remove(node);
        }
    }

    private void reportCanCut() {
        if (!draw || scrollListener == null) {
            return;
        }
        float playhead = scale();
        boolean canStart = playhead >= gapStart && playhead < rightScale && playhead != leftScale;
        boolean canEnd = playhead > leftScale && playhead <= gapEnd && playhead != rightScale;
        scrollListener.onCanCut(canStart, canEnd);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(Math.min(getScrollX(), length()), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int old = getScrollX();
                int target = Math.max(0, Math.min(old + Math.round(lastX - event.getX()), length()));
                lastX = event.getX();
                if (target != old) {
                    scrollTo(target, 0);
                    if (scrollListener != null) {
                        scrollListener.onScroll(target, old, scale());
                    }
                    reportCanCut();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        for (Node node : nodes) {
            if (!(draw && node.id == currId)) {
                canvas.drawRect(xOf(node.start), 0, xOf(node.end), height, nodePaint);
            }
        }
        if (draw) {
            float left = xOf(leftScale);
            float right = xOf(rightScale);
            canvas.drawRect(left, 0, right, height, selectionPaint);
            linePaint.setColor(Color.parseColor("#FF9800"));
            canvas.drawLine(left, 0, left, height, linePaint);
            canvas.drawLine(right, 0, right, height, linePaint);
        }
        float playhead = getScrollX() + visibleWidth() / 2f;
        linePaint.setColor(Color.WHITE);
        canvas.drawLine(playhead, 0, playhead, height, linePaint);
    }

    /** A saved segment. */
    private static class Node {
        final int id;
        final float start;
        final float end;

        Node(int id, float start, float end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }
    }

    public interface OnScrollListener {
        /** An edge of the edited segment moved to the playhead; -1 for the edge that stayed. */
        void onSelectTimeNote(float leftScale, float rightScale);

        /** Scrolled by hand (or to a picked point) from oldScrollX to scrollX, playhead at scale. */
        void onScroll(int scrollX, int oldScrollX, float scale);

        /** Editing started: playhead position and the free gap the segment may cover. */
        void onBoundary(float point, float startPoint, float endPoint);

        /** Whether the playhead may now become the edited segment's start and/or end. */
        void onCanCut(boolean isLeft, boolean isRight);

        /** Followed playback from oldScrollX to scrollX, playhead at scale. */
        void onAutoScroll(int scrollX, int oldScrollX, float scale);
    }
}
