/*
 * Draws a twelve-spoke loading spinner that turns in 30-degree steps. A ValueAnimator drives
 * onAnimationUpdate, which snaps the animated value to a multiple of 30 and invalidates. draw then
 * rotates the canvas by that angle before stamping one cached spoke path twelve times with rising
 * alpha. start registers the update listener and stop removes it, so the drawable animates only
 * between those calls.
 */
package ui.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

public class LoadingSpinnerDrawable extends PaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    public int lastWidth = 0;
    public int lastHeight = 0;
    public int rotation = 0;
    public Path path;
    public ValueAnimator animator;

    public LoadingSpinnerDrawable() {
        path = new Path();

        // Running from 30 to 3600 degrees over 10 seconds with a linear interpolator gives ten
        // turns, one full turn per second, restarting forever.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect bound = getBounds();
        int width = bound.width();
        int height = bound.height();
        // Spoke thickness scales with width but never drops below one pixel; a bound 44 pixels
        // wide gives a margin of 2.
        float margin = Math.max(1f, width / 22f);

        // 计算画笔attach路径
        if(lastWidth != width || lastHeight != height) {
            path.reset();
            path.addCircle(width - margin, height / 2f, margin, Path.Direction.CW);
            path.addRect(width - margin * 5, height / 2f - margin, width - margin, height / 2f + margin, Path.Direction.CW);
            path.addCircle(width - margin * 5, height / 2f, margin, Path.Direction.CW);

            lastWidth = width;
            lastHeight = height;
        }

        canvas.save();

        canvas.rotate(rotation, width / 2f, height / 2f);
        int alpha;
        // Twelve copies of the spoke, each turned a further 30 degrees, with alpha rising by 17
        // per spoke starting at 68.
        for(int i = 0; i < 12; i++) {
            alpha = (i + 4) * 17;
            paint.setAlpha(alpha);
            canvas.rotate(30f, width / 2f, height / 2f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Integer division snaps the angle down, as in 1234 / 30 * 30 = 1230, so the spinner jumps
        // one spoke at a time.
        rotation = (int)valueAnimator.getAnimatedValue() / 30 * 30;

        invalidateSelf();
    }

    @Override
    public void start() {
        if(!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    /**
     * Also drops every listener, which is why start adds this one again.
     */
    @Override
    public void stop() {
        if(animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

}
