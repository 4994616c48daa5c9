/*
 * Supplies the pull-up footer for the refresh layout's IBottomView contract: an arrow, a label and
 * a loading image. While dragging, onPullingUp updates the label and rotates the arrow. startAnim
 * swaps the arrow for a spinning loading image, and reset restores the idle state. The three label
 * strings are fields read on each callback, so the setters only affect later updates.
 */
package com.melnelix.z92waiyu.view;

import com.lcodecore.tkrefreshlayout.IBottomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;

public class MBottomLoaderView extends FrameLayout implements IBottomView {
    private Context context;
    private TextView refreshTextView;
    private ImageView refreshArrow;
    private ImageView loadingView;
    private String pullDownStr = "上拉加载...";
    private String releaseRefreshStr = "释放加载...";
    private String refreshingStr = "正在加载...";
    public MBottomLoaderView(@NonNull Context context) {
        this(context, null);
    }

    public MBottomLoaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MBottomLoaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // The layout is inflated without a parent and then added to this frame, so the three
        // lookups search that inflated tree.
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottom_refresh_head, null);
        refreshArrow = view.findViewById(R.id.refresh_arrow);
        refreshTextView = view.findViewById(R.id.refresh_text);
        loadingView = view.findViewById(R.id.loading_view);
        addView(view);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void reset() {
        refreshArrow.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        refreshTextView.setText(pullDownStr);
        // reset also stops the spin, leaving the view idle whether or not onFinish ran first.
        clearLoadingAnimation();
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        refreshTextView.setText(refreshingStr);
        refreshArrow.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        showLoadingAnimation();
    }

    @Override
    public void onFinish() {
        clearLoadingAnimation();
    }

    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {
        // The label switches at a fraction of -1: above it shows the pull label, below it the
        // release label, and exactly -1 keeps whatever text was set last.
        if (fraction > -1) {
            refreshTextView.setText(pullDownStr);
        }
        if (fraction < -1) {
            refreshTextView.setText(releaseRefreshStr);
        }
        // The arrow angle scales with fraction and the height ratio; for fraction -0.5, headHeight
        // 60 and maxHeadHeight 120 it is -0.5 * 60 / 120 * -180 = 45 degrees.
        refreshArrow.setRotation(fraction * headHeight / maxHeadHeight * -180);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        if (fraction > -1) {
            refreshTextView.setText(pullDownStr);
            refreshArrow.setRotation(fraction * headHeight / maxHeadHeight * -180);
            // startAnim hides the arrow, so a release after loading began brings the arrow back
            // and hides the loading image.
            if (refreshArrow.getVisibility() == GONE) {
                refreshArrow.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * 加载刷新的动画
     */
    public void showLoadingAnimation() {
        // The animation is reloaded on each call, and its duration is forced to 800 ms with a
        // linear interpolator so the spin keeps a steady speed.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        if (loadingView != null) {
            loadingView.startAnimation(animation);
        }
    }

    public void clearLoadingAnimation() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    /**
     * 设置箭头样式
     */
    public void setArrowResource(@DrawableRes int resId) {
        refreshArrow.setImageResource(resId);
    }

    /**
     * 设置上拉加载文字
     */
    public void setPullDownStr(String pullDownStr) {
        // Read by reset and onPullingUp; text already on screen changes only on their next call.
        this.pullDownStr = pullDownStr;
    }

    /**
     * 设置正在加载文字
     */
    public void setRefreshingStr(String refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    /**
     * 设置释放加载文字
     */
    public void setReleaseRefreshStr(String releaseRefreshStr) {
        this.releaseRefreshStr = releaseRefreshStr;
    }

    /**
     * 设置文本颜色
     */
    public void setTextColor(@ColorInt int color){
        refreshTextView.setTextColor(color);
    }
}
