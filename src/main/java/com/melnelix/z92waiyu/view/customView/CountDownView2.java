/*
 * Runs the same countdown as the single-label version, but shows only a count label and hides the
 * whole view when done. startDown shows the view and starts a one-second fade-and-shrink
 * animation. Each animation end lowers the count and either restarts the animation or, below 1,
 * calls countDownEnd. countDownEnd notifies the listener and sets the view to GONE. downFinish and
 * reset also hide the whole view.
 */
package com.melnelix.z92waiyu.view.customView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.z92waiyu.R;

public class CountDownView2 extends FrameLayout {
    private int count;
    private TextView tv_count;
    private boolean isExit;
    private OnCountDownEndListener downEndListener;

    public CountDownView2(Context context) {
        this(context,null);
    }

    public CountDownView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountDownView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CountDownView2(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.countdown_layout2,this);
        tv_count = findViewById(R.id.tv_count);
    }

    /**
     * Each call creates a new 1000 ms animator on tv_count: alpha goes from 0.2 to 1 and scale
     * from 3x to 1x, so each number lasts about a second.
     */
    private void startAnim(){
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.2f,1.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 3.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 3.0f, 1.0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(tv_count, alpha, scaleX,scaleY)
                .setDuration(1000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                count--;
                tv_count.setText(String.valueOf(count));
                if (count < 1){
                    countDownEnd();
                }else {
                    startAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * The listener is called first, then the whole view is hidden rather than only the label. The
     * next startDown must make it visible again.
     */
    private void countDownEnd(){
        if (downEndListener != null ){
            downEndListener.onEnd();
        }
        setVisibility(GONE);
    }

    public void downFinish() {
        setVisibility(GONE);
    }

    /**
     * Both the label and the view are set visible. countDownEnd, downFinish and reset hide the
     * view itself, so showing only the label would leave it hidden.
     */
    public void startDown(int timer){
        this.count = timer;
        tv_count.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        tv_count.setText(String.valueOf(timer));
        startAnim();
    }

    public void reset() {
        setVisibility(GONE);
    }

    public void setDownEndListener(OnCountDownEndListener downEndListener) {
        this.downEndListener = downEndListener;
    }

    public interface OnCountDownEndListener{
        void onEnd();
    }
}
