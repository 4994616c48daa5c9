package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout whose background is a blurred copy of what lies behind it on screen. updateFrame
 * takes one new copy; startBlur keeps taking one every 100 ms until pauseBlur. The copy is taken
 * at 1/8 scale, box-blurred and drawn stretched back to full size, which softens it further.
 */
public class BlurLayout extends FrameLayout {
    private static final int DOWNSCALE = 8;
    private static final int RADIUS = 3;
    private static final long FRAME_INTERVAL = 100;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private final int[] location = new int[2];
    private Bitmap frame;
    private boolean capturing;
    private boolean running;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            updateFrame();
            if (running) {
                postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void startBlur() {
        if (!running) {
            running = true;
            post(frameTask);
        }
    }

    public void pauseBlur() {
        running = false;
        removeCallbacks(frameTask);
    }

    /** Copies and blurs what is behind this view now; this view and its children are left out. */
    public void updateFrame() {
        int width = getWidth() / DOWNSCALE;
        int height = getHeight() / DOWNSCALE;
        if (width <= 0 || height <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        Canvas canvas = new Canvas(frame);
        View root = getRootView();
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        getLocationInWindow(location);
        canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        canvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        capturing = true;
        try {
            root.draw(canvas);
        } finally {
            capturing = false;
        }
        boxBlur(frame);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Skipped while the copy is taken, so the layout does not blur itself.
        if (!capturing) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, bounds, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseBlur();
        super.onDetachedFromWindow();
    }

    /** Two passes of a horizontal then vertical moving average over 2 * RADIUS + 1 pixels. */
    private static void boxBlur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[pixels.length];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            blurLines(pixels, buffer, width, height, 1, width);
            blurLines(buffer, pixels, height, width, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each line of `length` pixels (stepping by `step`) with its neighbours; lines start
     * `lineStep` apart. Pixels past the ends repeat the edge pixel.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int color = in[start + Math.max(0, Math.min(length - 1, i + k)) * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
            }
        }
    }
}
