/*
 * Loading dialog that plays an animation on an image, shows an optional title, and switches
 * between a dark and a light look. If a delay in milliseconds is given, it can close itself:
 * show() posts a dismiss on the main-thread handler from OkHttpUtils, and dismiss() removes it
 * again. onStart starts the animation and onStop clears it. A title or theme set before onCreate
 * is only stored until the views are looked up.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;

/**
 * 加载对话框
 */
public class LoadingMoreDialog extends Dialog {
    private final Context context;
    private TextView tv;
    private ImageView iv;
    private LinearLayout ll_parent_bg;
    private Runnable runnable;
    private long cancelTime;
    private String title;
    private boolean isDarkTheme = true;
    private boolean isCreate;

    public LoadingMoreDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 倒计时自动关闭
     *
     * @param context    上下文
     * @param themeResId 主题
     * @param value      毫秒
     */
    public LoadingMoreDialog(Context context, int themeResId, long value) {
        super(context, themeResId);
        this.context = context;
        this.cancelTime = value;
    }

    private void cancelCountDown() {
        if (runnable != null) {
            // Removal must use the same handler that postDelayed used, or the pending dismiss
            // would still run.
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }
    }

    /**
     * 开始倒计时
     */
    private void countDownCancel() {
        // Clearing first means repeated show() calls leave one timer, counted from the latest
        // call.
        cancelCountDown();
        // The first two constructors leave cancelTime at 0, so those dialogs never close on their
        // own.
        if (cancelTime > 0) {
            // A reference to the overridden dismiss, so a timed close also clears the runnable.
            runnable = this::dismiss;
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(runnable, cancelTime);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493149);

        this.tv = findViewById(com.melnelix.z92waiyu.R.id.tv_title);
        this.iv = findViewById(com.melnelix.z92waiyu.R.id.iv);
        this.ll_parent_bg = findViewById(com.melnelix.z92waiyu.R.id.ll_parent_bg);

        // Applies a title stored before creation; a null or empty title hides the text view.
        if (!TextUtils.isEmpty(title)) {
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
        }

        setContent(isDarkTheme);

        //点击外部不可取消
        setCanceledOnTouchOutside(false);
        this.isCreate = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        showLoadingAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearLoadingAnimation();
    }

    public void setDarkTheme(boolean isDark) {
        // setContent runs before the field is updated, so it compares the requested look with the
        // current one.
        setContent(isDark);
        this.isDarkTheme = isDark;
    }

    private void setContent(boolean isDark) {
        if (isCreate) {
            // After creation, a request for the look already shown does nothing.
            if ((isDarkTheme && isDark) || (!isDarkTheme && !isDark)) return;
        }

        // Before onCreate the views are still null, so only the flag is kept.
        if (this.tv != null) {
            if (isDark) {
                this.tv.setTextColor(context.getResources().getColor(2131100181));
                this.iv.setImageResource(2131558835);
                this.ll_parent_bg.setBackgroundResource(2131231037);
            } else {
                if (!isCreate) return;
                this.tv.setTextColor(context.getResources().getColor(R.color.black));
                this.iv.setImageResource(2131558400);
                this.ll_parent_bg.setBackgroundResource(2131231041);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Before onCreate the title is only stored; onCreate applies it.
        if (this.tv != null) {
            if (!TextUtils.isEmpty(title)) {
                this.tv.setText(title);
                this.tv.setVisibility(View.VISIBLE);
            } else {
                this.tv.setVisibility(View.GONE);
            }
        }
    }

    public void clearLoadingAnimation() {
        if (iv != null) iv.clearAnimation();
    }

    //加载动画
    public void showLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, 2130772058);
        // The linear interpolator keeps the animation at a constant speed, with no easing at the
        // start or end.
        animation.setInterpolator(new LinearInterpolator());
        if (iv != null) iv.startAnimation(animation);
    }

    @Override
    public void show() {
        super.show();
        countDownCancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the pending timer for both manual and timed closes.
        cancelCountDown();
    }
}
