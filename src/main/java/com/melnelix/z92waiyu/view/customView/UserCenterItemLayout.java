/*
 * Builds a user-centre list row by inflating a fixed item layout into this LinearLayout, then
 * filling its icon, label, count and red "new" marker from XML attributes or from setters. Every
 * constructor ends in init, which finds the four child views before reading attributes, so the
 * setters can update them later. The icon is a LottieAnimationView that shows a static drawable by
 * default. LoadJsonAnimData swaps in a looping animation loaded from assets, and
 * onWindowFocusChanged pauses or resumes that animation as the window loses or regains focus.
 */
package com.melnelix.z92waiyu.view.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.z92waiyu.R;

import com.airbnb.lottie.LottieCompositionFactory;

public class UserCenterItemLayout extends LinearLayout {


    private LottieAnimationView iv_icon;
    private TextView tv_content, tv_count,tv_new_red;
    private String content,count;
    private int ivPic;
    private boolean isNewView; //是否显示new字样



    public UserCenterItemLayout(Context context) {
        this(context, null);
    }

    public UserCenterItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public UserCenterItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.my_include_userinfo_item, this);
        iv_icon = findViewById(R.id.iv_icon);
        tv_content = findViewById(R.id.tv_content);
        tv_count = findViewById(R.id.tv_count);
        tv_new_red = findViewById(R.id.tv_new_red);
        // Without attributes, as from the one-argument constructor, the child views keep what the
        // inflated layout defines and no attribute defaults are applied.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserCenterItemLayout);
        // The launcher icon is the fallback when ItemPic is not set.
        ivPic = typedArray.getResourceId(R.styleable.UserCenterItemLayout_ItemPic, R.drawable.ic_launcher);
        content = typedArray.getString(R.styleable.UserCenterItemLayout_ItemContent);
        count = typedArray.getString(R.styleable.UserCenterItemLayout_ItemCount);
        isNewView = typedArray.getBoolean(R.styleable.UserCenterItemLayout_IsNewView, false);
        typedArray.recycle();


        iv_icon.setImageResource(ivPic);

        // An empty or missing ItemContent leaves the layout's own text in place, while a count is
        // applied even when empty; only a null count is skipped.
        if (!TextUtils.isEmpty(content))
            tv_content.setText(content);
        if (count != null)
            tv_count.setText(count);

        setIsNewView(isNewView);

    }

    public void setIvPic(int ivPic) {
        this.ivPic = ivPic;
        if (iv_icon != null)
            iv_icon.setImageResource(ivPic);
    }

    public void setIvBg(@DrawableRes int ivPicResId) {
        // 不设置背景
    }

    public void setContent(String content) {
        this.content = content;
        if (tv_content != null)
            tv_content.setText(content);
    }

    public void setCount(String count) {
        // A null count is stored and shown as an empty string.
        this.count = count == null ? "" : count;
        if (tv_count != null)
            tv_count.setText(this.count);
    }

    /**
     * Unlike the other setters, this uses tv_new_red without a null check, so it expects init to
     * have run first.
     */
    public void setIsNewView(boolean newView) {
        isNewView = newView;

        if (isNewView) {
            tv_new_red.setVisibility(VISIBLE);
        } else {
            tv_new_red.setVisibility(GONE);
        }
    }

    public boolean isNewView() {
        return isNewView;
    }

    /**
     * The named JSON file is loaded from assets asynchronously. The listener swaps in the
     * composition only when it arrives, cancelling any current run and restarting from progress 0.
     */
    public void LoadJsonAnimData(String jsonName){
        if (getContext()==null)return;
        iv_icon.removeAllAnimatorListeners();
        // A repeat count of -1 is LottieDrawable.INFINITE, so playback loops until cancelled or
        // paused.
        iv_icon.setRepeatCount(-1);
        LottieCompositionFactory.fromAsset(getContext(),jsonName)
                .addListener(composition -> {
                    if (composition == null)return;
                    //将Json动画View与获取的数据相关联
                    iv_icon.cancelAnimation();
                    iv_icon.setComposition(composition);
                    iv_icon.setProgress(0.f);
                    iv_icon.playAnimation();
                });
    }

    /**
     * The early returns skip resuming an animation that is already playing and skip pausing one
     * that is idle.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (iv_icon == null || iv_icon.isAnimating()) {
                return;
            }
            iv_icon.resumeAnimation();
        } else {
            if (iv_icon == null || !iv_icon.isAnimating()) {
                return;
            }
            iv_icon.pauseAnimation();
        }
    }
}
