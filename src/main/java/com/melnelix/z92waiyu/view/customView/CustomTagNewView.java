/*
 * Builds a tooltip-style tag, a text bubble with a small triangle pointer, places it inside a
 * given FrameLayout and lines it up with a target view, then removes it after a countdown. Callers
 * set options through chained setters and then call init(), which reads those fields once, so
 * setters called later have no effect. init() adds the tag to the parent while it is invisible. A
 * posted runnable then reads the screen positions of the parent and the target, sets the tag's top
 * margin and the pointer's side margin, and shows the tag. Unless the tag is permanent, a
 * one-second countdown then removes it, and a tap removes it sooner.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;

/**
 * 新版 自定义tagView
 */
public class CustomTagNewView extends LinearLayout {

    private TextView tv;
    private RegularTriangleView v_tag_top, v_tag_bottom;
    /**
     * Remaining display time in ms. Each tick subtracts 1000, so 6000 removes the tag on the sixth
     * tick, about six seconds after positioning.
     */
    private long time = 6000;
    /**
     * isExit is set by removeView and stops the countdown chain. isTopTag places the tag below the
     * target with the top pointer shown; otherwise the tag sits above the target with the bottom
     * pointer.
     */
    private boolean isExit, isPermanent = false, isTopTag;
    private FrameLayout parent;
    private View target;
    private String text;
    @DrawableRes
    private int bgResource;
    @ColorRes
    private int tagBgColor;
    /**
     * marginLeft and marginRight are stored in px after dp conversion; marginBottom is stored in
     * px exactly as given.
     */
    private int marginRight, marginLeft, marginBottom;
    private int layoutGravity = Gravity.LEFT;
    /**
     * dp_5 is 5dp in px. targetViewWidth is stored unconverted, as the caller passes it.
     * targetMarginLeft falls back to marginLeft.
     */
    private int dp_5, targetViewWidth,targetMarginLeft;

    public CustomTagNewView(Context context, FrameLayout parent, View target, String text) {
        this(context, null);
        this.parent = parent;
        this.target = target;
        this.text = text;
    }

    public CustomTagNewView(Context context) {
        this(context, null);
    }

