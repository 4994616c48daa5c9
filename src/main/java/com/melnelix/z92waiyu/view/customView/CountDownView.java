/*
 * Counts down an integer on a large label and then switches to a remaining-time label. startDown
 * sets the count and starts a one-second animation on the count label. Each animation end lowers
 * the count and either starts the next animation or, once the count drops below 1, calls
 * countDownEnd. countDownEnd tells the listener and swaps the labels. After that, setDuration and
 * setCurrTime fill the time label with duration minus current time, and downFinish and reset
 * change what is shown.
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
import com.melnelix.z92waiyu.utils.DateUtil;

public class CountDownView  extends FrameLayout {
    private int count;
    private TextView tv_count;
    private TextView tv_time_surplus;
    private boolean isExit;
    private OnCountDownEndListener downEndListener;
    private long duration;

    public CountDownView(Context context) {
        this(context,null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CountDownView(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.countdown_layout,this);
        tv_count = findViewById(R.id.tv_count);
        tv_time_surplus = findViewById(R.id.tv_time_surplus);
    }

    /**
     * A fresh animator is built on each call. It fades tv_count from 0.2 to 1 alpha and shrinks it
     * from 3x to 1x scale over 1000 ms, so each number stays on screen for about one second.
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
     * The listener runs before the labels swap. The time label is shown empty until the first
     * setCurrTime call fills it.
     */
    private void countDownEnd(){
        if (downEndListener != null ){
            downEndListener.onEnd();
        }
        tv_count.setVisibility(GONE);
        tv_time_surplus.setVisibility(VISIBLE);
        tv_time_surplus.setText("");
    }

    /**
     * Any earlier finished state is undone: the count label is shown again, the time label is
     * hidden, and the starting number is shown before the first animation runs.
     */
    public void startDown(int timer){
        this.count = timer;
        tv_count.setVisibility(VISIBLE);
        tv_count.setText(String.valueOf(timer));
        tv_time_surplus.setVisibility(GONE);
        startAnim();
    }

    public void setDuration(long duration){
        this.duration = duration;
    }

    /**
     * The remaining value is duration minus currTime, so setDuration must be called first. With
     * duration left at 0, the difference is negative. Both values must be in the unit
     * DateUtil.secondsformatTime takes.
     */
    public void setCurrTime(long currTime){
        String surplus = DateUtil.secondsformatTime(duration - currTime);
        tv_time_surplus.setText(String.format("配音剩余时间：%s",surplus));
    }

    /**
     * Only the text changes here. The time label keeps whatever visibility it had, so it shows
     * this message only if countDownEnd has already made it visible.
     */
    public void downFinish() {
        tv_count.setVisibility(GONE);
        tv_time_surplus.setText("配音完毕，您可点击预览配音按钮进行查看");
    }

    public void reset() {
        tv_count.setVisibility(GONE);
        tv_time_surplus.setVisibility(GONE);
    }

    public void setDownEndListener(OnCountDownEndListener downEndListener) {
        this.downEndListener = downEndListener;
    }

    public interface OnCountDownEndListener{
        void onEnd();
    }
}
