// Stand-in for SoulPlanet (me.haowen.soulplanet), not served: only the members this app calls.
package me.haowen.soulplanet.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Comparator;

import me.haowen.soulplanet.adapter.PlanetAdapter;

/**
 * Lays the adapter's tag views out on a slowly turning sphere: tags at the back are smaller, fainter
 * and drawn first. A tap on a tag is reported with its position; setPause stops the turning.
 */
public class SoulPlanetsView extends ViewGroup implements Runnable {

    public interface OnTagClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    private static final float GOLDEN_ANGLE = 2.39996f;
    private static final long FRAME_MS = 16;
    private static final float COS_Y = (float) Math.cos(Math.toRadians(0.5));
    private static final float SIN_Y = (float) Math.sin(Math.toRadians(0.5));
    private static final float COS_X = (float) Math.cos(Math.toRadians(0.2));
    private static final float SIN_X = (float) Math.sin(Math.toRadians(0.2));
    private PlanetAdapter adapter;
    private OnTagClickListener tagClickListener;
    private boolean paused;
    /** Position of each tag on the unit sphere; z towards the viewer. */
    private float[][] points = new float[0][];
    private Integer[] drawingOrder = new Integer[0];

    public SoulPlanetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(PlanetAdapter planetAdapter) {
        adapter = planetAdapter;
        adapter.setOnDataSetChangeListener(this::rebuild);
        rebuild();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setPause(boolean pause) {
        paused = pause;
        removeCallbacks(this);
        if (!pause && isAttachedToWindow()) {
            postDelayed(this, FRAME_MS);
        }
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter.getCount();
        points = new float[count][];
        for (int i = 0; i < count; i++) {
            // Spread evenly over the sphere: equal steps in height, the golden angle around.
            float y = 1 - 2f * (i + 0.5f) / count;
            float ring = (float) Math.sqrt(1 - y * y);
            float angle = i * GOLDEN_ANGLE;
            points[i] = new float[]{(float) Math.cos(angle) * ring, y, (float) Math.sin(angle) * ring};
            View tag = adapter.getView(getContext(), i, this);
            final int position = i;
            tag.setOnClickListener(v -> {
                if (tagClickListener != null) {
                    tagClickListener.onItemClick(this, v, position);
                }
            });
            addView(tag);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (300 * getResources().getDisplayMetrics().density);
        int width = resolveSize(fallback, widthMeasureSpec);
        int height = resolveSize(fallback, heightMeasureSpec);
        int childSpec = MeasureSpec.makeMeasureSpec(Math.min(width, height) / 3, MeasureSpec.AT_MOST);
        measureChildren(childSpec, childSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx + w / 2 + w % 2, cy + h / 2 + h % 2);
        }
        placeTags();
    }

    private void placeTags() {
        int count = Math.min(getChildCount(), points.length);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float[] p = points[i];
            float depth = (p[2] + 1) / 2;
            child.setTranslationX(p[0] * (radius - child.getWidth() / 2f));
            child.setTranslationY(p[1] * (radius - child.getHeight() / 2f));
            child.setScaleX(0.5f + 0.5f * depth);
            child.setScaleY(0.5f + 0.5f * depth);
            child.setAlpha(0.3f + 0.7f * depth);
            int shade = (int) (0x66 + 0x99 * depth);
            adapter.onThemeColorChanged(child, Color.rgb(shade, shade, shade));
        }
        drawingOrder = new Integer[count];
        for (int i = 0; i < count; i++) {
            drawingOrder[i] = i;
        }
        Arrays.sort(drawingOrder, Comparator.comparingDouble(i -> points[i][2]));
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount == drawingOrder.length ? drawingOrder[drawingPosition] : drawingPosition;
    }

    /** One step of the turn: around the vertical axis, and a little around the horizontal one. */
    @Override
    public void run() {
        // The sphere turns only on this timer, because this stub handles no touch drags. In
        // SoulPlanet, a swipe on the view spins the sphere.
        for (float[] p : points) {
            float x = p[0] * COS_Y - p[2] * SIN_Y;
            float z = p[0] * SIN_Y + p[2] * COS_Y;
            p[0] = x;
            p[2] = p[1] * SIN_X + z * COS_X;
            p[1] = p[1] * COS_X - z * SIN_X;
        }
        placeTags();
        if (!paused) {
            postDelayed(this, FRAME_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPause(paused);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
