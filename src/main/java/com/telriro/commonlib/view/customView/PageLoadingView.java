/*
 * A FrameLayout that inflates a page-loading layout into itself and switches between a Lottie
 * loading animation and an error area. Tapping the error area calls the reload listener, if one is
 * set, and then shows loading again. release stops the animation and detaches the click handler
 * when a listener exists; it also runs when the view leaves the window.
 */
package com.telriro.commonlib.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.telriro.commonlib.R;

/**
 * 页面加载View
 */
@SuppressLint("WrongConstant")
public class PageLoadingView extends FrameLayout {

    public LottieAnimationView loadingView;
    public LinearLayout errorLayout;
    public View contentView;
    public OnReLoadClickListener reloadListener;

    public PageLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The listener runs before showLoading. With no listener set, a tap does nothing.
     */
    private void onErrorClick(View v) {
        if (null != reloadListener) {
            reloadListener.click();
            showLoading();
        }
    }


    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_page_loading, this);
        // The first child added by the inflate; the background and text-color setters act on it.
        contentView = getChildAt(0);
        loadingView = findViewById(R.id.iv_page_loading);
        errorLayout = findViewById(R.id.ll_load_error);
        // Runs from every constructor, so the looked-up views exist from construction. Later
        // methods use them without null checks.
        errorLayout.setOnClickListener(this::onErrorClick);
    }

    /**
     * The click handler is cleared only when a listener was set; otherwise it stays attached but
     * does nothing.
     */
    public final void release() {
        if (null != loadingView) {
            loadingView.cancelAnimation();
            loadingView.clearAnimation();
        }
        if (null != reloadListener) {
            errorLayout.setOnClickListener(null);
            reloadListener = null;
        }
    }


    /**
     * Looks up tv_content inside contentView on every call.
     */
    public void setContentTextColor(int color) {
        ((TextView) contentView.findViewById(R.id.tv_content)).setTextColor(color);
    }

    /**
     * 设置无内容view的背景
     */
    public void setNoContentViewBackground(int color) {
        contentView.setBackgroundColor(color);
    }

    /**
     * 加载view的背景
     */
    public void setContentBackground(int color) {
        findViewById(R.id.fl_load).setBackgroundColor(color);
    }

    /**
     * Also makes this whole view visible. playAnimation restarts the Lottie animation each time.
     */
    public void showLoading() {
        if (errorLayout.getVisibility() == VISIBLE) {
            errorLayout.setVisibility(GONE);
        }
        if (loadingView.getVisibility() == GONE) {
            loadingView.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
        loadingView.playAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setOnReLoadClickListener(OnReLoadClickListener reLoadClickListener) {
        this.reloadListener = reLoadClickListener;
        // Reattaching matters because release may have removed the click handler.
        errorLayout.setOnClickListener(this::onErrorClick);
    }

    public interface OnReLoadClickListener {
        void click();
    }
}
