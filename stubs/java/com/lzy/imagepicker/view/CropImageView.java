// Stand-in for lzy ImagePicker (com.lzy.imagepicker), not served: only the members this app calls.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image under a crop frame (rectangle or circle) in the middle, dimming the rest. The image
 * is moved by drag and zoomed by pinch, always covering the frame. getCropBitmap returns the part
 * under the frame.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private final Matrix imageMatrix = new Matrix();
    private final RectF focus = new RectF();
    private final Path maskPath = new Path();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Style style = Style.RECTANGLE;
    private int focusWidth = 800;
    private int focusHeight = 800;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;

    /**
     * Only a Context constructor is given here, so this view cannot be inflated from a layout
     * file, unlike the library's CropImageView, which also has constructors taking an
     * AttributeSet.
     */
    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                coverFocus();
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        this.style = style;
        invalidate();
    }

    /** Size in pixels of the frame; it is scaled down, keeping its shape, if the view is smaller. */
    public void setFocusSize(int width, int height) {
        focusWidth = width;
        focusHeight = height;
        placeFocus();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        placeFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeFocus();
    }

    /** Centres the frame and fits the image to cover it. */
    private void placeFocus() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || bitmap == null) {
            return;
        }
        float scale = Math.min(1f, Math.min(0.9f * w / focusWidth, 0.9f * h / focusHeight));
        float fw = focusWidth * scale;
        float fh = focusHeight * scale;
        focus.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        float fit = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
        imageMatrix.setScale(fit, fit);
        imageMatrix.postTranslate(focus.centerX() - bitmap.getWidth() * fit / 2, focus.centerY() - bitmap.getHeight() * fit / 2);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /** Zooms in and moves the image as little as needed so that it covers the frame. */
    private void coverFocus() {
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        float grow = Math.max(focus.width() / image.width(), focus.height() / image.height());
        if (grow > 1) {
            imageMatrix.postScale(grow, grow, focus.centerX(), focus.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(image);
        }
        float dx = image.left > focus.left ? focus.left - image.left : Math.max(0, focus.right - image.right);
        float dy = image.top > focus.top ? focus.top - image.top : Math.max(0, focus.bottom - image.bottom);
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || focus.isEmpty()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            coverFocus();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focus.isEmpty()) {
            return;
        }
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (style == Style.CIRCLE) {
            maskPath.addOval(focus, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawOval(focus, borderPaint);
        } else {
            maskPath.addRect(focus, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(focus, borderPaint);
        }
    }

    /**
     * The image under the frame, scaled to outWidth x outHeight; with the circle style and
     * saveRectangle false, everything outside the circle is transparent.
     */
    public Bitmap getCropBitmap(int outWidth, int outHeight, boolean saveRectangle) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF source = new RectF(focus);
        inverse.mapRect(source);
        Rect from = new Rect();
        source.round(from);
        from.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (style == Style.CIRCLE && !saveRectangle) {
            canvas.drawOval(0, 0, outWidth, outHeight, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(bitmap, from, new Rect(0, 0, outWidth, outHeight), paint);
        return out;
    }
}
