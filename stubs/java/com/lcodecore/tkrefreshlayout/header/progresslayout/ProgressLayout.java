// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served: only the members this app calls.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * A round progress indicator that grows with the pull and spins while the layout refreshes. The
 * refresh layout also uses it as its default footer.
 */
public class ProgressLayout extends FrameLayout implements IHeaderView, IBottomView {

    private final ProgressBar progressBar;

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        reset();
    }

    /**
     * The ring takes the first color given.
     */
    public void setColorSchemeColors(int... colors) {
        // The library's ProgressLayout turns its arc through all the colors given, as
        // SwipeRefreshLayout does; this stub keeps only the first color and ignores the rest.
        if (colors.length > 0) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        showFraction(fraction);
    }

    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {
        showFraction(-fraction);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        showFraction(Math.abs(fraction));
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        showFraction(1f);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        onFinish();
        animEndListener.onAnimEnd();
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void reset() {
        showFraction(0f);
    }

    private void showFraction(float fraction) {
        float scale = Math.min(1f, Math.max(0f, fraction));
        progressBar.setScaleX(scale);
        progressBar.setScaleY(scale);
        progressBar.setVisibility(scale > 0f ? VISIBLE : INVISIBLE);
    }
}
