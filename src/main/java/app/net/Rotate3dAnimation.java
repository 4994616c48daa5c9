/*
 * An Animation that turns a view about the vertical axis while moving it along the camera's Z
 * axis. The pivot and depth are either fractions of the view's size, resolved to pixels in
 * initialize, or values used as given.
 */
package app.net;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    public final float startDegrees;
    public final float endDegrees;
    public final boolean reverse;   //true 表示反向
    public float pivotX;
    public float pivotY;
    public float depth;
    public Camera camera;
    private final float pivotXFraction, pivotYFraction, depthFraction;

    public int pivotType;  // 0: pivotX、pivotY、depth 为相对控件自身宽高的比例

    /**
     * Pivot at the centre, depth half the view width, pivotType 0.
     */
    public Rotate3dAnimation(float startDegrees,
                             float endDegrees, boolean reverse) {
        this(startDegrees, endDegrees, 0.5f, 0.5f, 0.5f, reverse, 0);
    }

    /**
     * @param startDegrees 起始的旋转角
     * @param endDegrees   要旋转到的角度
     * @param pivotX       x轴上的偏移比例（相对于控件自身宽度），0.5表示中心
     * @param pivotY       y轴上的偏移比例（相对于控件自身高度），0.5表示中心
     * @param reverse      true,Z轴深度随动画进度增加；false,Z轴深度随动画进度减小
     */
    public Rotate3dAnimation(float startDegrees, float endDegrees,
                             float pivotX, float pivotY, float depth, boolean reverse,
                             int pivotType) {
        this.startDegrees = startDegrees;
        this.endDegrees = endDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
        this.pivotType = pivotType;
        // The fractions are kept apart from the mutable pivot fields, so initialize can recompute
        // pixels from them.
        this.pivotXFraction = pivotX;
        this.pivotYFraction = pivotY;
        this.depthFraction = depth;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle moves linearly with progress: going from 0 to 90 degrees, interpolatedTime 0.5
        // gives 45.
        float degrees = startDegrees
                + ((endDegrees - startDegrees) * interpolatedTime);
        float centerX = pivotX;
        float centerY = pivotY;
        // camera is created in initialize, so this method needs initialize to have run first.
        Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        camera.save();
        // With reverse the Z offset grows from 0 to depth; otherwise it shrinks from depth to 0.
        if (reverse) {
            camera.translate(0.0f, 0.0f, (depth * interpolatedTime));
        } else {
            camera.translate(0.0f, 0.0f, (depth * (1.0f - interpolatedTime)));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Restoring after the matrix is read keeps each frame's translate and rotate from piling
        // onto the next.
        camera.restore(); // 恢复状态
        // The pre and post translations move the rotation centre from the view's origin to
        // (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // For type 0 the pixels are worked out from the constructor's fractions, so a second
        // initialize gives the same values. depth scales by width, not height.
        // Other types use the values as given.
        if (pivotType == 0) {
            pivotX = pivotXFraction * width;
            pivotY = pivotYFraction * height;
            depth = depthFraction * width;
        }
    }
}
