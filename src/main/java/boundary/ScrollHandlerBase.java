package boundary;

import android.graphics.PointF;
import android.view.View;

/**
 * Decides whether a view can still scroll at the current touch point (touchPoint, in the view's
 * coordinates; checkSelf: also check the touched view itself).
 */
public abstract class ScrollHandlerBase {

    public PointF touchPoint;

    public boolean checkSelf;

    public abstract boolean canScrollForwardAtTouch(View view);

    public abstract boolean canScrollBackwardAtTouch(View view);
}
