/*
 * An older variant of the tag: a bubble with a pointer that is placed under a target inside a
 * FrameLayout and removed after a six-second countdown. Unlike the newer view, init() measures
 * positions immediately, before adding itself, so the target must already be laid out. The tag's
 * top is set to the target's bottom plus marginTop, or minus 15dp when marginTop is 0. The tag
 * then slides in with an animation chosen by its gravity. A tap removes it with an exit animation
 * even when it is permanent; permanence only stops the countdown.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;

/**
 * 自定义tagView
 */
public class CustomTagView extends LinearLayout {

    private TextView tv;
    private long time = 6000;
    private boolean isExit, isPermanent;
    private FrameLayout parent;
    private View target;
    private String text;
    @DrawableRes
    private int bgResource;
    @ColorRes
    private int tagBgColor;
    private int marginLeft, marginRight, marginTop;
    private int layoutGravity = Gravity.RIGHT;

    public CustomTagView(Context context, FrameLayout parent, View target, String text) {
        this(context, null);
        this.parent = parent;
        this.target = target;
        this.text = text;
    }

    public CustomTagView(Context context) {
        this(context, null);
    }

    public CustomTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_tag_view, this);
        tv = findViewById(R.id.tv);
        // Default right margin of 10dp, applied through the same dp conversion a caller would use.
        setMarginRight(10);
        tagBgColor = R.color.mainBlue;
        bgResource = R.drawable.bg_custom_tag;
    }

    /**
     * 倒计时
     */
    private void countDown() {
        if (!isPermanent) {
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isExit) {
                        time -= 1000;
                        if (time <= 0) {
                            // Timed removal always plays the exit animation.
                            removeViewByAnim(true);
                        } else {
                            postDelayed(this, 1000);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 移除view
     */
    private void removeView() {
        setVisibility(GONE);
        isExit = true;
        if (parent != null) {
            parent.removeView(CustomTagView.this);
        }
    }

    /**
     * 显示view时的动画
     */
    private void showAnim() {
        clearAnimation();
        // With right gravity the tag slides in right-to-left; every other gravity uses the
        // left-to-right animation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), layoutGravity == Gravity.RIGHT ? R.anim.anim_tag_tv_right_to_left : R.anim.anim_tag_tv_left_to_right);
        setAnimation(animation);
        animation.start();
    }

    /**
     * 初始化view
     */
    public void init() {
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);

        RegularTriangleView tag = findViewById(R.id.v_tag);
        if (tagBgColor != R.color.mainBlue) {
            tag.setBgColor(tagBgColor);
        }
        tv.setBackgroundResource(bgResource);

        setOnClickListener(v -> {
            removeViewByAnim(true);
        });

        //parent 相对于屏幕 left top的位置
        int[] parent_location = new int[2];
        parent.getLocationOnScreen(parent_location);
        //target 相对于屏幕 left top的位置
        int[] target_location = new int[2];
        target.getLocationOnScreen(target_location);
        // getMeasuredHeight is used because this runs synchronously. Example: target y=300, parent
        // y=100, height 40 gives 240 before the offset.
        int topMargin = target_location[1] - parent_location[1] + target.getMeasuredHeight();
        //如果没有偏移量则设置默认偏移
        topMargin = topMargin + (marginTop == 0 ? -DensityUtil.dip2px(getContext(), 15) : marginTop);

        //将view添加到parent中
        parent.addView(CustomTagView.this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(marginLeft, topMargin, marginRight, 0);
        layoutParams.gravity = layoutGravity;
        setLayoutParams(layoutParams);
        // Only left gravity moves the pointer, to 10dp from the left and 1 px down. Right gravity
        // keeps the layout's placement.
        if (layoutGravity == Gravity.LEFT) {
            //设置小角标距离左边
            LinearLayout.LayoutParams rtvLayoutParams = (LinearLayout.LayoutParams) tag.getLayoutParams();
            rtvLayoutParams.setMargins(DensityUtil.dip2px(getContext(), 10), 1, 0, 0);
            rtvLayoutParams.gravity = layoutGravity;
            tag.setLayoutParams(rtvLayoutParams);
        }

        showAnim();
        countDown();
    }

    /**
     * 移除view
     *
     * @param isAnim 是否显示退场动画
     */
    public void removeViewByAnim(boolean isAnim) {
        // Skips removal when there is no parent or the tag is already gone, so repeated calls act
        // once.
        if (parent != null && getVisibility() != GONE) {
            if (isAnim) {
                clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(getContext(), layoutGravity == Gravity.RIGHT ? R.anim.anim_tag_tv_to_right : R.anim.anim_tag_tv_to_left);
                setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal waits for the exit animation to finish, so the tag stays
                        // attached while it slides out.
                        removeView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.start();
            } else {
                removeView();
            }
        }
    }


    public CustomTagView setColors(int bgResource, @ColorRes int tagBgColor) {
        this.bgResource = bgResource;
        this.tagBgColor = tagBgColor;
        return this;
    }


    public CustomTagView setBgResource(int bgResource) {
        this.bgResource = bgResource;
        return this;
    }

    public CustomTagView setLayoutGravity(int layoutGravity) {
        this.layoutGravity = layoutGravity;
        return this;
    }

    public CustomTagView setMarginLeft(float marginLeft) {
        this.marginLeft = DensityUtil.dip2px(getContext(), marginLeft);
        return this;
    }

    public CustomTagView setMarginRight(float marginRight) {
        this.marginRight = DensityUtil.dip2px(getContext(), marginRight);
        return this;
    }

    /**
     * Stored as raw px, unlike the left and right margins, which are converted from dp.
     */
    public CustomTagView setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public CustomTagView setPermanent(boolean permanent) {
        isPermanent = permanent;
        return this;
    }

    public CustomTagView setTagBgColor(@ColorRes int tagBgColor) {
        this.tagBgColor = tagBgColor;
        return this;
    }

}