    public CustomTagNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTagNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp_5 = DensityUtil.dip2px(context, 5);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_tag_new_view, this);
        tv = findViewById(R.id.tv);
        v_tag_top = findViewById(R.id.v_tag_top);
        v_tag_bottom = findViewById(R.id.v_tag_bottom);
        // mainBlue is the default and also acts as a marker in init: only a different color is
        // pushed to the pointer.
        tagBgColor = R.color.mainBlue;
        bgResource = R.drawable.bg_custom_tag;
    }

    /**
     * 倒计时
     */
    private void countDown() {
        if (!isPermanent) {
            // The first tick goes through the shared main-thread handler. Later ticks repost the
            // same Runnable with View.postDelayed.
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the tag has been removed, the chain stops without reposting, so ticks
                    // left over from a tap removal do nothing.
                    if (!isExit) {
                        time -= 1000;
                        if (time <= 0) {
                            removeViewByAnim();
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
            parent.removeView(CustomTagNewView.this);
        }
    }

    /**
     * 初始化view
     */
    public void init() {
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);

        RegularTriangleView tag = findViewById(R.id.v_tag);
        // With the default color, the pointer keeps the color from its layout.
        if (tagBgColor != R.color.mainBlue) {
            tag.setBgColor(tagBgColor);
        }
        tv.setBackgroundResource(bgResource);

        // Only the chosen pointer is made visible; the other keeps its layout visibility.
        if (isTopTag) {
            v_tag_top.setVisibility(View.VISIBLE);
        } else {
            v_tag_bottom.setVisibility(View.VISIBLE);
        }

        setOnClickListener(v -> {
            if (!isPermanent) {
                removeViewByAnim();
            }
        });


        //将view添加到parent中
        parent.addView(CustomTagNewView.this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
        //初始化加载位置 可能会跳动 先设置隐藏
        setVisibility(View.INVISIBLE);

        //延迟获取目标view的位置
        post(() -> {
            //parent 相对于屏幕 left top的位置
            int[] parent_location = new int[2];
            parent.getLocationOnScreen(parent_location);
            //target 相对于屏幕 left top的位置
            int[] target_location = new int[2];
            target.getLocationOnScreen(target_location);

            int topMargin;
            if (isTopTag) {
                //向下显示
                topMargin = target_location[1] - parent_location[1] + target.getHeight();
            } else {
                //向上显示
                topMargin = target_location[1] - parent_location[1] - getHeight();
            }
            //如果已经超出屏幕顶部
            if (topMargin < 0) topMargin = DensityUtil.dip2px(getContext(), 12);

            FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams) getLayoutParams();
            tagParams.setMargins(marginLeft, Math.abs(topMargin), marginRight, marginBottom);
            tagParams.gravity = layoutGravity;
            setLayoutParams(tagParams);
            RegularTriangleView rtv = isTopTag ? v_tag_top : v_tag_bottom;
            if (layoutGravity == Gravity.LEFT) {
                //设置小角标距离左
                int tvWidth = targetViewWidth;
                //居中对齐
                int tagMarginLeft = (target_location[0] - targetMarginLeft) + tvWidth / 2 - dp_5;
                if (tagMarginLeft < 0) {
                    // Falls back to half the target width.
                    tagMarginLeft = tvWidth / 2;
                }
                LinearLayout.LayoutParams rtvLayoutParams = (LinearLayout.LayoutParams) rtv.getLayoutParams();
                rtvLayoutParams.setMargins(tagMarginLeft, rtvLayoutParams.topMargin, 0, 0);
                rtv.setLayoutParams(rtvLayoutParams);
                setVisibility(VISIBLE);
            } else {
                //设置小角标距离右
                //parent的右边界
                int parent_right = parent_location[0] + parent.getWidth();
                //目标右边界
                int target_right = target_location[0] + target.getWidth();
                int tagMarginRight = 0;
                // Both branches measure from the parent's right edge minus the tag's right margin,
                // using targetMarginLeft when marginRight is 0. They then subtract the target's
                // centre and a 10dp allowance.
                if (target_right >= parent_right) {
                    //目标中心点就在边界右侧
                    tagMarginRight = Math.abs(parent_right - (marginRight==0 ? targetMarginLeft : marginRight) - (target_location[0] + target.getWidth() / 2) - dp_5*2);
                } else {
                    //目标中心的左侧
                    tagMarginRight = Math.abs(parent_right - (marginRight==0 ? targetMarginLeft : marginRight) - target_location[0]) - target.getWidth() / 2 - dp_5*2;
                }
                // A negative result falls back to half of targetViewWidth.
                if (tagMarginRight < 0) tagMarginRight = targetViewWidth / 2;
                LogUtil.i("tagMarginRight:" + tagMarginRight);
                LinearLayout.LayoutParams rtvLayoutParams = (LinearLayout.LayoutParams) rtv.getLayoutParams();
                rtvLayoutParams.setMargins(0, rtvLayoutParams.topMargin, tagMarginRight, 0);
                rtvLayoutParams.gravity = layoutGravity;
                rtv.setLayoutParams(rtvLayoutParams);
                setVisibility(VISIBLE);
            }
            // The countdown starts only after the tag is positioned and visible.
            countDown();
        });
    }


    /**
     * 移除view
     */
    public void removeViewByAnim() {
        // No animation is played here. The GONE check makes repeated calls, from a tap and the
        // countdown, remove the tag only once.
        if (parent != null && getVisibility() != GONE) {
            removeView();
        }
    }


    /**
     * 设置颜色
     * @param bgResource 背景图
     * @param tagBgColor 色值
     */
    public CustomTagNewView setColors(int bgResource, @ColorRes int tagBgColor) {
        this.bgResource = bgResource;
        this.tagBgColor = tagBgColor;
        return this;
    }


    public CustomTagNewView setBgResource(int bgResource) {
        this.bgResource = bgResource;
        return this;
    }

    public CustomTagNewView setLayoutGravity(int layoutGravity) {
        this.layoutGravity = layoutGravity;
        return this;
    }

    public CustomTagNewView setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    public CustomTagNewView setMarginLeft(float marginLeft) {
        this.marginLeft = DensityUtil.dip2px(getContext(), marginLeft);
        // targetMarginLeft copies marginLeft only while it is still zero. A nonzero value set
        // earlier by setTargetMarginLeft is kept, whichever setter runs first.
        if(targetMarginLeft==0){
            this.targetMarginLeft = this.marginLeft;
        }
        return this;
    }

    public CustomTagNewView setTargetMarginLeft(float targetMarginLeft) {
        this.targetMarginLeft = DensityUtil.dip2px(getContext(), targetMarginLeft);
        return this;
    }

    public CustomTagNewView setMarginRight(float marginRight) {
        this.marginRight = DensityUtil.dip2px(getContext(), marginRight);
        return this;
    }

    public CustomTagNewView setPermanent(boolean permanent) {
        isPermanent = permanent;
        return this;
    }

    public CustomTagNewView setTagBgColor(@ColorRes int tagBgColor) {
        this.tagBgColor = tagBgColor;
        return this;
    }

    /**
     * Not chainable, and the width is used as raw px without dp conversion.
     */
    public void setTargetViewWidth(int targetViewWidth) {
        this.targetViewWidth = targetViewWidth;
    }

    public CustomTagNewView setTopTag(boolean topTag) {
        isTopTag = topTag;
        return this;
    }
}
