/*
 * Shows one of three states inside this frame: a Lottie loading animation, an error panel that
 * retries on click, or an empty-content view inflated from a ViewStub on first use. startLoading
 * hides the error and empty views and plays the animation. setNetLoadError and showNoContentView
 * stop the animation and swap in their own panel. A click on the error panel calls the reload
 * listener and then startLoading. Detaching from the window runs release(), which stops the
 * animation and drops the listener.
 */
package com.melnelix.z92waiyu.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.z92waiyu.R;

@SuppressLint("WrongConstant")
public class PageLoadingView extends FrameLayout {
    private LottieAnimationView iv_page_loading;
    private LinearLayout ll_load_error;
    /**
     * Set through setOnReLoadClickListener and cleared by release(), so it has to be set again
     * after the view is detached.
     */
    private OnReLoadClickListener onReLoadClickListener;
    /**
     * Null until the first showNoContentView(true, ...) inflates the stub. setContentTextColor and
     * setNoContentViewBackground use it without a null check, so they must come after that call.
     */
    private View noContentView;

    public PageLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated with this frame as parent, so the findViewById lookups below
        // search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.layout_page_loading, this);
        iv_page_loading = (LottieAnimationView) findViewById(R.id.iv_page_loading);

        ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);
        ll_load_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the animation only when a listener is set. After release() the
                // reload listener is gone, so clicks do nothing until a new listener is set.
                if (onReLoadClickListener != null) {
                    onReLoadClickListener.click();
                    startLoading();
                }
            }
        });
    }

    /**
     * 停止加载动画
     */
    public void cancelLoading() {
        if (iv_page_loading != null && iv_page_loading.isAnimating()) {
            iv_page_loading.cancelAnimation();
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always ends in release(), so the animation does not keep running on a view
        // that is off screen.
        release();
    }

    /**
     * 停止加载动画并隐藏
     */
    public void pauseLoading() {
        cancelLoading();
        // Hiding the whole frame also hides the error and empty panels; only startLoading makes
        // the frame visible again.
        setVisibility(GONE);
    }

    /**
     * 网络加载异常，无网络
     */
    public void setNetLoadError() {
        // 停止动画
        if (iv_page_loading.isAnimating()) {
            iv_page_loading.cancelAnimation();
        }
        iv_page_loading.setVisibility(GONE);
        // 加载异常
        ll_load_error.setVisibility(VISIBLE);

        // Hiding the empty view here keeps the error and empty panels from showing at the same
        // time.
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }

    }

    /**
     * @param isShowImg 显示还是隐藏样式内容
     */
    public void showNoContentView(boolean isShowImg, int imgResId, String text) {
        // The stub is inflated only once. Later calls ignore imgResId and text and only change
        // visibility. If isShowImg is false before the first inflation, the call does nothing.
        if (noContentView == null) {
            if (isShowImg) {
                ViewStub viewStub = findViewById(R.id.view_stub);
                noContentView = viewStub.inflate();
                // -1 keeps the layout's own image, and an empty or null text keeps the layout's
                // own text.
                if (imgResId != -1) {
                    ImageView iv_empty_view = (ImageView) noContentView.findViewById(R.id.iv_empty_view);
                    iv_empty_view.setImageResource(imgResId);
                }
                if (!TextUtils.isEmpty(text)) {
                    TextView tv_empty_text = (TextView) noContentView.findViewById(R.id.tv_empty_text);
                    tv_empty_text.setText(text);
                }
                iv_page_loading.setVisibility(GONE);

                ll_load_error.setVisibility(GONE);

                noContentView.setVisibility(VISIBLE);

                if (iv_page_loading.isAnimating()) {
                    iv_page_loading.cancelAnimation();
                }
            }
        } else {
            if (isShowImg) {
                iv_page_loading.setVisibility(GONE);

                ll_load_error.setVisibility(GONE);

                noContentView.setVisibility(VISIBLE);

                if (iv_page_loading.isAnimating()) {
                    iv_page_loading.cancelAnimation();
                }
            } else {
                // Hiding the empty view leaves the animation and the error panel as they are.
                noContentView.setVisibility(GONE);
            }
        }


    }

    public void setContentTextColor(int colorId) {
        // The value goes straight to setTextColor, so it must be a resolved color int, not a
        // resource id.
        TextView tv_empty_text = (TextView) noContentView.findViewById(R.id.tv_empty_text);
        tv_empty_text.setTextColor(colorId);
    }

    public void setContentBackground(int colorValue) {
        // This colors the layout's container view, not this frame.
        View container = findViewById(R.id.container);
        container.setBackgroundColor(colorValue);
    }

    public void setNoContentViewBackground(int colorValue) {
        noContentView.setBackgroundColor(colorValue);
    }


    /**
     * 释放资源
     */
    private void release() {
        if (iv_page_loading != null) {
            iv_page_loading.cancelAnimation();
            iv_page_loading.clearAnimation();
        }

        if (onReLoadClickListener != null) {
            // The click handler stays attached and does nothing until a new reload listener is set.
            onReLoadClickListener = null;
        }

    }

    public void setOnReLoadClickListener(OnReLoadClickListener onReLoadClickListener) {
        this.onReLoadClickListener = onReLoadClickListener;
    }

    public void startLoading() {
        // Resets to the animation state: the error and empty views are hidden before the animation
        // view and the frame are shown.
        if (ll_load_error.getVisibility() == View.VISIBLE) {
            ll_load_error.setVisibility(GONE);
        }

        if (noContentView != null) {
            noContentView.setVisibility(GONE);
        }

        if (iv_page_loading.getVisibility() == GONE) {
            iv_page_loading.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
        iv_page_loading.playAnimation();
    }

    public void stopLoading() {
        //解除加载动画
        release();
    }


    /**
     * Callback for a retry click on the error panel; startLoading runs right after click()
     * returns.
     */
    public interface OnReLoadClickListener {
        /**
         * 监听重新加载数据的点击事件
         */
        void click();
    }
}
